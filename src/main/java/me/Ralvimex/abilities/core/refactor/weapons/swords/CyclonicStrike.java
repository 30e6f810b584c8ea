/*
 * Implements a sword skill that damages every damageable entity in a box around the caster, grants
 * or refreshes a timed speed status, and then plays a spinning particle ring. onSuccessfulCast
 * runs the single cast mechanic first and then starts a per-tick animation that stays at the cast
 * position. The animation handle is kept in a field, so a new cast cancels a spin that is still
 * running. The constructor sets cooldown, mana, level and two charges for the Skill base class.
 */
package me.Ralvimex.abilities.core.refactor.weapons.swords;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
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
     * Shared by all instances; used only to vary sound pitches by up to 0.5.
     */
    private static final Random RANDOM = new Random();
    /**
     * The spin from the latest cast, or null before the first cast; it is not reset to null when
     * the spin finishes on its own.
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
        // Starts with both charges available.
        mCharges = mMaxCharges;
        mLevel = 4;
        // The %d is replaced with a damage percentage, and %% prints a literal percent sign.
        mDescription = "Spin and swings your sword around you, dealing %d%% Physical Damage and gaining 30%% Movement Speed for 3 seconds.";
        mSkillMultipliers.add(new SkillMultiplier("Cyclone Damage", 0.8, 2));
        mCastMechanics.add(() -> {
            // Reach is the attack range plus 0.5 horizontally and a fixed 3 blocks vertically,
            // each measured out from the caster.
            double range = mParameters.getAttackRange() + 0.5;
            for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
                // The LivingEntity cast below depends on this check passing only for living
                // entities.
                if (Utils.canBeDamaged(mEntity, e)) {
                    final LivingEntity entity = (LivingEntity) e;
                    // Every target uses the first multiplier, scaled by potency and cooldown;
                    // there is no facing test, so entities behind the caster are hit too.
                    mData.skillDamage(new DamageParameters(entity).skill(this).damageMultiplier(mSkillMultipliers.get(0)
                            .multiplyBasePotency(getSkillPotency(), mCooldown)).attackParameters(mParameters));
                }
            }
            // An existing speed status is reused, so a recast resets its time to 60 instead of
            // adding a second status; run() is called only for a newly added status.
            TemporaryStatus status = mPlugin.mStatusManager.getStatus(mEntity, TemporaryStatuses.CYCLONE_STRIKE_SPEED);
            if (status == null) {
                status = mData.addTemporaryStatus(TemporaryStatuses.CYCLONE_STRIKE_SPEED);
                status.mEntity = mEntity;
                status.mTime = 60;
                status.run();
            } else
                status.mTime = 60;
            // Always reports success, whether or not anything was hit.
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Damage and the status are applied immediately, before any visuals start.
        mCastMechanics.get(0).execute();
        // Captured once, 1 block above the feet, so the spin stays here for all 12 ticks even if
        // the caster moves.
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = loc.getWorld();
        // Stops a spin left over from an earlier cast so that two animations never overlap.
        if (mAnimation != null)
            mAnimation.cancel();
        // Each 5-degree step adds 4 * PI_CHUNK = π/90 to pi, so over the 72 steps of a full turn
        // pi reaches 0.8π.
        double PI_CHUNK = Math.PI / 360;
        // A mirrored hand negates the angle, which reverses the direction of the spin.
        boolean mirror = isHandMirrored();
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 0.85f);
        mAnimation = new BukkitRunnable() {
            double degrees = 0;
            final double radius = mParameters.getAttackRange() - 1;
            double pi = 0;
            double y = 0;
            @Override
            public void run() {
                boolean sound = false;
                // Each tick draws a 30-degree slice as 6 angles of 8 rings each, so a full 360
                // degrees takes 12 ticks.
                for (double d = degrees; d < degrees + 30; d += 5) {
                    double radian1 = FastMath.toRadians(mirror ? d : -d);
                    for (int ring = 0; ring < 8; ring++) {
                        // Ring k sits at radius + sin(pi) * 0.25k, so the rings start together and
                        // fan out to a 1.75-block spread at step 45 (d = 225, pi = π/2). y always
                        // equals d, so the height sin(y°) traces one full wave per turn: +1 at 90
                        // degrees and -1 at 270.
                        Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.sin(pi) * (ring * 0.25)), Math.sin(Math.toRadians(y)) * 1, FastMath.sin(radian1) * (radius + FastMath.sin(pi) * (ring * 0.25)));
                        // Rotates the pattern to the yaw captured at cast time, offset by -120
                        // degrees.
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() - 120);
                        final Location l = loc.clone().add(vec);
                        // The sound flag resets every tick, so the two swing sounds play once per
                        // tick, 12 times per spin.
                        if (!sound) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f + (RANDOM.nextFloat()) * 0.5f);
                            world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.85f + (RANDOM.nextFloat()) * 0.5f);
                            sound = true;
                        }
                        int rings = ring + 1;
                        // As rings go from 1 to 8, the color fades from the weapon color toward
                        // white and the size grows from 1.3 to 2.0.
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), rings / 8.0), 1.2f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40);
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40);
                            if (rings >= 7) {
                                // d is always a multiple of 5: clouds land on multiples of 15 (0,
                                // 15, 30) and sweeps on the other multiples of 10 (10, 20, 40).
                                // Both appear only on rings 7 and 8.
                                if (d % 15 == 0)
                                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.075f, 1, l, 40);
                                else if (d % 10 == 0)
                                    ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.2f, 0.2f, 0.2f, 0, 1, l, 40);
                            }
                        }
                    }
                    pi += PI_CHUNK * 4;
                    y += 5;
                }
                // After the 12th tick, degrees reaches 360 and the task cancels itself.
                degrees += 30;
                if (degrees >= 360)
                    this.cancel();
            }
        };
        // No delay and a period of 1, so the spin advances one slice per server tick.
        mAnimation.runTaskTimer(Core.getInstance(), 0, 1);
    }
}
