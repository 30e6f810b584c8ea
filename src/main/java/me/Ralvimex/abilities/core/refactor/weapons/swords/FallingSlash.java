/*
 * Implements a downward sword slash that damages damageable entities in a wide frontal cone and
 * applies KnockAway to each. Targets that are not on the ground get a higher multiplier.
 * onSuccessfulCast plays the swing effects and arc, then runs the single cast mechanic and adds
 * impact sounds only if that mechanic reports a hit. When the block under the caster is not solid,
 * the mechanic also sets a steep downward velocity with almost no horizontal drift.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class FallingSlash extends Skill {

    public FallingSlash(Core plugin) {
        super(plugin);
        mId = "Falling Slash";
        mName = "Falling Slash";
        mShortName = "FaS";
        mCooldown = 160;
        mWeaponType = WeaponType.SWORD;
        mMana = 8;
        mLevel = 6;
        mDescription = "Swings your sword downward, dealing %d%% Physical Damage and knocking hit enemies down. Airborne enemies take %d%% Physical Damage instead. Using this skill mid-air will cause you to accelerate downward.";
        mSkillMultipliers.add(new SkillMultiplier("Falling Slash Damage", 0.8, 2));
        // Index 1 is chosen for targets whose isOnGround is false, and index 0 for all others.
        mSkillMultipliers.add(new SkillMultiplier("Airborne Slash Damage", 0.96, 2));
        mCastMechanics.add(() -> {
            // The facing test measures from 1.15 blocks above the feet, while the entity search
            // below is centered on the feet.
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;
            // The new velocity is the flattened look direction times 0.015 plus -0.8 on Y; looking
            // east gives (0.015, -0.8, 0).
            if (!isOnGround())
                Utils.setVelocity(mEntity, dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, -0.8, 0)));
            boolean hit = false;
            // The search box reaches the attack range plus 0.5 horizontally and 4 blocks
            // vertically, each measured out from the caster's feet.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A dot product above 0.2 keeps targets within about 78 degrees of the look
                    // direction. The look direction includes pitch, so looking up or down changes
                    // which targets pass.
                    if (dir.dot(toMobVector) > 0.2D) {
                        final LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(le.isOnGround() ? 0 : 1).multiplyBasePotency(getSkillPotency(), mCooldown)));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);
                        // Runs once for each target that passed, after that target's damage and
                        // particles.
                        Utils.KnockAway(loc, le, 0, -0.825f);
                    }
                }
            }
            // False when no entity passed both checks, which suppresses the impact sounds in
            // onSuccessfulCast.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);
        // The callback's ring index sets the color shift (rings / 7.0) and the size (0.9 + 0.1 *
        // rings). Flame and smoke are added from ring 4 on, and a cloud only at ring 7.
        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 255, 10, 150, isHandMirrored(), 7, 0, 0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0), 0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 4) {
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                if (rings == 7)
                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0, 1, l, 40);
            }
        });
        // The mechanic runs after the visuals, so the arc and swing sounds still play on a miss.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_BIG_FALL, 1.25f, 0.5f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
        }
    }

    /**
     * Counts the caster as grounded only if the block 0.1 below the feet is solid; any non-solid
     * block underneath counts as mid-air.
     */
    private boolean isOnGround() {
        return mEntity.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
    }
}
