/*
 * Locks onto the first damageable entity along the player's line of sight, then fires three homing
 * magic bolts at it once channelling ends. cast stores the target in a field, and onChannelFinish
 * reads that field, so it relies on cast having succeeded. The bolts are launched six ticks apart
 * by a repeating task. Each bolt is its own per-tick task that moves a small box, steers it toward
 * the target and damages the first damageable living entity the box touches.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class MagicBarrage extends Ability {
    /**
     * Set by cast and read by the launch task in onChannelFinish and by every bolt fired from it.
     */
    private LivingEntity mTarget = null;
    public MagicBarrage(Core plugin, Player player) {
        super(plugin, player);
        mId = "Magic Barrage";
        mName = "Magic Barrage";
        mShortName = "MBar";
        mCooldown = 120;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 6;
        mMaxCharges = 2;
        mCharges = 2;
        mChannelTime = 10;
        mDescription = " Launch 3 magic missiles that dissipate on " +
                "contact, dealing 215% Magic Damage per missile to a single enemy. " +
                "This skill has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Upgrade level 2 raises the charge count to 3. Every refresh also refills the current
        // charges to the maximum.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 3;
            mCharges = 3;
        } else {
            mMaxCharges = 2;
            mCharges = 2;
        }
    }

    /**
     * maxDist only scales the homing strength. It should match cast's search range of 16 blocks.
     */
    private void launchBolt(LivingEntity target, Player player, PlayerData data, RPGWeapon weapon, double maxDist) {
        // A random angle from -45 to 225 degrees picks a point on a radius-2 circle, then the
        // point is rotated by the two axis helpers and the player's yaw, so each bolt starts in a
        // different direction.
        double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        // The start point is 1.2 blocks up and half a block behind the player's horizontal facing.
        Location loc = player.getLocation().add(0, 1.2, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(.5));
        Vector vec = new Vector(FastMath.cos(radian1) * 2.0, 0, FastMath.sin(radian1) * 2.0);
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        // The 1.5 length only fixes the direction, because the per-step clamp below cuts the step
        // to 0.55 before the first move.
        vec = vec.normalize().multiply(1.5);
        Vector finalVec = vec;
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1f, 1.2f);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, .15f, 12, player.getLocation(), 40.0);
        // Closer targets get a stronger homing curve
        double arcCurve = 0.08 + (1 - (loc.distance(target.getLocation()) / (maxDist + 4))) * 0.4;
        // Example with maxDist 16: a target 4 blocks away gives 0.08 + (1 - 4/20) * 0.4 = 0.40,
        // and one 20 blocks away gives 0.08.
        double finalArcCurve = arcCurve;
        new BukkitRunnable() {

            // The box is the bolt's hitbox, and its center is the bolt's current position.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;

            Vector dir = finalVec.clone();
            @Override
            public void run() {
                t++;
                boolean cancel = false;
                // The bolt moves up to three 0.55-block sub-steps per tick, checking for hits at
                // each one.
                for (int i = 0; i < 3; i++) {
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    // The bolt expires after 30 ticks, because the task runs once per tick.
                    if (t > 30) {
                        this.cancel();
                        break;
                    }
                    // Each sub-step pulls the heading toward the target, aimed 1 block above its
                    // location, weighted by arcCurve.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1.0, 0), l).multiply(finalArcCurve));
                    if (dir.length() > .55)
                        dir.normalize().multiply(.55);

                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, .045f, 1, l, 40.0);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1.0f, 3, l, 40.0);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1.0f, 3, l, 40.0);
                    // Any damageable living entity in the box is hit, not only the chosen target,
                    // and the first one hit ends the bolt.
                    for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        if (!Utils.canBeDamaged(player, entity))
                            continue;
                        data.skillDamage(new DamageParameters(entity).weapon(weapon).damageType(DamageType.MAGICAL).damageMultiplier(2.15));
                        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.2f);
                        world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40.0);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40.0);
                        this.cancel();
                        // The flag carries the hit out of the entity loop so the sub-step loop
                        // stops too.
                        cancel = true;
                        break;
                    }
                    box.shift(dir);
                    if (cancel)
                        break;
                }
                if (t >= 100) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Steps 0.5 blocks at a time for 32 steps, covering 16 blocks from the eyes. It returns null
     * on success and a message when nothing is found.
     */
    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        LivingEntity target = null;
        boolean cancel = false;
        for (int i = 0; i < 32; i++) {
            loc.add(dir);
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    target = (LivingEntity)e;
                    cancel = true;
                    break;
                }
            }
            if (cancel)
                break;
            // A solid block ends the search. Entities are checked first, so one at the same step
            // as a wall still counts.
            if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }
        if (target == null)
            return "No target found...";
        mTarget = target;
        return null;
    }

    @Override
    protected void onChannelStart(RPGWeapon weapon) {
        World world = mPlayer.getWorld();
        Location loc = mPlayer.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.1f);
    }

    @Override
    protected void onChannelTick(RPGWeapon weapon, int time) {
        Location loc = mPlayer.getLocation().add(0, 1, 0);
        Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
        Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);
    }

    @Override
    protected void onChannelFinish(RPGWeapon weapon) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // t starts at 0 and is decremented to -1 on the first run, so the first bolt fires at
        // once. It is then reset to 6, giving bolts 6 ticks apart.
        new BukkitRunnable() {
            int t = 0;
            int casts = 0;
            @Override
            public void run() {
                t--;
                // Stopping here only cancels the bolts not yet fired. Bolts already launched keep
                // flying.
                if (data.mBody != null || !mPlayer.isOnline() || mTarget.isDead() || !mTarget.isValid()) {
                    this.cancel();
                    return;
                }
                if (t <= 0) {
                    t = 6;
                    casts++;
                    launchBolt(mTarget, mPlayer, data, weapon, 16);
                    if (casts >= 3)
                        this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
