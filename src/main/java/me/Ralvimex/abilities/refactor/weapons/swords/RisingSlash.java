/*
 * Defines a sword skill whose single cast mechanic damages every damageable entity in a box around
 * the caster that lies roughly in its facing direction, knocks each one away, then launches the
 * caster upward. onSuccessfulCast first plays burst particles, sounds and a half-arc trail, then
 * runs that mechanic. It plays the extra impact sounds only when the mechanic reports at least one
 * hit.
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

public class RisingSlash extends Skill {
        public RisingSlash(Core plugin) {
                super(plugin);
                mId = "Rising Slash";
                mName = "Rising Slash";
                mShortName = "RiSl";
                mCooldown = 160;
                mWeaponType = WeaponType.SWORD;
                mMana = 8;
                mLevel = 5;

                mDescription = "Leap into the air and swing your sword upward, dealing %d%% Physical Damage and knocking up all enemies in front of you.";

                // This multiplier is index 0 of mSkillMultipliers, which the cast mechanic reads
                // to scale its damage.
                mSkillMultipliers.add(new SkillMultiplier("Rising Slash Damage", 0.8, 2d));
                mCastMechanics.add((SkillMechanicCast) () -> {
                        // Chest-height origin used for the facing test and as the knockback
                        // source, while the entity search below is centred on the feet.
                        Location loc = mEntity.getLocation().add(0, 1.15, 0);
                        Vector dir = mEntity.getEyeLocation().getDirection().normalize();
                        // Reach is the attack range plus half a block, e.g. an attack range of 3
                        // searches 3.5 blocks out on each horizontal side.
                        double range = mParameters.getAttackRange() + 0.5;
                        boolean hit = false;
                        // The box spans range horizontally and a fixed 4 vertically, so targets
                        // well above or below the caster can still be found.
                        for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                                if (Utils.canBeDamaged(mEntity, e)) {
                                        // Normalizing makes the dot product below the cosine of
                                        // the angle from the look direction, so 0.2 admits targets
                                        // within about 78 degrees of it.
                                        Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                        // Only hit enemies roughly in front of the caster
                                        if (dir.dot(toMobVector) > 0.2) {
                                                // The cast expects canBeDamaged to pass only living
                                                // entities; any other entity would throw
                                                // ClassCastException here.
                                                LivingEntity le = (LivingEntity) e;
                                                mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                                                hit = true;
                                                // Impact particles are centred at the target's
                                                // mid-height rather than its feet.
                                                Location l = e.getLocation().add(0, e.getHeight() / 2, 0);

                                                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
                                                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);

                                                Utils.KnockAway(loc,le,-1,1);
                                        }
                                }
                        }
                        // The launch runs whether or not anything was hit: the flattened look
                        // direction scaled to 0.015 plus 0.85 upward, e.g. facing along +x gives
                        // (0.015, 0.85, 0).
                        Utils.setVelocity(mEntity, (dir.clone().setY(0).normalize().multiply(0.015)).add(new Vector(0,0.85,0)));
                        // True when at least one target was struck; onSuccessfulCast uses this to
                        // decide on the impact sounds.
                        return hit;
                });
        }


        @Override
        protected void onSuccessfulCast() {
                Location loc = mEntity.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
                world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_SWEEP,1,0.65f);
                world.playSound(loc,Sound.ENTITY_ENDER_DRAGON_FLAP,1,0.85f);

                // The arc radius is the attack range less 0.75, so it stays inside the
                // 0.5-extended hit reach used by the mechanic.
                Utils.drawHalfArc(mPlugin, loc, mParameters.getAttackRange() - 0.75, 105, 10, 160, isHandMirrored(), 7, 0.0, 10.0, 0.25,
                        (l, rings) -> {
                                // Colour moves along the skill colour transition by rings/7 and
                                // particle size grows by 0.1 per ring, e.g. ring 7 gives fraction
                                // 1.0 and size 1.6.
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0), 0.9f + 0.1f * rings),
                                        0, 0, 0, 1f, 1, l, 40);

                                // Only rings 4 and above add flame and smoke, and only ring 7 adds
                                // a cloud.
                                if (rings >= 4) {
                                        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                                        if (rings == 7) {
                                                ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                                        }
                                }

                        });
                // Damage, knockback and the caster launch all happen here, after the visuals have
                // been started.
                if (mCastMechanics.get(0).execute()) {
                        world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK,1.25f,0.85f);
                        world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_CRIT,1.25f,0.9f);
                        world.playSound(loc,Sound.ENTITY_ENDER_DRAGON_FLAP,1.25f,1.25f);
                        world.playSound(loc,Sound.ENTITY_BLAZE_SHOOT,1.25f,1.7f);
                }
                }
        }
