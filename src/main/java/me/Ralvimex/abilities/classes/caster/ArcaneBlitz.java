/*
 * Runs a charged, homing mage spell. cast marches a ray from the player's eye to find the first
 * damageable entity, then shows a charge boss bar and starts a per-tick charge task stored in
 * mRunnable. When the ChargeBar completes, a second task fires launchBolt three times, two ticks
 * apart. Each bolt is its own per-tick task that steers a moving box toward the target and damages
 * the first damageable entity it touches. If the charge is interrupted (the player casts again,
 * switches item, or the state becomes invalid), the overridden cancel refunds mana and a charge
 * and clears the cooldown.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class ArcaneBlitz extends Ability {

    /**
     * This is set only while the charge-up task is running and is null otherwise. The event
     * handlers cancel through it, which runs the refund in the overridden cancel.
     */
    private BukkitRunnable mRunnable = null;

    /**
     * mCharges starts equal to mMaxCharges (4), so a new instance begins with every charge
     * available.
     */
    public ArcaneBlitz(Core plugin, Player player) {
        super(plugin, player);

        mId = "Arcane Blitz";
        mName = "Arcane Blitz";
        mClass = ClassType.MAGE;
        mWeaponType = WeaponType.CATALYST;
        mManaCost = 6;
        mMaxCharges = 4;
        mCharges = 4;
        mCooldown = 100;
        mShortName = "ArBl";

        mCastable = true;

        mDescription = "Targets an enemy and unleashes 3 Arcane Bolts at them in curvature, locking onto them and dealing 50% Magical Damage on impact. This ability has 4 charges.";
        mLore = "Combined with concentration and fury, the Arcanes will tear apart all entities.";

    }

    /**
     * Spawns one bolt behind the player. It moves in a random outward direction and is pulled
     * toward the target more strongly the closer the target is. maxDist is the search range that
     * cast used.
     */
    private void launchBolt(LivingEntity target, Player player, PlayerData data, RPGWeapon weapon, double maxDist) {
        // The angle is drawn from a 270-degree span (-45 to 225), so bolts fan out in different
        // directions each time.
        double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));

        // The Y component is zeroed before normalizing, so looking up or down does not change the
        // 0.5-block backward offset; the start point stays 1.2 above the feet.
        Location loc = player.getLocation().add(0, 1.2, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);

        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

        // The starting speed is 1.5, but the bolt loop clamps the direction to 0.75 after the
        // first steering step.
        vec = vec.normalize().multiply(1.5);

        Vector finalVec = vec;

        World world = loc.getWorld();

        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1f, 1.75f);
        world.playSound(loc, Sound.ENTITY_BLAZE_HURT, 1f, 0.75f);
        ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15f, 45, player.getLocation(), 40);


        // arcCurve sets the homing strength. With maxDist 16 and the target 4 blocks away, it is
        // 0.08 + (1 - 4/20)*0.4 = 0.40. At 16 blocks it is 0.08 + (1 - 16/20)*0.4 = 0.16, so
        // nearer targets make the bolt turn harder.
        double arcCurve = 0.08 + ((1 - (loc.distance(target.getLocation()) / (maxDist + 4))) * 0.4);
        double finalArcCurve = arcCurve;

        new BukkitRunnable() {

            // The box is shifted in place each step and its centre is the bolt's position. t
            // counts ticks since launch.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            Vector dir = finalVec.clone();
            int iterations = 0;

            @Override
            public void run() {
                t++;

                boolean cancel = false;


                // There are three sub-steps per tick, so with the 0.75 clamp a bolt travels at
                // most 2.25 blocks per tick.
                for (int i = 0; i < 3; i++) {


                    Location l = box.getCenter().toLocation(loc.getWorld());

                    // The bolt ends on tick 31, so it lives at most 30 ticks, or 90 sub-steps.
                    if (t > 30) {
                        cancel();
                        break;
                    }

                    // Each sub-step adds a share of the direction toward a point 1 block above the
                    // target's feet. The length clamp keeps any single step from exceeding 0.75.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1, 0), l).multiply(finalArcCurve));
                    if (dir.length() > 0.75) {
                        dir.normalize().multiply(0.75);
                    }

                    ParticleEffect.SPELL_WITCH.display(player, 0.2f, 0.2f, 0.2f, 1f, 3, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(182, 10, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 2, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(217, 128, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 3, l, 40);


                    // Any damageable living entity inside the box is hit, not only the chosen
                    // target, and the first one found ends the bolt.
                    for (Entity ent : l.getWorld().getNearbyEntities(box, entity -> entity instanceof LivingEntity)) {

                        LivingEntity entity = (LivingEntity) ent;

                        if (!Utils.canBeDamaged(player, entity)) {
                            continue;
                        }

                        DamageParameters info = new DamageParameters();
                        info.entity = entity;
                        // The multiplier of 0.5 is the 50% Magical Damage given in the
                        // description.
                        info.weapon(weapon).damageMultiplier(0.5);
                        data.skillDamage(info);

                        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.7f);
                        world.playSound(l, Sound.ENTITY_WITHER_HURT, 1.25f, 1.3f);
                        ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
                        ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.PURPLE_CONCRETE, (byte)0), 0f, 0f, 0f, 0.15f, 25, l, 40);
                        ParticleEffect.DRAGON_BREATH.display(player, 0f, 0f, 0f, 0.15f, 35, l, 40);
                        cancel();
                        // The flag is needed because the break only leaves the entity loop; the
                        // check below uses it to leave the sub-step loop as well.
                        cancel = true;
                        break;
                    }
                    // The box is shifted after the hit check, so collision is tested at the
                    // position where the particles were just drawn.
                    box.shift(dir);

                    if (cancel) {
                        break;
                    }

                }

                if (t >= 100) {
                    cancel();
                }

            }
        }.runTaskTimer(mPlugin, 0, 1);

    }

    /**
     * Casting any ability while this one is charging cancels the charge through the overridden
     * cancel, which refunds it. It returns true in every case.
     */
    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }

    /**
     * Switching the held item while charging also cancels the charge, with the same refund.
     */
    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getEyeLocation();

        // Steps of 0.5 over up to 32 iterations give a 16-block reach, the same 16 later passed to
        // launchBolt as maxDist.
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();

        LivingEntity target = null;

        boolean cancel = false;
        for (int i = 0; i < 32; i++) {
            loc.add(dir);
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    target = (LivingEntity) e;
                    cancel = true;
                    break;
                }
            }
            if (cancel) {
                break;
            }
            // A solid block ends the search, so targets behind walls are never chosen.
            if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }

        // Returning a message before putOnCooldown means a failed search starts no task and no
        // cooldown here.
        if (target == null) {
            return "No target found...";
        }

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        // The charge length comes from Utils.getScaledChargeTime with a base of 10 for this
        // weapon. bar.nextTick below reports when it is done.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 10), chargeBar);

        loc = player.getEyeLocation();

        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, 0.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 0.9f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);

        Ability ability = this;

        LivingEntity finalTarget = target;
        mRunnable = new BukkitRunnable() {
            // This override is the interruption path only. It gives the mana back through
            // updateMana(mManaCost), increments mCharges, removes this ability's cooldown, resets
            // the bar and clears mRunnable.
            @Override
            public void cancel() {
                super.cancel();

                data.updateMana(mManaCost);

                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.0f);

                ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }
            public void run() {
                // If data.mBody is set, the player goes offline, or the target dies or becomes
                // invalid, the overridden cancel runs and refunds the cast.
                if (data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid()) {
                    cancel();
                    return;
                }
                Location loc = player.getLocation().add(0, 1, 0);

                ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0, 2, loc, 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 2, loc, 40);

                // On completion, super.cancel() stops the task without the refund. Clearing
                // mRunnable means later casts or item switches cannot cancel the bolts.
                if (bar.nextTick()) {
                    super.cancel();
                    bar.reset();
                    mRunnable = null;

                    new BukkitRunnable() {
                        int t = 0;
                        int rate = 2;
                        int casts = 0;

                        // t starts at 0 and is decremented first, so the first bolt fires on tick
                        // 1. It is then reset to 2, so the next bolts fire on ticks 3 and 5, and
                        // the task stops after the third.
                        public void run() {

                            t--;

                            if (data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid()) {
                                cancel();
                                return;
                            }

                            if (t <= 0) {
                                t = rate;
                                casts++;
                                launchBolt(finalTarget, player, data, weapon, 16);

                                if (casts >= 3) {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);

                }
            }
        };

        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // The cooldown is applied as soon as charging begins; an interrupted charge undoes it
        // through mCharges++ and removeCooldown in the overridden cancel.
        putOnCooldown();
        // A null return marks a successful cast, while a String such as the no-target message
        // describes a failure.
        return null;
    }
}
