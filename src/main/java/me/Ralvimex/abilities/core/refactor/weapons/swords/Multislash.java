/*
 * Implements a three-hit sword combo: two quick slashes in a narrow frontal cone, then a wider
 * final cleave with its own multiplier. onSuccessfulCast resets the shared mSlashes counter and
 * starts a per-tick runnable that calls slash() at ticks 0, 4 and 13. Each slash increments the
 * counter before running the single cast mechanic, which reads the counter to choose the
 * multiplier and the cone width. The runnable cancels itself after the third slash, and
 * getDescription fills both percentages from the two multipliers.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import com.destroystokyo.paper.ClientOption;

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
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Multislash extends Skill {

    /**
     * The running combo task, set back to null after the third slash.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Shared by slash() and the cast mechanic. Because it is incremented before the mechanic runs,
     * the mechanic sees 1 and 2 for the regular slashes and 3 for the final cleave.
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
        // Index 0 is used for the first two slashes and index 1 for the final cleave.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.4, 2.0, 2));
        mSkillMultipliers.add(new SkillMultiplier("Final Slash Damage", 0.4, 2));
        mDescription = "Slashes your sword twice in rapid succession, dealing %d%% Physical Damage per slash in front of you. Then, cleaves horizontally, dealing %d%% Physical Damage to all enemies hit.";
        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            boolean hit = false;
            // At mSlashes 3 the final multiplier (index 1) applies; slashes 1 and 2 use index 0.
            double damage = mSlashes >= 3 ? mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) : mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown);
            // These are cosine thresholds: 0.66 allows about 49 degrees from the look direction
            // for the quick slashes, and 0.5 widens this to 60 degrees for the cleave.
            double angle = mSlashes >= 3 ? 0.5 : 0.66;
            // The search box uses the plain attack range horizontally (no +0.5, unlike the arcs)
            // and 5 blocks vertically.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), mParameters.getAttackRange(), 5, mParameters.getAttackRange())) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    if (dir.dot(toMobVector) > angle) {
                        final LivingEntity le = (LivingEntity) e;
                        // With no player data the damage is skipped, but the target still counts
                        // as hit.
                        if (mData != null) mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(damage));
                        hit = true;
                    }
                }
            }
            // True if any target passed the cone test; slash() then plays a trident hit sound.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Reset before the runnable starts, because both the schedule and the mechanic read this
        // counter.
        mSlashes = 0;
        // The arcs are later drawn at range - 1, which is the attack range minus 0.5.
        double range = mParameters.getAttackRange() + 0.5;
        // Only players can be mirrored: a left main-hand client option flips every arc of this
        // combo, and other entities always use false.
        boolean mirrored = mEntity != null && mEntity instanceof Player player && player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;
        mRunnable = new BukkitRunnable() {

            int t = 0;
            // Flips after each slash, so the first regular arc gets 50 and the second gets 120 as
            // its fourth drawHalfArc argument.
            boolean mirror = false;

            private void slash() {
                // Incremented before the mechanic runs, so the mechanic sees 1, 2 and then 3.
                mSlashes++;
                if (mCastMechanics.get(0).execute())
                    mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1, 0.75f);
                Location loc = mEntity.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
                // The third slash gets a heavier set of sounds and the wide cleave arc.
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
                // The arc particle size is 0.8 + 0.1 * ring, which gives 1.4 at ring 6.
                double baseSize = 0.8;
                if (mSlashes >= 3) {
                    Utils.drawHalfArc(mPlugin, loc, range - 1, -10, -30, 160, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 6.0), (float) (baseSize + 0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40);
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
                                if (rings == 6)
                                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                            }
                        }
                    });
                }
                else {
                    Utils.drawHalfArc(mPlugin, loc, range - 1, mirror ? 120 : 50, 0, 150, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 6.0), (float) (baseSize + 0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                            if (rings >= 4)
                                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0, 1, l, 40);
                        }
                    });
                }
                mirror = !mirror;
                // This makes the third slash the last one; clearing mRunnable marks the combo as
                // finished.
                if (mSlashes >= 3) {
                    cancel();
                    mRunnable = null;
                }
            }

            @Override
            public void run() {
                // Trace: slash 1 at t=0 and slash 2 at t=4 (mSlashes < 2 and t divisible by 4),
                // ticks 5 to 12 do nothing, and slash 3 fires at t=13, after which the task
                // cancels.
                if (mSlashes < 2 && t % 4 == 0)
                    slash();
                else if (mSlashes >= 2 && t >= 13)
                    slash();
                t++;
            }
        };
        // No delay and a period of 1, so t counts server ticks from the first run.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String getDescription() {
        // The first %d is the per-slash percentage from index 0, and the second is the final
        // cleave's percentage from index 1.
        return String.format(mDescription, mSkillMultipliers.get(0).toInteger(getSkillPotency(), mCooldown), mSkillMultipliers.get(1).toInteger(getSkillPotency(), mCooldown));
    }
}
