/*
 * Bash is an axe skill that fires one instant strike with no channel. onSuccessfulCast plays swing
 * sounds and draws a particle half-arc, then runs the single cast mechanic. That mechanic damages
 * and knocks back each damageable entity in a cone in front of the caster. It returns whether
 * anything was hit, and only a true result adds the heavier impact sounds. The constructor sets
 * the cost, cooldown, level and the one damage multiplier that the mechanic reads by index 0.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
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
        mSkillMultipliers.add(new SkillMultiplier("Bash Damage", 0.8, 2.0));
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            boolean hit = false;
            // Half-extents go to getNearbyEntities, so the search box is 2*range wide on both
            // horizontal axes and 8 blocks tall. The box is centred on the caster's feet, not on
            // the raised point loc. For example, attack range 2.5 gives range 3.0 and a 6x8x6 box.
            double range = mParameters.getAttackRange() + 0.5;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The vector runs from the point 1.15 above the caster to the target's feet.
                    // Both vectors are normalized, so the dot product is the cosine of the angle
                    // between them. The 0.33 threshold admits targets within roughly 70 degrees of
                    // the look direction.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Only hit enemies within a cone in front of the caster
                    if (dir.dot(toMobVector) > 0.33) {
                        // The cast relies on every entity accepted by Utils.canBeDamaged being a
                        // LivingEntity.
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)).attackParameters(mParameters).skill(this));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        // Knockback strength is sqrt(knockback) + 3, so an attack knockback of 4
                        // gives 2 + 3 = 5. The flat +3 means targets are pushed even when the
                        // knockback stat is 0.
                        mData.knockbackTarget(le, Math.sqrt(mParameters.getKnockback()) + 3, 0, VelocityChangeType.MELEE);
                        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 40, l, 40);
                    }
                }
            }
            // True when at least one entity passed both the damage check and the cone test.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // This uses the same 1.15 offset as the mechanic's cone origin, so the sounds and the arc
        // start where the hit test measures from.
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        // The arc radius is attack range minus 0.75, so range 3 gives an arc of radius 2.25. The
        // arc is mirrored to match isHandMirrored().
        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 75, 10, 160, this.isHandMirrored(), 7, 0, 10, 0.25, (l, rings) -> {
            // Start and end colours are the same, so only the particle size changes across rings.
            // The size grows by 0.1 per ring: ring 0 is 0.9 and ring 3 is 1.2.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(
                    Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 7.0),
                    0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            // Rings 4 and above also emit smoke and crit particles.
            if (rings >= 4) {
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 1, l, 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 3, l, 40);
            }
        });
        // The mechanic runs after the visuals within the same call. Its hit result picks the extra
        // impact sounds.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.6f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.2f);
        }
    }
}
