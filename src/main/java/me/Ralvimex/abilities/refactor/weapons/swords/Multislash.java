/*
 * Implements a three-slash sword skill: two narrow-cone strikes a few ticks apart, then a wider
 * final cleave. onSuccessfulCast resets the mSlashes counter and starts a per-tick BukkitRunnable.
 * Each slash increments mSlashes before it runs the single cast mechanic, and the mechanic reads
 * that counter to choose its multiplier and cone width. The runnable also plays sounds and draws
 * arc particles for each slash, alternating the arc side for the first two, and it cancels itself
 * after the third.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

import com.destroystokyo.paper.ClientOption;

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
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Multislash extends Skill {
    /**
     * The slash sequence currently running; it is cleared when the third slash finishes.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Shared by the runnable and the cast mechanic: a value of 1 or 2 during the mechanic means a
     * regular slash, and 3 means the final cleave.
     */
    private int mSlashes = 0;

    public Multislash(Core plugin) {
        super(plugin);
        mId = "Multislash";
        mName = "Multislash";
        mShortName = "MlSl";
        mCooldown = 100;
        mWeaponType = WeaponType.SWORD;
        mMana = 5;
        // Index 0 is used for each of the two regular slashes and index 1 for the final cleave.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.4, 2, 2));
        mSkillMultipliers.add(new SkillMultiplier("Final Slash Damage", 0.4, 2));
        mDescription = "Slashes your sword twice in rapid succession, dealing %d%% Physical Damage per slash in front of you. Then, cleaves horizontally," +
                " dealing %d%% Physical Damage to all enemies hit.";
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0.0d, 1.15d, 0.0d);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            boolean hit = false;

            // Because slash() increments first, the first two calls see 1 and 2 and use index 0
            // with a 0.66 threshold, while the third sees 3 and uses index 1 with 0.5.
            double damage = mSlashes >= 3 ? getSkillMultiplier(mSkillMultipliers.get(1)) : getSkillMultiplier(mSkillMultipliers.get(0));
            // As acos of the threshold, the cone is about 48.7 degrees off-axis for regular
            // slashes and 60 degrees for the cleave, so the last hit covers more.
            double angle = mSlashes >= 3 ? 0.5 : 0.66;

            // The search uses the plain attack range with a vertical half-extent of 5, while the
            // drawn arcs use range + 0.5.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), mParameters.getAttackRange(), 5.0, mParameters.getAttackRange())) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Measured from chest height to the target's feet location, then normalized so
                    // the dot product with dir is a cosine.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    if (dir.dot(toMobVector) > angle) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(damage));
                        hit = true;
                    }
                }
            }

            // A true result makes slash() play the trident hit sound.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Reset so the new sequence starts counting from slash 1.
        mSlashes = 0;
        double range = mParameters.getAttackRange() + 0.5;

        // Handedness comes from the player's client main-hand option; a non-player caster is never
        // mirrored.
        boolean mirrored = mEntity != null && mEntity instanceof Player &&
                ((Player) mEntity).getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;

        mRunnable = new BukkitRunnable() {
            //Start animation on first tick
            int t = 0;

            // Flips after every slash, so the first regular arc passes 50 to drawHalfArc and the
            // second passes 120.
            boolean mirror = false;

            // Counts the slash, applies damage through the mechanic, and plays feet-level
            // particles plus the sound set for a regular or final slash; it then draws the
            // matching arc and ends the task after the third slash.
            private void slash() {
                mSlashes++;
                if (mCastMechanics.get(0).execute()) {
                    mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 0.75f);
                }

                Location loc = mEntity.getLocation().add(0.0d, 1.15d, 0.0d);
                World world = loc.getWorld();

                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40.0d);
                ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, mEntity.getLocation(), 40.0d);
                if (mSlashes >= 3) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.45f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
                } else {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
                }

                double baseSize = 0.8;
                if (mSlashes >= 3) {
                    // The final cleave uses fixed arc arguments with six rings and adds spark,
                    // flame, ash and, on ring 6, an explosion puff.
                    Utils.drawHalfArc(mPlugin, loc, range - 1.0, -10, -30, 160, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings) / 6.0d), (float) (baseSize + 0.1f * rings)),
                                0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 3, l, 40.0d);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0d);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40.0d);
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.0f, 4, l, 40.0d);

                                if (rings == 6) {
                                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.0f, 1, l, 40.0d);
                                }
                            }
                        }
                    });
                } else {
                    // Regular slashes pick the arc argument from mirror, with sparks from ring 3
                    // and soul flame from ring 4.
                    Utils.drawHalfArc(mPlugin, loc, range - 1.0, mirror ? 120 : 50, 0, 150, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings) / 6.0d), (float) (baseSize + 0.1f * rings)),
                                0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 3, l, 40.0d);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0d);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.0f, 1, l, 40.0d);
                            }
                        }
                    });
                }

                mirror = !mirror;

                // After the third slash the task stops and mRunnable is cleared.
                if (mSlashes >= 3) {
                    cancel();
                    mRunnable = null;
                }
            }

            @Override
            public void run() {
                // At t=0 and t=4 the first branch fires (mSlashes goes 0 to 1, then 1 to 2); at
                // t=8 mSlashes is already 2, so nothing fires until t=13, when the cleave lands.
                // Slashes therefore fall on ticks 0, 4 and 13.
                if (mSlashes < 2 && t % 4 == 0) {
                    slash();
                } else if (mSlashes >= 2 && t >= 13) {
                    slash();
                }
                t++;
            }
        };
        // Scheduled with no delay and a one-tick period, so t counts server ticks from the cast.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }
}
