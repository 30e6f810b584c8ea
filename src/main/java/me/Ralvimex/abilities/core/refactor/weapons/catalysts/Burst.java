/*
 * Places an instant magic explosion where the caster is looking. onSuccessfulCast clears
 * mTargetLoc, runs mechanic 0 directly to ray-trace a target point, and plays effects at both the
 * caster and that point. It then runs mechanic 1 at mTargetLoc to deal damage. Mechanic 1 depends
 * on mechanic 0 having run first in the same cast, because mTargetLoc is the only state they
 * share.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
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

    /**
     * Written only by cast mechanic 0, and read by onSuccessfulCast for effects and as the centre
     * of the damage mechanic.
     */
    private Location mTargetLoc;

    public Burst(Core plugin) {
        super(plugin);

        mId = "Burst";
        mName = "Burst";
        mShortName = "BUR";
        mCooldown = 100;
        mWeaponType = WeaponType.CATALYST;
        // The skill starts full, with both of its two charges available.
        mCharges = 2;
        mMaxCharges = 2;
        mMana = 5;
        mLevel = 4;
        mRole = SkillRole.MAGICAL;
        mDescription = "Instantly creates an explosion at the targeted location, dealing %d%% Magic Damage to all nearby enemies.";

        mSkillMultipliers.add(new SkillMultiplier("Burst Damage", 0.65, 2)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            final World world = mEntity.getWorld();
            final Location loc = mEntity.getEyeLocation();
            final Vector dir = loc.getDirection();
            // The trace ignores fluids, stops at blocks, and hits entities within a 0.4 ray size,
            // counting only those that pass Utils.canBeDamaged against the caster.
            final RayTraceResult result = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4,
                    e -> Utils.canBeDamaged(mEntity, e));

            // There are three outcomes, each raised 0.1 blocks. An entity hit gives that entity's
            // location, and a block hit gives the hit position. A miss gives the point at full
            // attack range: with range 10 that is 10 blocks along the view from the eyes.
            if (result != null) {
                final Entity entity = result.getHitEntity();
                if (entity != null)
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                else
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
            }
            else
                mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1, 0);
            // This always returns true, so the effects and damage in onSuccessfulCast always
            // follow targeting.
            return true;
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            final Location loc = getMechanicLocation();

            // Damages everything within 3.5 blocks of getMechanicLocation(), which
            // onSuccessfulCast sets to mTargetLoc.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 3.5, 3.5, 3.5)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Each damaged entity is cast to LivingEntity, and magical damage is scaled by
                    // getSkillMultiplier on the single multiplier.
                    mData.skillDamage(new DamageParameters((LivingEntity) e).attackParameters(mParameters).skill(this).damageType(DamageType.MAGICAL)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                }
            }
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // mTargetLoc is cleared so a value from a previous cast can never be reused.
        mTargetLoc = null;
        if (mCastMechanics.get(0).execute()) {
            World world = mEntity.getWorld();
            Location loc = mEntity.getLocation();

            world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.3f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, 40.0);
            ParticleEffect.CLOUD.display(mEntity, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, 40.0);

            // Pitch and yaw are zeroed so the circle effects at the caster get a fixed orientation
            // rather than following the caster's view.
            loc.setPitch(0f);
            loc.setYaw(0f);

            Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
            // The explosion visuals and sounds play at the resolved target point, not at the
            // caster.
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.225f, 175, mTargetLoc, 40.0);
            ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0f, 0f, 0f, 0f, 1, mTargetLoc, 40.0);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.175f, 60, mTargetLoc, 40.0);

            world.playSound(mTargetLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
            world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);
            world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
            world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);

            // Damage runs after all effects, centred on the same mTargetLoc.
            executeMechanicWithLocation(mCastMechanics.get(1), mTargetLoc);
        }
    }
}
