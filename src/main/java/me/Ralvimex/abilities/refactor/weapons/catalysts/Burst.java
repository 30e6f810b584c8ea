/*
 * Casts an instant catalyst explosion in two steps. The first cast mechanic ray traces from the
 * caster's eyes and stores the aim point in mTargetLoc, and the second damages entities around a
 * given location. onSuccessfulCast clears mTargetLoc, runs the first mechanic, plays sounds and
 * particles at the caster and at the stored point, then hands mTargetLoc to the second mechanic.
 * The two mechanics therefore have to run in that order.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Burst extends Skill {

    private Location mTargetLoc;

    public Burst(Core plugin) {
        super(plugin);
        mId = "Burst";
        mName = "Burst";
        mShortName = "BUR";
        mCooldown = 100;
        mWeaponType = WeaponType.CATALYST;
        mCharges = 2;
        mMaxCharges = 2;
        mMana = 5;
        mLevel = 4;
        mRole = SkillRole.MAGICAL;
        mDescription = "Instantly creates an explosion at the targeted location, dealing %d%% Magical Damage to all nearby enemies.";
        // The damage mechanic reads this multiplier back by index 0, so its position in
        // mSkillMultipliers matters.
        mSkillMultipliers.add(new SkillMultiplier("Burst Damage", 0.65, 2.0).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        // Resolves the explosion target: hit entity, hit block, or the point at max range
        mCastMechanics.add((SkillMechanicCast) () -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();

            // The trace stops at the first block, or at the first entity (on a ray widened by 0.4)
            // that Utils.canBeDamaged accepts for the caster; fluids are ignored and passable
            // blocks are skipped.
            RayTraceResult result = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4,
                    e -> Utils.canBeDamaged(mEntity, e));

            // A hit entity takes precedence over a hit block, and either point is raised by 0.1 on
            // the Y axis.
            if (result != null) {
                Entity entity = result.getHitEntity();
                if (entity != null) {
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                } else {
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
                }
            } else {
                // With no hit, the point lies a full attack range along the look direction: an eye
                // at (0, 65, 0) facing +X with range 10 gives (10, 65.1, 0). This call mutates loc
                // and dir, which are not used afterwards.
                mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1,0);
            }

            return true;
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();

            // Half-extents of 3.5 make a 7 by 7 by 7 box centred on loc; every entity inside it
            // that canBeDamaged accepts is damaged, with no line-of-sight check.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 3.5, 3.5, 3.5)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    mData.skillDamage(new DamageParameters((LivingEntity) e).attackParameters(mParameters).skill(this)
                            .damageType(DamageType.MAGICAL).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                }
            }
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared first so that a point from an earlier cast is never reused.
        mTargetLoc = null;

        // The first mechanic always returns true, so this branch always runs once mTargetLoc has
        // been set.
        if (mCastMechanics.get(0).execute()) {
            World world = mEntity.getWorld();
            Location loc = mEntity.getLocation();
            world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.3f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, 40);
            ParticleEffect.CLOUD.display(mEntity, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, 40);

            // Zeroing pitch and yaw gives the circle draws an unrotated origin, whatever direction
            // the caster is facing.
            loc.setPitch(0);
            loc.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false,
                    ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false,
                    ParticleEffect.SMOKE_NORMAL);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.225f, 175, mTargetLoc, 40);
            ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, mTargetLoc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 60, mTargetLoc, 40);
            world.playSound(mTargetLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
            world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);
            world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
            world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);

            // Damage is applied last, after all effects have been sent.
            executeMechanicWithLocation(mCastMechanics.get(1), mTargetLoc);
        }
    }
}
