/*
 * Implements a downward dagger slash that hits the first damageable entity in line of sight. Cast
 * in the air, it deals extra damage and forces a drop. onSuccessfulCast clears the hit point,
 * plays the swing effects and arc, then runs the single cast mechanic, which damages the target
 * and records mHitLocation. Hit effects play only when that mechanic reports a hit. Ranger players
 * get the Torrent skill in place of this one.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Torrent;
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Maul extends Skill {
    private boolean mBehind = false;
    /**
     * Mid-height of the entity hit this cast, or null on a miss. The mechanic's result is read
     * from it.
     */
    private Location mHitLocation = null;

    public Maul(Core plugin) {
        super(plugin);
        mId = "Maul";
        mName = "Maul";
        mShortName = "MAUL";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mLevel = 9;
        mDescription = "Slashes your dagger downward, dealing %d%% Physical Damage to a " +
                "single enemy. Casting this skill mid-air will deal %d%% bonus Physical Damage, and cause you to " +
                "accelerate downwards.";

        // Index 0 is the base damage and index 1 the aerial bonus added on top of it.
        mSkillMultipliers.add(new SkillMultiplier("Downward Thrust Damage", 0.9, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Aerial Damage Bonus", 0.15, 1.0));

        mCastMechanics.add(() -> {
            World world = mEntity.getWorld();
            // The ray starts 1.25 above the feet and follows the view direction.
            Location loc = mEntity.getLocation().add(0, 1.25, 0);
            Vector dir = loc.getDirection();
            double range = mParameters.getAttackRange() + 0.5;
            // Traces blocks and entities together with a 0.5-wide ray, ignoring fluids and
            // passable blocks. A solid block in front of the target is the closest hit, so
            // getHitEntity is null and nothing is damaged.
            RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, (e) ->
                    Utils.canBeDamaged(mEntity, e));
            if (result != null && result.getHitEntity() != null) {
                // The cast requires that canBeDamaged admits only living entities.
                LivingEntity entity = (LivingEntity) result.getHitEntity();
                Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                // Airborne casts add the aerial bonus on top of the base damage
                double damage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + (!mEntity.isOnGround() ? mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) : 0);
                mData.skillDamage(new DamageParameters(entity)
                        .attackParameters(mParameters)
                        .skill(this)
                        .damageMultiplier(damage));
                mHitLocation = l;
            }

            // The drop happens on every airborne cast, hit or miss. It replaces all velocity,
            // horizontal included, with a straight 0.9 downward.
            if (!mEntity.isOnGround()) {
                mEntity.setVelocity(new Vector(0, -0.9, 0));

            }

            // This result is correct only because mHitLocation is reset to null before the
            // mechanic runs.
            return mHitLocation != null;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Reset before the mechanic so a miss is not read as the previous cast's hit.
        mHitLocation = null;
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        // Swing effects, sounds and the arc play on every cast, hit or miss.
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.05f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1, 1.45f);
        double range = mParameters.getAttackRange() + 0.5;
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 40, 15, 150, isHandMirrored(), 5,
                0, 0, 0.25, true, (loc1, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                            Constants.WEAPON_SKILL_COLOR, rings / 5.0), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, loc1, 40);
                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, loc1, 40);
                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, loc1, 40);
                        if (rings >= 4) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, loc1, 40);
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, loc1, 40);
                        }
                    }
        });

        // Hit effects use mHitLocation, which is non-null only when the mechanic returned true.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, mHitLocation, 40);
            // This airborne check runs after the mechanic has set the downward velocity. Only
            // airborne hits get the redstone burst and return sound.
            if (!mEntity.isOnGround()) {
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                        0, 0, 0, 0.2f, 20, mHitLocation, 40);
                world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.4f);
            }
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
        }
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData pData) {
            if (pData.getClassType() == ClassType.RANGER) {
                return new Torrent(mPlugin);
            }
        }
        return this;
    }
}
