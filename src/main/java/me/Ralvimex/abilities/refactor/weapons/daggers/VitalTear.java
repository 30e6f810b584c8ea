/*
 * Defines a dagger skill that strikes the first damageable entity in front of the caster with a
 * single thrust. The cast mechanic ray-traces, deals the damage and stores where it landed in
 * mThrustLoc. onSuccessfulCast clears that field, plays the swing visuals, then runs the mechanic
 * and uses its result and the stored point for impact effects. getOverride swaps in a Barrage for
 * Ranger-class players.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Barrage;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class VitalTear extends Skill {
    /**
     * Mid-body point of the entity hit by the cast mechanic, or null; it also serves as the
     * mechanic's success flag, so it has to be cleared before each run.
     */
    private Location mThrustLoc = null;

    public VitalTear(Core plugin) {
        super(plugin);
        mId = "Vital Tear";
        mName = "Vital Tear";
        mShortName = "VIT";
        mCooldown = 240;
        mWeaponType = WeaponType.DAGGER;
        mMana = 12;
        mLevel = 5;
        mDescription = "Tears your dagger at an enemy’s vital point, dealing %d%% Physical Damage to a single enemy. Vital Stab always critically strikes when the enemy has less than 40%% max health.";

        // Index 0 of mSkillMultipliers; the cast mechanic looks it up by that index.
        mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 1, 1));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // The ray starts 1.15 blocks above the caster's feet and follows their look direction.
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;

            // Ray size 0.5 widens the hit test around the line, passable blocks are ignored,
            // fluids never stop it, and only entities accepted by canBeDamaged for the caster
            // count; the first match along the ray is returned.
            RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mEntity, e));

            if (result != null && result.getHitEntity() != null) {
                // The cast relies on the filter letting only living entities through.
                LivingEntity entity = (LivingEntity) result.getHitEntity();

                // Impact effects are centred halfway up the target; for the crit check below, 30
                // of 100 health gives 0.3, which is at or under 0.4 and yields critChance 1.0,
                // while 50 of 100 gives 0.5 and critChance 0.0.
                Location l = entity.getLocation().add(0, entity.getHeight() / 2.0, 0);

                // Guaranteed crit when the target is at or below 40% of its max health
                mData.skillDamage(new DamageParameters(entity)
                        .skill(this)
                        .attackParameters(mParameters)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                        .critChance(entity.getHealth() / entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.4 ? 1.0 : 0.0));

                // Cloned so the stored point does not share the local location object.
                mThrustLoc = l.clone();
            }

            // True only when a hit in this run set mThrustLoc, given the field was cleared
            // beforehand as onSuccessfulCast does.
            return mThrustLoc != null;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared first so a hit from an earlier cast cannot make the mechanic report success or
        // put impact effects at a stale point.
        mThrustLoc = null;

        World world = mEntity.getWorld();

        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40.0);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40.0);

        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.1f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);

        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        double range = mParameters.getAttackRange() + 0.5;

        // Sweep arc of radius range - 1 with 5 rings; the ring index shifts the dust colour by
        // rings / 5.0, grows the dust size, adds magic crits and smoke from ring 3 and sparks and
        // ash from ring 4.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 170, 30, 180, isHandMirrored(), 5, 0.0, 0.0, 0.25, true, (Location l, Integer rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5.0), 0.85f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40.0);

            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40.0);

                if (rings >= 4) {
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                    ParticleEffect.WHITE_ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40.0);
                }
            }
        });

        // Damage is applied only here, after the swing visuals; impact particles and sounds play
        // only when the ray hit something, at the stored mid-body point.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 45, mThrustLoc, 40.0);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 40, mThrustLoc, 40.0);

            loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
            loc.getWorld().playSound(mThrustLoc, Sound.ITEM_TRIDENT_HIT, 1, 1);
            loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 1);
            loc.getWorld().playSound(mThrustLoc, Sound.ITEM_AXE_STRIP, 1, 0.75f);
        }
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        // Ranger players get a new Barrage on each call; anyone else, including entities whose
        // data is not PlayerData, keeps this skill.
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);

        if (data instanceof PlayerData pData && pData.getClassType() == ClassType.RANGER) {
            return new Barrage(mPlugin);
        }
        return this;
    }
}
