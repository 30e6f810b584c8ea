/*
 * Builds a short-range bow melee skill that hits the first damageable entity in front of the
 * caster and knocks it away. The cast mechanic ray-traces from chest height along the look
 * direction and applies skill damage and knockback. It also stores where the ray hit in
 * mHitLocation. onSuccessfulCast always plays a swing arc and sounds, then runs the mechanic. It
 * plays the impact effects at mHitLocation only when the mechanic reports a hit.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ShaftSmack extends Skill {

    /**
     * Fixed reach in blocks; the ray trace does not read the caster's attack range.
     */
    private static final double RANGE = 3.0;
    /**
     * Written only on a successful hit and read only after the mechanic returns true, so it never
     * holds a stale value when used.
     */
    private Location mHitLocation = null;

    public ShaftSmack(Core plugin) {
        super(plugin);
        mId = "Shaft Smack";
        mName = "Shaft Smack";
        mShortName = "Smack";
        mCooldown = 120;
        mWeaponType = WeaponType.BOW;
        mMana = 6;
        mLevel = 3;

        mDescription = "Swings your bow to shaft smack the target, dealing %d%% physical damage and knocking the enemy away. This skill has a static range of 3 blocks.";
        mSkillMultipliers.add(new SkillMultiplier("Smackin' Power", 0.80, 1));

        mCastMechanics.add((SkillMechanicCast) () -> {

            World world = mEntity.getWorld();
            Location loc = mEntity.getLocation().add(0.0, 1.15, 0.0);
            Vector dir = loc.getDirection();

            // The ray is widened by 0.5, and the filter skips anything canBeDamaged rejects, so
            // the first valid entity within 3 blocks is returned.
            RayTraceResult result = world.rayTraceEntities(loc, dir, RANGE, 0.5, (entity) -> Utils.canBeDamaged(mEntity, entity));

            if (result != null) {
                LivingEntity entity = (LivingEntity) result.getHitEntity();
                if (entity != null) {
                    mData.skillDamage(new DamageParameters(entity).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).attackParameters(mParameters));
                    // Knockback is pushed away from the caster's feet position, not from the ray's
                    // start.
                    Utils.KnockAway(mEntity.getLocation(), entity, 0.425f, 0.3f);
                    // The hit point on the entity's box is kept for the impact effects rather than
                    // the entity's own location.
                    mHitLocation = result.getHitPosition().toLocation(mEntity.getWorld());
                    return true;
                }
            }

            // A miss returns false, so onSuccessfulCast skips the impact effects while the swing
            // visuals still play.
            return false;
        });
    }

    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.5, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0.00f, 0.00f, 0.00f, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.4f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 1.35f);
        world.playSound(loc, Sound.ITEM_CROSSBOW_LOADING_END, 1, 1.35f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1.5f);

        // The swing arc plays whether or not the smack connects.
        Utils.drawHalfArc(mPlugin, loc, 2.25, 115.0, 0.0, 190.0, isHandMirrored(), 6, 0.0, 10.0, 0.25, ((location, rings) -> {
            // Color blend and size grow with the ring index; for example, ring 3 uses a 0.5 blend
            // toward the skill color and size 1.3.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (double) rings / 6), 1.0f + (0.1f * rings)), 0, 0, 0, 1, 1, location, 40);
            if (rings >= 3) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, location, 40);
                ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 3, location, 40);
            }
        }));

        // The mechanic must run before mHitLocation is read, since it is what sets that field.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.85f, 75, mHitLocation, 40);
            ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 16, mHitLocation, 40);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.SPRUCE_PLANKS,  (byte) 0), 0, 0, 0, 0.25f, 65, mHitLocation, 40);
            world.playSound(mHitLocation, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.75f, 1.25f);
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 0.85f);
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.1f);
        }

    }

}
