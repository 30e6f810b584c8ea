/*
 * Fires three homing magic missiles at one enemy that is chosen before the cast. prepareSkill ray
 * traces entities to pick mTarget and returns null on success or a message on failure; onBeginCast
 * and onTickCast only play channel sounds and particles. onSuccessfulCast starts a timer that
 * calls launchBolt three times. Each bolt runs its own timer that moves a hitbox and passes it
 * through the shared mBox field to the single cast mechanic, which damages the first damageable
 * living entity inside the box and ends that missile.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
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
     * Set by prepareSkill and read by launchBolt; onSuccessfulCast swaps it temporarily so each
     * bolt uses the target captured at cast time.
     */
    private LivingEntity mTarget;
    // Hitbox of the missile currently being checked by the cast mechanic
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
        mDescription = "Target and launch 3 magic missiles at a single enemy that dissipate on contact, dealing %d%% Magical Damage per missile.";
        mSkillMultipliers.add(new SkillMultiplier("Magic Missile Damage", 1.0, 1.0, 3, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            World world = mEntity.getWorld();
            Location l = getMechanicLocation();

            // Only living entities inside mBox are considered, and the method returns after
            // damaging the first one canBeDamaged accepts, so one missile hits at most one entity.
            for (Entity ent : l.getWorld().getNearbyEntities(mBox, e -> e instanceof LivingEntity)) {
                LivingEntity entity = (LivingEntity) ent;
                if (Utils.canBeDamaged(mEntity, entity)) {
                    mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).damageType(DamageType.MAGICAL)
                            .skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.2f);
                    world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.0f);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
                    return true;
                }
            }

            // False lets the missile keep flying; true makes the bolt's timer cancel.
            return false;
        });
    }

    @Override
    public String prepareSkill() {
        mTarget = null;
        Location loc = mEntity.getEyeLocation();
        Vector dir = getEntityDirection();
        double range = mParameters.getAttackRange() + 0.5;

        // Only entities are traced, so blocks do not block target selection; the ray is widened by
        // 0.5 and reaches half a block past the attack range.
        RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(mEntity, entity));

        if (result != null) {
            mTarget = (LivingEntity) result.getHitEntity();
            return null;
        } else {
            return "No target found...";
        }
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.1f);
    }

    @Override
    protected void onTickCast(int ticks) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);
    }

    @Override
    protected void onSuccessfulCast() {
        // t starts at 0 and is decremented before the check, so the first bolt fires on the first
        // run. t is then reset to 6 and reaches 0 again six runs later, giving bolts at ticks 0, 6
        // and 12, after which the task cancels itself.
        new BukkitRunnable() {
            int t = 0;
            int casts = 0;
            // Captured once so that a later prepareSkill reassigning mTarget cannot redirect the
            // remaining bolts.
            final LivingEntity target = mTarget;
            @Override
            public void run() {
                t--;

                // Stops launching if the caster has died; a null mData does not stop it.
                if (mData != null && mData.isDead()) {
                    cancel();
                    return;
                }

                if (t <= 0) {
                    t = 6;
                    casts++;
                    // launchBolt reads mTarget, so the captured target is swapped in for the call
                    // and the field is restored afterwards.
                    LivingEntity previous = mTarget;
                    mTarget = target;
                    launchBolt(16);
                    mTarget = previous;
                    if (casts >= 3) {
                        cancel();
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    private void launchBolt(double maxDist) {
        // A random angle between -45 and 225 degrees spans 270 degrees and leaves a 90 degree gap
        // around 270 degrees for the starting heading.
        final double radian = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        final LivingEntity target = mTarget;
        // The launch point is 1.2 above the caster's feet and 0.5 behind along the horizontal
        // facing.
        final Location loc = mEntity.getLocation().add(0, 1.2, 0).subtract(mEntity.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        Vector vec = new Vector(FastMath.cos(radian) * 2, 0, FastMath.sin(radian) * 2);
        // The flat ring vector of length 2 is tilted about the X axis, turned to the caster's yaw,
        // then scaled to length 1.5.
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        vec = vec.normalize().multiply(1.5);
        final Vector finalVec = vec;

        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.15f);
        world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1.0f, 1.2f);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
        // Closer targets get stronger homing so the missile still curves onto them
        final double arcCurve = 0.08 + ((1 - (loc.distance(target.getLocation()) / (maxDist + 4))) * 0.4);

        new BukkitRunnable() {
            // The missile is a 1 by 1 by 1 box around the launch point, and its centre is the
            // missile's position.
            BoundingBox box = BoundingBox.of(loc,0.5,0.5,0.5);
            int t = 0;
            Vector dir = finalVec.clone();
            @Override
            public void run() {
                t++;
                // Each tick makes three movement steps. The t > 30 check cancels on the 31st run,
                // so a missile lives 30 ticks and makes at most 90 steps.
                for (int i = 0; i < 3; i++) {
                    Location l = box.getCenter().toLocation(loc.getWorld());

                    if (t > 30) {
                        cancel();
                        break;
                    }

                    // Each step bends dir by the direction between the missile and a point one
                    // block above the target's feet, scaled by arcCurve.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1, 0), l).multiply(arcCurve));

                    // Speed is capped at 0.55 per step, or 1.65 blocks per tick, so the length-1.5
                    // launch vector mainly sets the first heading rather than the speed.
                    if (dir.length() > 0.55) {
                        dir.normalize().multiply(0.55);
                    }

                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.3f, 0.3f, 0.3f, 0.05f, 4, l, 40);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1, 6, l, 40);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.15f, 0.15f, 0.15f, 1, 6, l, 40);

                    // mBox is set only for the mechanic call, so the mechanic checks this
                    // missile's box. The box moves only after the check, so the first check
                    // happens at the launch point.
                    mBox = box;
                    boolean cancel = executeMechanicWithLocation(mCastMechanics.get(0), l);
                    mBox = null;
                    box.shift(dir);

                    if (cancel) {
                        cancel();
                        break;
                    }
                }

                if (t >= 100) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
