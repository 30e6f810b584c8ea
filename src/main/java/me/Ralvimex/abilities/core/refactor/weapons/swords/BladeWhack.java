/*
 * Casts a sword swing that damages and knocks back every damageable entity in a box around the
 * caster that lies roughly in front of where they are looking. The single mechanic computes the
 * damage once and filters nearby entities with a dot-product facing test. It then applies damage,
 * particles and knockback to each match and reports whether anything was hit. onSuccessfulCast
 * plays the swing effects and a half-arc trail mirrored by the casting hand, then runs the
 * mechanic and adds impact sounds only when it hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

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

public class BladeWhack extends Skill {

    public BladeWhack(Core plugin) {
        super(plugin);
        mId = "Blade Whack";
        mName = "Blade Whack";
        mShortName = "BlWh";
        mCooldown = 180;
        mWeaponType = WeaponType.SWORD;
        mMana = 9;
        mLevel = 3;
        mDescription = "Heaves your sword in a horizontal arc, dealing %d%% Physical Damage and knocking hit enemies back.";

        mSkillMultipliers.add(new SkillMultiplier("Swing Damage", 0.7200000000000001, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = loc.getDirection();

            boolean hit = false;
            double range = mParameters.getAttackRange() + 0.5;
            // Computed once outside the loop because it does not depend on the target, so every
            // entity hit takes the same multiplier.
            double damage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown);
            // The box is centred on the caster's feet and extends range blocks each way
            // horizontally and 4 blocks up and down.
            for (Entity e : loc.getWorld()
                                 .getNearbyEntities(mEntity.getLocation(), range, 4,
                                                    range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Points from the eye point (1.15 up) to the entity's feet. An entity at
                    // exactly that point gives a zero vector, which normalizes to NaN and fails
                    // the test below.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector())
                                          .normalize();
                    // A dot product above 0.2 keeps entities within about 78.5 degrees of the look
                    // direction (acos 0.2), so those beside or behind the caster are skipped even
                    // if they are inside the box.
                    if (dir.dot(toMobVector) > 0.2) {
                        // The cast requires every entity accepted by canBeDamaged to be a
                        // LivingEntity.
                        LivingEntity le = (LivingEntity) e;

                        mData.skillDamage(new DamageParameters(le)
                                                   .attackParameters(mParameters)
                                                   .skill(this)
                                                   .damageMultiplier(damage));
                        hit = true;
                        Location l = e.getLocation().add(0, e.getHeight()/2.0, 0);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125F, 12, l, 40);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7F, 20, l, 40);

                        // Strength is the square root of the attack's knockback plus 3, so a
                        // knockback of 4 gives 2 + 3 = 5.
                        mData.knockbackTarget(le, Math.sqrt(mParameters.getKnockback()) + 3, 0, VelocityChangeType.MELEE);
                    }
                }
            }

            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.65F);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25F, 0.85F);

        boolean mirrored = isHandMirrored();

        // The arc radius is 0.75 short of the attack range, and the arc is mirrored to match the
        // hand in use. rings/7.0 sets the colour blend, and dust size grows 0.1 per ring from 0.9.
        // Ash is added from ring 4, and a cloud puff on ring 7.
        Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75,
                5, 0, 150, mirrored, 7,
                0, 0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0),
                            0.9F + 0.1F * rings
                    ), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 4) {
                ParticleEffect.WHITE_ASH.display(mEntity, 0.015F, 0.015F, 0.015F, 0.1F, 2, l, 40);
                if (rings == 7) {
                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                }
            }
        });

        // The impact sounds play once per cast, not once per entity, and only if at least one
        // entity was hit.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25F, 0.85F);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.9F);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25F, 1.2F);
        }
    }
}
