/*
 * Defines a dagger skill with a short channel and an expanding ground ring, then five strikes over
 * five ticks on every damageable entity near the caster, with paralysis on the last strike. The
 * constructor registers two cast mechanics in a fixed order: index 0 is a plain lightning-damage
 * sweep, and index 1 is the same sweep plus the paralysis status. onBeginCast plays the charge-up
 * visuals unless the prepared_blitz upgrade is active. onSuccessfulCast runs a per-tick task that
 * fires mechanic 0 on four ticks and mechanic 1 on the fifth, so the order of the mechanics list
 * must not change.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillUpgrade;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.ShockingBlitzParalyze;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShockingBlitz extends Skill {

    private static final double RADIUS = 4.0;
    /**
     * Per-slash orientation tables, indexed by the tick counter in onSuccessfulCast. The loop
     * length comes from YAWS, so PITCHES and ANGLES need at least as many entries; with four each,
     * there are four slashes before the finishing strike.
     */
    private static final float[] YAWS = {37.5f, -139f, 105f, -64f};
    private static final float[] PITCHES = {0f, 9f, -5f, 4f};
    private static final float[] ANGLES = {15f, -10f, 45f, 20f};

    public ShockingBlitz(Core plugin) {
        super(plugin);
        mId = "Shocking Blitz";
        mName = "Shocking Blitz";
        mShortName = "ShBl";
        mCooldown = 260;
        mWeaponType = WeaponType.DAGGER;
        mMana = 13;
        mLevel = 4;

        // Channel length kept by the base skill; the prepared_blitz branch in onBeginCast copies
        // this value into mChannelTicks.
        mChannelTime = 12;
        mDescription = "Perform a series of 5 lightning-fast attacks around you in a " + (int) RADIUS + " block radius, " +
                "dealing %d%% Physical Lightning Damage. The final attack will inflict paralysis on the enemies in range, " +
                "preventing them from being able to attack for 3 seconds.";

        // This one multiplier is shared by both mechanics through mSkillMultipliers.get(0), so
        // every strike, the paralyzing one included, uses the same damage scaling.
        mSkillMultipliers.add(new SkillMultiplier("Shocking Blitz Damage", 0.6, 2.0, 5, true));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Slash attacks that deal damage
            boolean hit = false;
            // getNearbyEntities takes half-extents, so this searches a box reaching 4 blocks from
            // the caster on each axis, not a sphere. The LivingEntity cast below runs only for
            // entities that Utils.canBeDamaged accepted.
            for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    hit = true;
                }
            }
            // True when at least one entity was damaged; onSuccessfulCast uses this to decide
            // whether to play the hit sound.
            return hit;
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Paralyze
            boolean hit = false;
            for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    // The finishing strike deals the same damage as a slash before it applies
                    // paralysis, which makes it the fifth attack.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    // Entities with no EntityData still take the damage above but get no
                    // paralysis.
                    if (eData != null) {
                        // Looks up an existing paralysis from this caster. If there is none, a new
                        // status is added, bound to the target, given mTime 60 and started. If one
                        // exists, only its mTime is reset to 60, so repeated hits refresh the
                        // status and never stack it.
                        TemporaryStatus status = eData.getStatus(mEntity, ShockingBlitzParalyze.class);
                        if (status == null) {
                            status = eData.addTemporaryStatus(new ShockingBlitzParalyze(mPlugin, mData, mParameters, 0.0, this));
                            status.mEntity = le;
                            status.mTime = 60;
                            status.run();
                        } else {
                            status.mTime = 60;
                        }
                    }

                    hit = true;
                }
            }
            return hit;
        });

        mUpgrades.addAll(Arrays.asList(
                new SkillUpgrade("paralyzed_movement", "Paralyzed Movement",
                        "Enemies hit have their Movement Speed reduced by 15% for 3 seconds.", 1)
        ));
        mUpgrades.addAll(Arrays.asList(
                new SkillUpgrade("prepared_blitz", "Prepared Blitz",
                        "Shocking Blitz no longer has a Channel Time.", 1)
        ));
    }

    @Override
    protected void onBeginCast() {
        // With prepared_blitz, mChannelTicks is set to the full channel time and the method
        // returns, skipping all charge-up particles, sounds and the expanding ring.
        if (isUpgradeActive("prepared_blitz")) {
            mChannelTicks = mChannelTime;
            return;
        }
        // Charge-up particles and sounds
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        // Zeroing pitch and yaw gives the circle explosions a fixed level orientation, whatever
        // direction the caster is looking.
        l.setPitch(0);
        l.setYaw(0);

        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5,
                0, 0, 0, 0, 0,
                65, 1.5f, false,
                ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5,
                0, 0, 0, 0, 0,
                50, 0.4f, false,
                ParticleEffect.SMOKE_NORMAL);

        World world = l.getWorld();
        world.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.15f);
        world.playSound(l, Sound.ENTITY_GUARDIAN_ATTACK, 1.5f, 1.4f);
        world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 0.85f);

        // Circle prior to cast
        new BukkitRunnable() {
            double radius = 0;
            // A fixed copy of the start location, so the ring stays centered where the cast began
            // while the task runs.
            final Location loc = l.clone();

            @Override
            public void run() {
                // Particle circle expanding
                radius += 0.33;
                // One dust particle every 8 degrees gives 45 points per ring, and the color
                // transition fraction is radius / 3.5.
                for (int degree = 0; degree < 360; degree+=8) {
                    double radian = Math.toRadians(degree);
                    Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                    Location l = loc.clone().add(vec);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (radius / 3.5)), 1.0f),  0, 0, 0, 1, 1, l, 40);
                }

                // Radius grows 0.33 per tick from 0, so it passes 4 on the thirteenth tick (12 ×
                // 0.33 = 3.96, 13 × 0.33 = 4.29). The ring is also drawn at that last radius
                // before the task cancels.
                if (radius >= 4) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    protected void onSuccessfulCast() {
        Location l = mEntity.getLocation();
        World world = l.getWorld();

        world.playSound(l, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 2.0f);
        world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 2.0f);

        new BukkitRunnable() {
            // t counts runs. Runs with t from 0 to 3 draw one slash each and fire mechanic 0. The
            // fifth run (t == 4) fires mechanic 1 and cancels, giving five damage passes over five
            // ticks.
            int t = 0;
            float soundPitch = 1.15f;
            float speed = 2f;
            @Override
            public void run() {
                // Read again every tick so the effects follow the caster at about chest height.
                // Pitch is flattened but yaw is left as the caster's facing.
                Location loc = mEntity.getLocation().add(0, 1.3, 0);
                World world = loc.getWorld();
                loc.setPitch(0);

                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), 0.5), 1.0f),  1.5f, 1f, 1.5f, 1.0f, 45, l, 40);
                // speed and soundPitch rise on every run, the final one included. Speed is 2.1,
                // 2.2, 2.3 and 2.4 for the slashes and 2.5 for the finishing burst; pitch runs
                // 1.15, 1.30, 1.45, 1.60 and 1.75.
                speed += 0.1f;

                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, soundPitch);
                world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1f);
                soundPitch += 0.15f;

                // The check comes before any table lookup, so t never indexes past the tables.
                // cancel() only stops future runs, so the rest of this block still executes, and
                // the return skips the slash code.
                if (t >= YAWS.length) {
                    this.cancel();

                    // Paralyze
                    if (mCastMechanics.get(1).execute()) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.1f);
                    }

                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.75f);

                    // Two particle discs expanding quickly
                    Utils.drawCleaveArc(mPlugin, loc, 3, 12, 0, 360, false, 5, 90, 0, 0.225, 50, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + (0.1f * rings)),  0, 0, 0, 1.0f, 1, l, 40);
                    });
                    // Same arc as the one above but tilted -12 instead of +12, so the two full
                    // 360-degree discs cross.
                    Utils.drawCleaveArc(mPlugin, loc, 3, -12, 0, 360, false, 5, 90, 0, 0.225, 50, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + (0.1f * rings)),  0, 0, 0, 1.0f, 1, l, 40);
                    });

                    // More particles
                    Utils.drawParticleCircleExplosion(mEntity, loc, 12, 0.5,
                            0, 0, 0, -0.18, 0.5,
                            30, speed, false,
                            ParticleEffect.CRIT_MAGIC);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 12, 0.5,
                            0, 0, 0, -0.18, 0.5,
                            40, speed + 1.5f, false,
                            ParticleEffect.ELECTRIC_SPARK);
                    return;
                }

                // This slash's yaw and pitch are shared by the arc and both bursts; the arc gets
                // the pitch negated while the bursts get it as is.
                float yaw = YAWS[t];
                float pitch = PITCHES[t];

                // A partial 15 to 165 degree sweep, unlike the full discs of the finish, with
                // isHandMirrored() passed as the mirror flag.
                Utils.drawCleaveArc(mPlugin, loc, 3, ANGLES[t], 15, 165, isHandMirrored(), 5, yaw, -pitch, 0.225, 50, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + (0.1f * rings)),  0, 0, 0, 1.0f, 1, l, 40);
                });

                Utils.drawParticleCircleExplosion(mEntity, loc, ANGLES[t], 0.5,
                        yaw, pitch, 0, -0.18, 0,
                        30, speed, false,
                        ParticleEffect.CRIT_MAGIC);
                Utils.drawParticleCircleExplosion(mEntity, loc, ANGLES[t], 0.5,
                        yaw, pitch, 0, -0.18, 0,
                        40, speed + 1.5f, false,
                        ParticleEffect.ELECTRIC_SPARK);

                // Slashes that damage
                if (mCastMechanics.get(0).execute()) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.1f);
                }

                // Incremented last so this run used the current index, and the next run either
                // draws the next slash or reaches the finishing branch.
                t++;
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
