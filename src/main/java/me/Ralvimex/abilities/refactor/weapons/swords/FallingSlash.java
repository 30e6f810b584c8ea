/*
 * Implements a downward sword slash that draws an arc, pulls the caster down if they are airborne,
 * and damages and knocks down damageable entities in a forward cone. Airborne targets take the
 * higher of two multipliers. onSuccessfulCast spawns the particles and sounds first and then runs
 * the single cast mechanic, whose hit result decides whether impact sounds follow. The private
 * ground check looks only at the block just beneath the caster's feet.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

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
        mDescription = "Swings your sword downward, dealing %d%% Physical Damage and knocking hit enemies down. Airborne enemies take %d%% Physical Damage instead. " +
                "Using this skill mid-air will cause you to accelerate downward.";
        mSkillMultipliers.add(new SkillMultiplier("Falling Slash Damage", 0.8, 2));
        mSkillMultipliers.add(new SkillMultiplier("Airborne Slash Damage", 0.96, 2));
        mCastMechanics.add((SkillMechanicCast) () -> {
            boolean hit = false;
            Location loc = mEntity.getLocation().add(0.0d, 1.15d, 0.0d);
            // This is the full 3D look direction, so pitch narrows or shifts the cone test as well
            // as yaw.
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;

            // While airborne, the caster's velocity is replaced by a tiny push along the
            // horizontal look direction plus 0.8 downward.
            if (!isOnGround()) {
                Utils.setVelocity(mEntity, dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0.0d, -0.8d, 0.0d)));
            }

            // The box is centred on the caster's feet with half-extents range, 4 and range, while
            // the cone vectors start 1.15 blocks higher at loc.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4.0, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A dot product above 0.20 keeps targets within about 78 degrees of the look
                    // direction; e.g. a target straight ahead scores 1 and one directly to the
                    // side scores 0 and is skipped.
                    if (dir.dot(toMobVector) > 0.20) {
                        LivingEntity le = (LivingEntity) e;
                        // The target's own ground state picks the multiplier: index 0 when it is
                        // on the ground, index 1 when it is airborne.
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(le.isOnGround() ? 0 : 1))));
                        hit = true;

                        Location l = e.getLocation().add(0.0d, e.getHeight() / 2, 0.0d);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 12, l, 40.0d);
                        ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.7f, 20, l, 40.0d);

                        // Knock mobs away
                        Utils.KnockAway(loc, le, 0, -0.825f);
                    }
                }
            }
            // True when at least one target passed the cone test; onSuccessfulCast uses this to
            // decide on the impact sounds.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0.0d, 1.15d, 0.0d);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40.0d);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, mEntity.getLocation(), 40.0d);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
        world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0f, 1.25f);

        // The arc is drawn before any damage is dealt; the callback scales the dust colour and
        // size by rings/7 and adds flame and smoke on ring 4 and above, plus a cloud on ring 7.
        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 255, 10, 150, isHandMirrored(), 7, 0, 0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings) / 7.0d), 0.9f + 0.1f * rings),
                    0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);
            if (rings >= 4) {
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40.0d);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40.0d);

                if (rings == 7) {
                    ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.0f, 1, l, 40.0d);
                }
            }
        });

        // The mechanic runs last, so the downward velocity takes effect after the visuals have
        // been spawned at the position before the fall.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_BIG_FALL, 1.25f, 0.5f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
        }
    }

    /**
     * The caster counts as grounded only if the block 0.1 below the feet position is solid, so
     * standing on a block's edge while centred over air counts as airborne.
     */
    private boolean isOnGround() {
        return mEntity.getLocation().subtract(0.0d, 0.1, 0.0d).getBlock().getType().isSolid();
    }
}
