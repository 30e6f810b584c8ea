/*
 * A catalyst skill that picks a target point when its channel begins and marks it with sound and
 * particles. It then draws a rotating ring there on each channel tick. On a successful cast it
 * plays a spiral burst and hits every damageable entity within a 6-block box once with the blast
 * multiplier. It then starts a one-tick timer that draws the pool and applies the pulse multiplier
 * to the same box every tenth run. The three cast mechanics are used by index: 0 finds the target,
 * 1 is the blast and 2 is the pulse. All of them read mTargetLoc, which mechanic 0 must set before
 * anything else uses it.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ManaPulse extends Skill {

    /**
     * Half-size of the damage boxes and radius of the channel ring; the boxes are cubes, so an
     * entity near a corner up to about 10.4 blocks away (6 times the square root of 3) can still
     * be hit.
     */
    private static final double RADIUS = 6;
    /**
     * Shared by the cast mechanics, the channel visuals and the pool timer; the timer reads this
     * field on every run rather than a copy, so reassigning it moves the running pool.
     */
    private Location mTargetLoc;

    /**
     * Angle in degrees of the channel ring, reset in onBeginCast and advanced 10 per channel tick.
     */
    private double mRotation;

    public ManaPulse(Core plugin) {
        super(plugin);
        mId = "Mana Pulse";
        mName = "Mana Pulse";
        mShortName = "MaPu";

        mCooldown = 200;
        mWeaponType = WeaponType.CATALYST;
        mMana = 10;
        mChannelTime = 25;
        mLevel = 9;
        mRole = SkillRole.MAGICAL;

        mDescription = "Create a blast of violent mana at the targeted location, dealing %d%% Magic Damage to all nearby enemies and creating a pool of mana that lingers for 5 seconds. The pool periodically pulses, dealing %d%% Magic Damage every 0.5 seconds to all enemies within.";

        mSkillMultipliers.add(new SkillMultiplier("Blast Damage", 0.5, 2.0, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
        mSkillMultipliers.add(new SkillMultiplier("Mana Pulse Damage", 0.4, 2.0, 10, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        // Mechanic 0 only chooses the target point; it deals no damage.
        mCastMechanics.add((SkillMechanicCast) () -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            // The ray starts at the eyes, ignores fluids and passable blocks, is 0.4 wide for
            // entity checks and only stops on entities that can be damaged. A null result means
            // nothing was hit within attack range.
            RayTraceResult result = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4, (e) -> Utils.canBeDamaged(mEntity, e));

            if (result != null) {
                Entity entity = result.getHitEntity();
                if (entity != null) {
                    // Entity locations are at the feet, so the point is raised 0.1 to sit just
                    // above the ground the entity stands on.
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                } else {
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
                }
            } else {
                // With no hit, the point is attack range along the look direction, even in
                // mid-air. The add calls change the fresh eye location and direction in place.
                mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1, 0);
            }
            return true;
        });

        // Mechanic 1 is the one-time blast, using the first multiplier.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mTargetLoc;

            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageType(DamageType.MAGICAL)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                }
            }

            return true;
        });

        // Mechanic 2 is one pulse of the pool, using the second multiplier; the timer in
        // onSuccessfulCast calls it repeatedly.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mTargetLoc;

            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageType(DamageType.MAGICAL)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));
                }
            }

            return true;
        });
    }

    @Override
    protected void onBeginCast() {
        // The target is cleared and rebuilt on every channel start, so a later cast never reuses
        // an older point.
        mTargetLoc = null;

        mRotation = 0;

        // Get the target location of the skill.
        mCastMechanics.get(0).execute();
        // Depends on mechanic 0 having run on the line above; it always assigns mTargetLoc, so the
        // field is non-null here.
        World world = mTargetLoc.getWorld();

        world.playSound(mTargetLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.75f);

        world.playSound(mTargetLoc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, 0.75f);
        world.playSound(mTargetLoc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 0.75f);

        // The target may carry the caster's yaw and pitch (from an entity or the eye location) or
        // none (from a block hit). Drawing from a clone with both zeroed gives the bursts a fixed
        // orientation and leaves mTargetLoc unchanged.
        Location l = mTargetLoc.clone();
        l.setYaw(0);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.1, 0f,
                0, 100, 4.25f, true, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0f,
                0, 100, 0.35f, true, ParticleEffect.SOUL_FIRE_FLAME);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0f,
                0, 55, 0.4f, true, ParticleEffect.SMOKE_NORMAL);
    }

    @Override
    protected void onTickCast(int ticks) {
        mRotation += 10;

        // Draw three points rotating around the edge of the pool.
        for (int strand = 0; strand < 3; strand++) {
            // Strands are 120 degrees apart: with mRotation at 10 they sit at 10, 130 and 250
            // degrees, and the ring completes a turn every 36 ticks.
            double radian = Math.toRadians(mRotation + strand * 120);
            Vector vec = new Vector(FastMath.cos(radian) * RADIUS, 0, FastMath.sin(radian) * RADIUS);
            Location l = mTargetLoc.clone().add(vec);

            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.8f), 0, 0, 0, 1f, 1, l, 40.0);
        }

        // Mark the center of the target location.
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 10, mTargetLoc, 40.0);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.15f, 2, mTargetLoc, 40.0);

        // Unlike onBeginCast, yaw follows mRotation here, so the small bursts turn along with the
        // strands.
        Location l = mTargetLoc.clone();
        l.setYaw((float) mRotation);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.1, 0f,
                0, 3, 5f, true, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0f,
                0, 3, 0.4f, true, ParticleEffect.SOUL_FIRE_FLAME);
    }

    @Override
    protected void onSuccessfulCast() {
        // The swirl is drawn first, then the blast damage lands on the same tick.
        confluence(mTargetLoc);

        mCastMechanics.get(1).execute();
        World world = mTargetLoc.getWorld();

        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);

        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
        world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);

        world.playSound(mTargetLoc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.15f);

        world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE_FAR, 1.25f, 0.85f);

        // Particle boom.
        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, mTargetLoc, 40.0);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 70, mTargetLoc, 40.0);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.225f, 150, mTargetLoc, 40.0);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.75f, 150, mTargetLoc, 40.0);

        // Runs every tick with t from 0 to 100 and cancels once t reaches 101. That gives 101
        // runs, about five seconds at twenty ticks a second, with pulses at t = 0, 10, ..., 100,
        // so 11 pulses in all.
        new BukkitRunnable() {
            int t = 0;
            final double radius = 7;
            double rotation = 0;

            @Override
            public void run() {
                // Two sub-steps per run, each turning the spokes 3 degrees, so the pattern
                // advances 6 degrees a tick.
                for (int k = 0; k < 2; k++) {
                    rotation += 3;
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 3; j++) {
                            // Six spokes at 60-degree steps, each with three points. The points
                            // step outward and downward (radius 6, 6.5, 7; height 1, 0.75, 0.5),
                            // and their colour argument falls from 2/3 to 1/3 to 0.
                            double r = 6 + j * 0.5;
                            double radian = FastMath.toRadians(i * 60 + rotation);
                            Location l = mTargetLoc.clone();
                            l.add(FastMath.cos(radian) * r, 1 - j * 0.25, FastMath.sin(radian) * r);
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1.0 - (j + 1) / 3.0), 1.4f),
                                    0, 0, 0, 1, 1, l, 40.0);
                        }
                    }
                }

                ParticleEffect.CRIT_MAGIC.display(mEntity, 2.75f, 0.1f, 2.75f, 0.1f, 20, mTargetLoc, 40.0);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                        new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Math.random()), 1.15f),
                        2.75f, 0.3f, 2.75f, 1, 30, mTargetLoc.clone().add(0, 0.3, 0), 40.0);

                // Damage is tied to t rather than to the sub-steps, so pulses come every 10 runs,
                // every half second at twenty ticks a second.
                if (t % 10 == 0) {
                    mCastMechanics.get(2).execute();
                    Location gl = mTargetLoc.clone();
                    gl.setYaw(0);
                    gl.setPitch(0);
                    Utils.drawParticleCircleExplosion(mEntity, gl, 0, 0.5, 0, 0, 0.15, 0f,
                            0, 120, 5.5f, true, ParticleEffect.CRIT_MAGIC);
                    Utils.drawParticleCircleExplosion(mEntity, gl, 0, 0.5, 0, 0, 0, 0f,
                            0, 100, 0.6f, true, ParticleEffect.SOUL_FIRE_FLAME);
                    world.playSound(mTargetLoc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, (float) (0.9f + Math.random() * 0.5));
                }

                t++;
                // The counter is bumped before the check, so the run with t at 100 still pulses
                // before the timer stops.
                if (t > 100) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Plays sounds and a burst at loc, then starts a one-tick timer that spins three arcs outward
     * from it. The arcs rise and fall as they go and have no effect on damage.
     */
    private void confluence(Location loc) {
        World world = loc.getWorld();
        world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.25f);

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40.0);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 65, loc, 40.0);

        Location l = loc.clone();
        l.setYaw(0);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.15, 0f,
                0, 100, 3f, true, ParticleEffect.CRIT_MAGIC);

        new BukkitRunnable() {
            final int slices = 3;
            final double anglePerSlice = 60;
            double radius = 0;
            double rotation = 0;
            double cos = 0;
            double swirlRotation = 0;

            public void run() {
                // Two growth steps per run; radius, height and swirl all advance per step.
                for (int i = 0; i < 2; i++) {
                    // Progress is computed once per step and goes from 0 toward 1 as the radius
                    // nears 13. It drives both the colour transition and the dust size, which goes
                    // from 1.2 to 1.7.
                    double progress = radius / 13.0;
                    for (int slice = 0; slice < slices; slice++) {
                        // Each arc covers 76 degrees in 4-degree steps, which gives 19 points from
                        // rotation to rotation + 72.
                        for (double degree = rotation; degree < rotation + anglePerSlice + 16; degree += 4) {
                            double radian = Math.toRadians(degree + swirlRotation);
                            // The height is 5·sin(cos): cos gains π/52 per step, so after 26 steps
                            // (13 runs, radius 7) it reaches π/2 and the arcs peak at 5 blocks up.
                            // After that they sink.
                            Vector vec = new Vector(FastMath.cos(radian) * radius, 5 * Math.sin(cos), FastMath.sin(radian) * radius);
                            Location l = loc.clone().add(vec);
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, progress), 1.2f + 0.5f * (float) progress),
                                    0, 0, 0, 1, 1, l, 40.0);
                        }
                        // Three slices of 120 degrees add up to a full turn per step, so the arcs
                        // return to the same base angles; only swirlRotation actually turns them.
                        rotation += 360. / slices;
                    }
                    swirlRotation += 5;
                    // Each step adds 7/26 of a block, so two steps per run reach 13 after 25 runs
                    // (radius about 13.46).
                    radius += (double) 7 / 26;
                    cos += (Math.PI / 2) / 26;
                }

                // Checked only after both steps of a run, so the last run may overshoot 13.
                if (radius >= 13) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }


}
