/*
 * Implements a single-target dagger thrust whose critical chance depends on the target's remaining
 * health. onSuccessfulCast clears mThrustLoc, plays the thrust effects and curved stab trail, then
 * runs the one cast mechanic. That mechanic ray-traces for the first damageable entity, damages it
 * and stores its mid-height point. Impact particles and sounds play at that point only when the
 * mechanic reports a hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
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

public class VitalStab extends Skill {
    /**
     * Mid-height of the entity struck this cast. Null means a miss, and this is how the mechanic
     * reports its result.
     */
    private Location mThrustLoc = null;

    public VitalStab(Core plugin) {
        super(plugin);
        mId = "Vital Stab";
        mName = "Vital Stab";
        mShortName = "VIT";
        mCooldown = 240;
        mWeaponType = WeaponType.DAGGER;
        mMana = 12;
        mDescription = "Thrust your dagger towards an enemy’s vital point, dealing %d%% Physical " +
                "Damage to a single enemy. Vital Stab always critically strikes when the enemy has less than 40%% max " +
                "health.";
        mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 1.0, 1.0));

        mCastMechanics.add(() -> {
            // The ray starts 1.15 above the feet and reaches attack range + 0.5 blocks.
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;
            // A block nearer than any entity ends the trace with no hit entity, so walls block the
            // stab.
            RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, (e) ->
                    Utils.canBeDamaged(mEntity, e));
            if (result != null && result.getHitEntity() != null) {
                // The cast requires that canBeDamaged admits only living entities.
                LivingEntity entity = (LivingEntity) result.getHitEntity();
                Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                // Guaranteed crit at or below 40% max health
                mData.skillDamage(new DamageParameters(entity)
                        .skill(this)
                        .attackParameters(mParameters)
                        .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
                        .critChance(entity.getHealth() / entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.4 ? 1.0 : 0.0));
                // Cloned so the stored point is a separate object from l.
                mThrustLoc = l.clone();
            }
            return mThrustLoc != null;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Reset before the mechanic so a miss is not read as the previous cast's hit.
        mThrustLoc = null;
        World world = mEntity.getWorld();
        // Swing effects, sounds and the stab trail play on every cast, hit or miss.
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.1f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        double range = mParameters.getAttackRange() + 0.5;
        Utils.drawCurvedStab(mPlugin, loc, 1, range, 185, -20, 90,
                isHandMirrored(), 4, 0, -5, 0.25, ((loc1, ring) -> {
                    ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 4.0), 0.9f + 0.05f * ring),
                            0, 0, 0, 1, 1, loc1, 40);
                    // Rings 1 and up add sparks, magic crits and ash around the dust trail.
                    if (ring >= 1) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.05f, 1, loc1, 40);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, loc1, 40);
                        ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.15f, 2, loc1, 40);
                    }
        }));

        // Impact effects use mThrustLoc, which is non-null only when the mechanic returned true.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 45, mThrustLoc, 40);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                    0, 0 , 0, 0.2f, 40, mThrustLoc, 40);
            loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
            loc.getWorld().playSound(mThrustLoc, Sound.ITEM_TRIDENT_HIT, 1, 1);
            loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 1);
            loc.getWorld().playSound(mThrustLoc, Sound.ITEM_AXE_STRIP, 1, 0.75f);
        }
    }
}
