/*
 * Locks onto one entity by ray trace in prepareSkill, channels with particles, and then launches
 * three homing bolts six ticks apart. Each bolt is a moving bounding box stepped up to three times
 * per tick toward the target. On each step the box is published in mBox and mechanic 0 runs at its
 * centre. That mechanic damages the first damageable living entity overlapping the box and returns
 * true, which ends the bolt.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class MagicBarrage extends Skill {

    /**
     * Set by prepareSkill. onSuccessfulCast copies it into its runnable, so a later prepareSkill
     * cannot redirect bolts already scheduled.
     */
    private LivingEntity mTarget;
    /**
     * This is non-null only while a bolt is inside its executeMechanicWithLocation call. The
     * mechanic reads it as the hit area.
     */
    private BoundingBox mBox = null;

    public MagicBarrage(Core plugin) {
        super(plugin);

        mId = "Magic Barrage";
        mName = "Magic Barrage";
        mShortName = "MBar";
        mCooldown = 120;
        mWeaponType = WeaponType.CATALYST;
        mMana = 6;
        mMaxCharges = 2;
        mCharges = 2;
        mChannelTime = 10;
        mRole = SkillRole.MAGICAL;
        mDescription = "Target and launch 3 magic missiles at a single enemy that dissipate on contact, dealing %d%% Magic Damage per missile.";

        mSkillMultipliers.add(new SkillMultiplier("Magic Missile Damage", 1,1,3, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            final World world = mEntity.getWorld();
            final Location l = getMechanicLocation();

            // Only LivingEntity instances inside the current bolt box are checked.
            for (Entity ent : l.getWorld().getNearbyEntities(mBox, e -> (e instanceof LivingEntity))) {
                LivingEntity entity = (LivingEntity) ent;
                if (Utils.canBeDamaged(mEntity, entity)) {
                    mData.skillDamage(
                            new DamageParameters(entity).attackParameters(mParameters).damageType(DamageType.MAGICAL)
                            .skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.2f);
                    world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40.0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40.0);
                    // Returning on the first damaged entity limits each step to one hit, and true
                    // tells the bolt to stop.
                    return true;
                }
            }
            // false means nothing was hit, so the bolt keeps moving.
            return false;
        });
    }

    @Override
    public String prepareSkill() {
        mTarget = null;
        final Location loc = mEntity.getEyeLocation();
        final Vector dir = loc.getDirection();
        // The lock-on reaches 0.5 blocks past attack range with a 0.5 ray size, and only entities
        // passing canBeDamaged can be locked.
        double range = mParameters.getAttackRange() + 0.5;
        final RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5,
                entity -> Utils.canBeDamaged(mEntity, entity));
        if (result != null) {
            mTarget = (LivingEntity) result.getHitEntity();
            // null signals that a target was found. The string return is the message given when no
            // target is in line.
            return null;
        }
        return "No target found...";
    }

    @Override
    protected void onBeginCast() {
        final World world = mEntity.getWorld();
        final Location loc = mEntity.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.1f);
    }

    @Override
    protected void onTickCast(int ticks) {
        final Location loc = mEntity.getLocation().add(0, 1, 0);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);
    }

    @Override
    protected void onSuccessfulCast() {

        new BukkitRunnable() {

            // t starts at 0, so the first tick drops it to -1 and fires at once. Resetting it to 6
            // gives bolts on ticks 1, 7 and 13, and the task cancels after the third.
            int t = 0, casts = 0;
            final LivingEntity target = mTarget;

            @Override
            public void run() {
                t--;

                // Pending bolts are skipped once the caster's data reports death.
                if (mData != null && mData.isDead()) {
                    this.cancel();
                    return;
                }

                if (t <= 0) {
                    t = 6;
                    casts++;
                    launchBolt(16, target);

                    if (casts >= 3)
                        this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    private void launchBolt(double maxDist, LivingEntity target) {
        // A random launch angle between -45° and 225° spreads the bolts around the caster.
        final double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        // The launch point is 1.2 blocks above the feet and 0.5 blocks behind, along the
        // horizontal facing.
        Location loc = mEntity.getLocation().add(0, 1.2, 0).subtract(mEntity.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        // A point on a radius-2 horizontal circle is tilted 100° about X, turned to the caster's
        // yaw and rescaled to length 1.5. This becomes the bolt's initial outward velocity.
        Vector vec = new Vector(FastMath.cos(radian1) * 2.0, 0, FastMath.sin(radian1) * 2.0);
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        vec = vec.normalize().multiply(1.5);
        Vector finalVec = vec;
        final World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1f, 1.2f);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40.0);
        // Steering strength grows as the target gets closer: distance 10 gives 0.08 + (1 −
        // 10/20)·0.4 = 0.28, and distance 0 gives 0.48.
        final double arcCurve = 0.08 + ((1 - (loc.distance(target.getLocation()) / (maxDist + 4))) * 0.4);

        new BukkitRunnable() {
            // A 1x1x1 box centred on the launch point, which acts as both the bolt's position and
            // its hit area.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            Vector dir = finalVec.clone();

            @Override
            public void run() {
                t++;

                // There are three sub-steps per tick, each moving at most 0.55 blocks, so a bolt
                // travels up to 1.65 blocks per tick.
                for (int i = 0; i < 3; i++) {
                    final Location l = box.getCenter().toLocation(loc.getWorld());

                    // The bolt expires on its 31st tick, before any further movement.
                    if (t > 30) {
                        this.cancel();
                        break;
                    }

                    // Each sub-step adds the Utils.getDirectionTo vector between the target's body
                    // (one block up) and the bolt centre, scaled by arcCurve. The heading
                    // therefore bends gradually instead of snapping.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1, 0), l).multiply(arcCurve));

                    // Speed is capped at 0.55 per sub-step however much steering has accumulated.
                    if (dir.length() > 0.55)
                        dir.normalize().multiply(0.55);

                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.3f, 0.3f, 0.3f, 0.05f, 4, l, 40.0);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1, 6, l, 40.0);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1, 6, l, 40.0);

                    // mBox is published only for this call and cleared right after, so the
                    // mechanic never sees a stale box.
                    mBox = this.box;
                    final boolean cancel = executeMechanicWithLocation(mCastMechanics.get(0), l);
                    mBox = null;
                    // The box moves after the hit check, so each check uses the position the
                    // particles were just drawn at.
                    this.box.shift(dir);

                    if (cancel) {
                        this.cancel();
                        break;
                    }
                }

                if (t >= 100)
                    this.cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
