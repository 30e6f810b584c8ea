/*
 * Implements a sword skill that damages every entity passing Utils.canBeDamaged in a box around
 * the caster, grants or refreshes a timed speed status, and then plays a 12-tick spinning particle
 * ring. The constructor registers one cast mechanic that holds both the damage and the buff.
 * onSuccessfulCast runs that mechanic first, so all gameplay effects land at once, and then starts
 * a per-tick BukkitRunnable. That runnable is kept in mAnimation so that a later cast cancels it
 * before starting its own spin.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CyclonicStrike extends Skill {
    /**
     * Shared by all instances and used only to vary the pitch of the swing sounds on each tick.
     */
    private static final Random RANDOM = new Random();

    /**
     * Holds the spin animation from the most recent cast, so a recast can stop it before
     * scheduling a new one.
     */
    private BukkitRunnable mAnimation = null;

    public CyclonicStrike(Core plugin) {
        super(plugin);
        mId = "Cyclonic Strike";
        mName = "Cyclonic Strike";
        mShortName = "CyS";
        mCooldown = 140;
        mWeaponType = WeaponType.SWORD;
        mMana = 7;
        mMaxCharges = 2;
        mCharges = 2;
        mLevel = 4;
        mDescription = "Spin and swings your sword around you, dealing %d%% Physical Damage and gaining 30%% Movement Speed for 3 seconds.";
        mSkillMultipliers.add(new SkillMultiplier("Cyclone Damage", 0.8, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Reaches half a block past the attack range horizontally, while the vertical
            // half-extent is fixed at 3, so the box is range by 3 by range around the caster.
            double range = mParameters.getAttackRange() + 0.5;

            // Damage enemies
            for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(entity).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).attackParameters(mParameters));
                }
            }

            // Add buff
            TemporaryStatus status = mPlugin.mStatusManager.getStatus(mEntity, TemporaryStatuses.CYCLONE_STRIKE_SPEED);

            // If no speed status is active, one is created, bound to the caster, given mTime 60
            // and started; otherwise only its mTime is reset to 60, so a recast refreshes the buff
            // rather than adding a second one.
            if (status == null) {
                status = mData.addTemporaryStatus(TemporaryStatuses.CYCLONE_STRIKE_SPEED);
                status.mEntity = mEntity;
                status.mTime = 60;
                status.run();
            } else {
                status.mTime = 60;
            }
            // Always reports success, even when nothing was in range.
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        mCastMechanics.get(0).execute();

        // The centre and yaw are captured once at chest height, so the animation stays where the
        // cast happened and does not follow the caster.
        Location loc = mEntity.getLocation().add(0.0d, 1.0d, 0.0d);
        World world = loc.getWorld();
        if (mAnimation != null) {
            mAnimation.cancel();
        }

        // Added four times per 5-degree step, so pi grows by PI/90 per step; over 72 steps it
        // reaches 0.8*PI, so the ring spread peaks after 45 steps and ends at about 0.59 of its
        // maximum.
        double radiusInc = Math.PI / 360;
        boolean mirror = isHandMirrored();

        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 0.85f);
        mAnimation = new BukkitRunnable() {
            double degrees = 0.0;
            final double radius = mParameters.getAttackRange() - 1.0;
            double pi = 0.0;
            double y = 0.0;

            @Override
            public void run() {
                boolean sound = false;

                // Each tick draws six angles (degrees, +5, ..., +25), which is one 30-degree slice
                // of the circle.
                for (double d = degrees; d < degrees + 30; d += 5.0d) {
                    // Negating the angle reverses the spin direction when the hand is not
                    // mirrored.
                    double radian1 = FastMath.toRadians(mirror ? d : -d);

                    for (int ring = 0; ring < 8; ring++) {

                        // Ring k sits at radius + sin(pi)*0.25k, so all eight rings coincide at
                        // the start and fan out by up to 1.75 blocks; height follows sin(y), and y
                        // gains 5 per step, so it completes one full up-and-down wave over the
                        // 360-degree spin.
                        Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.sin(pi) * (ring * 0.25d)), Math.sin(Math.toRadians(y)) * 1.0d,
                                FastMath.sin(radian1) * (radius + FastMath.sin(pi) * (ring * 0.25d)));
                        // Turns the pattern so its starting point is placed relative to the yaw
                        // captured at cast time.
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() - 120);

                        Location l = loc.clone().add(vec);

                        // The flag is reset on each run, so the swing sounds play once per tick,
                        // on the first point drawn.
                        if (!sound) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f + RANDOM.nextFloat() * 0.5f);
                            world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.85f + RANDOM.nextFloat() * 0.5f);
                            sound = true;
                        }

                        int rings = ring + 1;
                        // rings runs from 1 to 8; the dust blends from the skill colour toward
                        // white by rings/8 and grows from size 1.3 to 2.0.
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), (rings) / 8.0d), 1.2f + 0.1f * rings),
                                0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);
                        // The outer five rings get extra particles; the outer two also add a cloud
                        // where d is a multiple of 15, or otherwise a sweep where d is a multiple
                        // of 10, e.g. d=30 gives a cloud and d=20 a sweep.
                        if (rings >= 4) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40.0d);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.325f, 1, l, 40.0d);
                            ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.325f, 1, l, 40.0d);

                            if (rings >= 7) {
                                if (d % 15 == 0) {
                                    ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.075f, 1, l, 40.0d);
                                } else if (d % 10 == 0) {
                                    ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.2f, 0.2f, 0.2f, 0.0f, 1, l, 40.0d);
                                }
                            }
                        }
                    }

                    pi += radiusInc * 4;
                    y += 5.0;
                }

                // After 12 ticks degrees reaches 360 and the task stops.
                degrees += 30;
                if (degrees >= 360) {
                    cancel();
                }
            }
        };
        mAnimation.runTaskTimer(Core.getInstance(), 0, 1);
    }
}
