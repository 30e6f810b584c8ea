/*
 * Axe skill that swings forward once. On a successful cast it plays the swing sounds and arc
 * particles, then runs its single cast mechanic, which damages and knocks back each damageable
 * entity near the caster that lies inside a forward cone. The mechanic reports whether anything
 * was hit, and onSuccessfulCast uses that to decide whether to add impact sounds.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.VelocityChangeType;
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

public class Bash extends Skill {

    public Bash(Core plugin) {
        super(plugin);

        mId = "Bash";
        mName = "Bash";
        mShortName = "BASH";
        mCooldown = 200;
        mWeaponType = WeaponType.AXE;
        mMana = 10;
        mLevel = 2;
        mDescription = "Heaves your axe forward, dealing %d%% Physical Damage to enemies hit, and knocking them back.";

        // Index 0 is the only multiplier, and the cast mechanic reads it by position.
        mSkillMultipliers.add(new SkillMultiplier("Bash Damage", 0.8, 2));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            boolean hit = false;

            // The search box reaches half a block past the attack range sideways and 4 blocks up
            // and down, centred on the caster's feet rather than on the raised point loc.
            double range = mParameters.getAttackRange() + 0.5;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Only hit entities within a forward-facing cone
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // The cone is measured from loc, 1.15 above the caster's feet, to the target's
                    // feet; a cosine above 0.33 admits targets within roughly 70 degrees of the
                    // look direction, so an entity directly beside the caster (dot near 0) is
                    // skipped.
                    if (dir.dot(toMobVector) > 0.33) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).attackParameters(mParameters).skill(this));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);

                        // Knockback strength is the square root of the knockback stat plus a flat
                        // 3, so large stats are damped; for example, a stat of 4 gives 2 + 3 = 5.
                        mData.knockbackTarget(le, (Math.sqrt(mParameters.getKnockback())) + 3, 0, VelocityChangeType.MELEE);

                        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 40, l, 40);
                    }
                }
            }

            // True if at least one entity was damaged.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);

        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 75, 10, 160, isHandMirrored(), 7, 0, 10, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) rings / 7.0),
                    0.9f + 0.1f * rings),
                    0, 0, 0, 1, 1, l, 40);

            if (rings >= 4) {
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 1, l, 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 3, l, 40);
            }
        });

        // The mechanic runs in the same call after the swing effects are started, and the five
        // impact sounds play only when it reports a hit.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.6f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.2f);
        }
    }
}
