/*
 * Passive rogue skill that counts rapid hits into a combo and then releases four area slashes
 * whose damage grows with the count. When the skill is off cooldown, onSkillDamage starts the
 * combo and puts the skill on cooldown at once. Each hit that passes a 2-tick gate adds one to
 * mHits and restarts the combo timer in resetTimer. The timer calls endCombo after 40 ticks
 * without a hit or at COMBO_MAX hits, and onItemHeld calls it on a hand switch. endCombo plays a
 * 4-tick animation that runs cast mechanic 0 once per tick and then clears mHits and
 * mStartingParameters. A non-null mRunnable means a combo is collecting hits.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class OmniStrikeFinale extends Skill {
    /**
     * Hit count at which the timer ends the combo early.
     */
    private static final int COMBO_MAX = 12;
    private static final double RADIUS = 4;
    /**
     * Seconds without a hit before the combo ends. The timer compares its tick count with 20 times
     * this, which is 40 ticks.
     */
    private static final double COMBO_TIME = 2;
    private BukkitRunnable mRunnable = null;
    /**
     * Two-tick gate: while it is non-null, further hits add no combo points.
     */
    private BukkitRunnable mCDRunnable = null;
    private int mHits = 0;
    /**
     * Attack parameters of the first damage event seen while this is null. Every slash uses them,
     * so all four hits share that first hit's stats.
     */
    private AttackParameters mStartingParameters = null;

    public OmniStrikeFinale(Core plugin) {
        super(plugin);

        mId = "Omni-Strike Finale";
        mName = "Omni-Strike Finale";
        mShortName = "OMNI";
        mClass = ClassType.ROGUE;
        mPassive = true;
        mLevel = 5;
        mCooldown = 300;
        mBasePotency = 0.75;

        mDescription = "Attacks hit will grant 1 omni point on-hit. Reaching 10 omni points or not attacking within 2.0 seconds will cause you to slash 4 times around you, dealing %d%% Physical Lightning Damage" +
                " and %d%% additional damage per combo point to enemies within 4 blocks.";
        mNote = "Combo points can only be generated every 0.1 seconds. The combo automatically ends upon switching hand items.";

        mSkillMultipliers.add(new SkillMultiplier("Base Damage", mBasePotency, 2, 4));
        mSkillMultipliers.add(new SkillMultiplier("Bonus Damage per Combo Point", 0.35D / COMBO_MAX, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Divided by 4 because the mechanic runs once per slash. If the second multiplier came
            // back as its base 0.35/12 and mHits were 12, each slash would add 0.0875 and the four
            // together 0.35.
            final double bonusDamage = getSkillMultiplier(mSkillMultipliers.get(1)) / 4 * mHits;

            boolean hit = false;
            // Hits every entity in a 4-block box around the caster that Utils.canBeDamaged
            // accepts, and reports whether any was hit.
            for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(new DamageParameters(le).attackParameters(mStartingParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + bonusDamage));
                    hit = true;
                }
            }

            return hit;
        });
    }

    private void endCombo() {
        // Cancelling the timer first keeps it from calling endCombo a second time after a hand
        // switch.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }

        // With no hits nothing is released, and mHits and mStartingParameters are left as they
        // are.
        if (mHits <= 0) {return;}

        final Location loc = mEntity.getLocation().add(0, 1, 0);
        final World world = loc.getWorld();
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 2);
        // Levels the pitch so the slash visuals ignore the caster's vertical look angle.
        loc.setPitch(0);

        final double finalRange = 3;

        new BukkitRunnable() {
            int t = 0;
            float[] pitches = new float[] {1.8f, 1.2f, 0.85f, 1.6f};
            // The first slash is drawn at yaw 45 and each tick adds 90, so the four slashes face
            // 45, 135, 225 and 315 degrees.
            double yaw = 45;
            float baseSize = 1;
            @Override
            public void run() {
                // t runs from 1 to 4 and the task cancels at 4, so pitches[t - 1] stays within the
                // four entries.
                t++;
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.25f + pitches[t - 1]);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, pitches[t - 1]);
                world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.25f, 1f);

                // All four ticks damage with the same mHits, because it is only cleared after the
                // fourth.
                mCastMechanics.get(0).execute();

                Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 2, -12, -15, 120, false, 4, yaw, 0, 0.3,
                        (l, ring) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                Utils.getTransition(AbilityElement.LIGHTNING.getColor(), ring/4d), baseSize + 0.05f * ring
                        ), 0, 0, 0, 1, 1, l, 40));
                yaw += 90;
                // This burst uses the yaw already advanced past this tick's slash, so it sits 90
                // degrees further round.
                Utils.drawParticleCircleExplosion(mEntity, loc, 20, 0.8, yaw, -30, 0, 0, 0, 30, 2.1f, false, ParticleEffect.ELECTRIC_SPARK, ParticleEffect.CRIT);
                ParticleEffect.END_ROD.display(mEntity, 1.25f, 0.65f, 1.25f, 0.15f, 3, loc, 40);

                // On the fourth tick the finale draws four extra stabs, stops the task and resets
                // the combo state for the next combo.
                if (t >= 4) {
                    Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4, 10, -15, 120, false, 4, 0, 0, 0.3,
                            (l, ring) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(AbilityElement.LIGHTNING.getColor(), ring/4d), baseSize + 0.05f * ring
                            ), 0, 0, 0, 1, 1, l, 40));
                    Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4, 10, -15, 120, false, 4, 0, 0, 0.3,
                            (l, ring) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(AbilityElement.LIGHTNING.getColor(), ring/4d), baseSize + 0.05f * ring
                            ), 0, 0, 0, 1, 1, l, 40));
                    Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4, 10, -15, 120, false, 4, 0, 0, 0.3,
                            (l, ring) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(AbilityElement.LIGHTNING.getColor(), ring/4d), baseSize + 0.05f * ring
                            ), 0, 0, 0, 1, 1, l, 40));
                    Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4, 10, -15, 120, false, 4, 0, 0, 0.3,
                            (l, ring) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(AbilityElement.LIGHTNING.getColor(), ring/4d), baseSize + 0.05f * ring
                            ), 0, 0, 0, 1, 1, l, 40));
                    // cancel() only stops future ticks, so the rest of this block still runs.
                    cancel();
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.15f);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 20, 0.6, 0, 10, 0, 0, 0, 50, 1.9f, false, ParticleEffect.CRIT, ParticleEffect.ELECTRIC_SPARK);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 20, 0.6, 0, 10, 0, 0, 0, 50, 2f, false, ParticleEffect.CRIT);
                    mHits = 0;
                    mStartingParameters = null;
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Replaces any running timer with a fresh one whose tick count starts at zero, so every
     * counted hit restarts the 40-tick window.
     */
    private void resetTimer() {
        if (mRunnable != null) {
            mRunnable.cancel();
        }

        mRunnable = new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                t++;
                //Visualize
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                        Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.3 + Math.random() * 0.5), 1
                ), 0.4f, 0.4f, 0.4f, 1, 3, mEntity.getLocation().add(0, 1, 0), 40);

                // A last hit followed by 40 quiet ticks ends the combo, and reaching 12 hits ends
                // it on the next tick. mRunnable is nulled before endCombo, so endCombo does not
                // cancel the task again and onItemHeld no longer sees an active combo.
                if (t >= 20 * COMBO_TIME || mHits >= COMBO_MAX) {
                    cancel();
                    mRunnable = null;

                    endCombo();
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    /*
    Item switch
     */

    @Override
    public void onItemHeld(PlayerItemHeldEvent event) {
        // Switching hand items releases the combo early, but only while a combo timer is running.
        if (mRunnable != null) {endCombo();}
    }

    /*
    Combo
     */

    @Override
    public void onSkillDamage(SkillDamageEvent event) {
        // Captured on the first damage event after a reset, even one that does not start a combo.
        if (mStartingParameters == null) {mStartingParameters = event.getAttackParameters();}

        // Off cooldown, a hit starts the combo timer and the cooldown together, so a new combo can
        // only begin once the cooldown ends.
        if (!isOnCooldown()) {
            resetTimer();
            putOnCooldown();
        }

        // The first hit also passes here, because resetTimer has just set mRunnable, so a combo
        // starts at mHits = 1. The 2-tick gate ignores further hits within 0.1 seconds. Sound
        // pitch rises 0.1 per hit: 0.9 at one hit and 2.0 at twelve.
        if (mRunnable != null && mCDRunnable == null) {
            mCDRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    mCDRunnable = null;
                }
            };
            mCDRunnable.runTaskLater(mPlugin, 2);

            mHits++;
            mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, 0.8f + 0.1f * mHits);
            resetTimer();
        }
    }
}
