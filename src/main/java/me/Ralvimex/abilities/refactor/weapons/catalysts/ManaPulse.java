/*
 * Implements a targeted area skill. When a cast begins, a ray trace from the caster's eyes sets
 * mTargetLoc, and each channel tick draws rotating particle strands around that point. A completed
 * cast plays a swirl effect, deals a one-off blast of damage, and then starts a repeating task
 * that pulses damage at the same point. The three lambdas in mCastMechanics are run by index from
 * the hook methods (0 finds the target, 1 is the blast, 2 is the pulse), so their registration
 * order matters. Every later step reads the shared mTargetLoc, so onBeginCast must have run before
 * onTickCast or onSuccessfulCast.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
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
     * Half-width of the cubic search box used by both damage mechanics, so corners are included.
     * It is also the radius of the channel strands and of the innermost pool ring.
     */
    private static final double RADIUS = 6.0;
    
    /**
     * Set by cast mechanic 0 and read by every later hook. The pool task in onSuccessfulCast reads
     * this field on each tick rather than holding its own copy.
     */
    private Location mTargetLoc;
    
    /**
     * Angle of the channel strands in degrees. It is reset in onBeginCast and raised by 10 on each
     * channel tick.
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
        mDescription = "Create a blast of violent mana at the targeted location, dealing %d%% Magical Damage to all nearby enemies and " +
                "creating a pool of mana that lingers for 5 seconds. The pool periodically pulses, dealing %d%% Magic Damage every " +
                "0.5 seconds to all enemies within.";
        // Order matters: the blast mechanic reads entry 0 and the pulse mechanic reads entry 1.
        mSkillMultipliers.add(new SkillMultiplier("Blast Damage", 0.5, 2, true)
        .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
        mSkillMultipliers.add(new SkillMultiplier("Mana Pulse Damage", 0.4, 2, 10, true)
        .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        // Locate the target location
        mCastMechanics.add(() -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();

            // The ray ignores fluids and passable blocks and widens entity checks by 0.4. Only
            // entities the caster can damage are eligible as the hit entity. The result is null
            // when nothing is met within attack range.
            RayTraceResult result = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4, (e) -> Utils.canBeDamaged(mEntity, e));
            if (result != null) {
                Entity entity = result.getHitEntity();
                // An entity hit takes precedence, so the target snaps to that entity's location;
                // otherwise the block hit point is used. Each case is lifted by 0.1.
                if (entity != null) {
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                } else {
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
                }
            } else {
                // With no hit, the target is the point at full attack range along the view.
                // getEyeLocation and getDirection return new objects, so mutating loc and dir here
                // changes nothing else.
                mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1, 0);
            }

            return true;
        });

        // Blast
        mCastMechanics.add(() -> {
            Location loc = mTargetLoc;
            // getNearbyEntities takes half-extents, so this searches a 12-block cube centred on
            // the target rather than a sphere. The cast below relies on Utils.canBeDamaged
            // admitting only living entities.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(
                            new DamageParameters(le)
                                    .attackParameters(mParameters)
                                    .skill(this)
                                    .damageType(DamageType.MAGICAL)
                                    .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                    );
                }
            }

            return true;
        });

        // Mana Pulse
        mCastMechanics.add(() -> {
            Location loc = mTargetLoc;
            // Uses the same box and filter as the blast but the second multiplier. The pool task
            // runs this repeatedly, so each pulse hits every enemy still in range again.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(
                            new DamageParameters(le)
                                    .attackParameters(mParameters)
                                    .skill(this)
                                    .damageType(DamageType.MAGICAL)
                                    .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1)))
                    );
                }
            }

            return true;
        });
    }

    @Override
    protected void onBeginCast() {
        // Cleared before mechanic 0 runs. Mechanic 0 assigns the field on each of its three
        // branches, so it is set again before getWorld is called below.
        mTargetLoc = null;
        mRotation = 0;

        // Find the target location
        mCastMechanics.get(0).execute();

        World world = mTargetLoc.getWorld();

        // Sounds and particles
        world.playSound(mTargetLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.75f);
        world.playSound(mTargetLoc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, 0.75f);
        world.playSound(mTargetLoc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 0.75f);

        // Cloned so that yaw and pitch can be zeroed for the circle effects without altering
        // mTargetLoc, which the damage mechanics and later particles still use.
        Location l = mTargetLoc.clone();
        l.setYaw(0);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0.1, 0, 0, 100, 4.25f, true,
                ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0, 0, 0, 100, 0.35f, true,
                ParticleEffect.SOUL_FIRE_FLAME);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0, 0, 0, 55, 0.4f, true,
                ParticleEffect.SMOKE_NORMAL);
    }

    @Override
    protected void onTickCast(int ticks) {
        // At 10 degrees per tick the strands complete a full turn every 36 ticks. For example, on
        // the first tick mRotation is 10 and the three strands sit at 10, 130 and 250 degrees.
        mRotation += 10;

        for (int strand = 0; strand < 3; strand++) {
            double radian = Math.toRadians(mRotation + strand * 120);
            Vector vec = new Vector(FastMath.cos(radian) * RADIUS, 0, FastMath.sin(radian) * RADIUS);
            Location l = mTargetLoc.clone().add(vec);
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.8f), 0, 0, 0, 1, 1, l, 40);
        }
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 10, mTargetLoc, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.15f, 2, mTargetLoc, 40);

        Location l = mTargetLoc.clone();
        // Here the yaw is mRotation instead of zero, so each tick passes a different orientation
        // to drawParticleCircleExplosion.
        l.setYaw((float) mRotation);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0.1, 0, 0, 3, 5.0f, true,
                ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0, 0, 0, 3, 0.4f, true,
                ParticleEffect.SOUL_FIRE_FLAME);
    }

    @Override
    protected void onSuccessfulCast() {
        // This call is visual only: it plays effects and starts the swirl task. Damage comes from
        // the blast below and from the pool task.
        confluence(mTargetLoc);

        // Blast
        mCastMechanics.get(1).execute();
        World world = mTargetLoc.getWorld();

        // Sounds and particles
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
        world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
        world.playSound(mTargetLoc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.15f);
        world.playSound(mTargetLoc, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE_FAR, 1.25f, 0.85f);
        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0.0f, 1, mTargetLoc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 70, mTargetLoc, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.225f, 150, mTargetLoc, 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.75f, 150, mTargetLoc, 40);

        // The pool task runs every tick. Because t is tested after being incremented, the task
        // runs 101 times (t = 0 to 100) and pulses 11 times. At 20 ticks per second, that is one
        // pulse every 0.5 seconds.
        new BukkitRunnable() {
            int t = 0;
            final double radius = 7;
            double rotation = 0;

            @Override
            public void run() {
                // Two sub-steps of 3 degrees turn the ring 6 degrees per tick, which is a full
                // turn every 60 ticks.
                for (int k = 0; k < 2; k++) {
                    rotation += 3;

                    // Six spokes 60 degrees apart, each with three points. For j = 0, 1 and 2 the
                    // radii are 6, 6.5 and 7, the heights are 1, 0.75 and 0.5, and the colour
                    // transition values are 2/3, 1/3 and 0.
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 3; j++) {
                            double r = RADIUS + j * 0.5;
                            double radian = FastMath.toRadians(i * 60 + rotation);
                            Location l = mTargetLoc.clone();
                            l.add(FastMath.cos(radian) * r, 1 - j * 0.25f, FastMath.sin(radian) * r);
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - (j + 1) / 3.0), 1.4f), 0, 0, 0, 1, 1, l, 40);
                        }
                    }
                }

                ParticleEffect.CRIT_MAGIC.display(mEntity, 2.75f, 0.1f, 2.75f, 0.1f, 20, mTargetLoc, 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                        new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Math.random()), 1.15f), 2.75f, 0.3f, 2.75f, 1, 30, mTargetLoc.clone().add(0, 0.3, 0), 40);

                // t % 10 is also true when t = 0, so the first pulse lands on the same tick as the
                // blast.
                if (t % 10 == 0) {
                    mCastMechanics.get(2).execute();

                    Location l = mTargetLoc.clone();
                    l.setYaw(0);
                    l.setPitch(0);

                    Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, .15, 0, 0, 120, 5.5f, true,
                            ParticleEffect.CRIT_MAGIC);
                    Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0, 0, 0, 100, 0.6f, true,
                            ParticleEffect.SOUL_FIRE_FLAME);

                    world.playSound(mTargetLoc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, (float) (0.9f + Math.random() * 0.5));
                }

                t++;
                if (t > 100) {
                    this.cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Draws an outward swirl of three arcs around loc. The task it starts only reads loc and
     * changes no skill state, so it has no effect on damage.
     */
    private void confluence(Location loc) {
        World world = loc.getWorld();

        // Sounds and particles
        world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.25f);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 65, loc, 40);

        Location l = loc.clone();
        l.setYaw(0);
        l.setPitch(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0, 0, 0.15, 0, 0, 100, 3f, true,
                ParticleEffect.CRIT_MAGIC);

        new BukkitRunnable() {

            final int slices = 3;
            final double anglePerSlice = 60.0;
            double radius = 0;
            double rotation = 0;
            double cos = 0;
            double swirlRotation = 0;

            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    // progress rises from 0 to about 1 as radius approaches 13. It drives both the
                    // colour transition and the dust size, which grows from 1.2 to about 1.7.
                    double progress = radius / 13.0;

                    for (int slice = 0; slice < slices; slice++) {
                        // Each arc runs from rotation to rotation + 72 in steps of 4, which gives
                        // 19 points per slice.
                        for (double degree = rotation; degree < rotation + anglePerSlice + 16; degree += 4) {
                            double radian = Math.toRadians(degree + swirlRotation);
                            Vector vec = new Vector(FastMath.cos(radian) * radius,
                                    5 * Math.sin(cos), FastMath.sin(radian) * radius);
                            Location l = loc.clone().add(vec);

                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, progress), 1.2f + 0.5f * (float) progress), 0, 0, 0, 1, 1, l, 40);
                        }

                        // Three slices of 120 degrees add 360 per step, so the arcs return to the
                        // same base angle. Only swirlRotation turns them, by 5 degrees per step.
                        rotation += 120;
                    }

                    swirlRotation += 5;
                    // The step equals 7/26, so radius passes 13 after 49 steps. The check only
                    // runs after each pair of steps, so the task stops on its 25th run at 50
                    // steps, with radius about 13.46.
                    radius += 0.2692307692307692;
                    // cos advances by PI/52 per step, so the height 5 * sin(cos) peaks at 5 blocks
                    // at step 26 and has fallen to about 0.6 by step 50.
                    cos += Math.PI / 52.0;
                }

                if (radius >= 13.0) {
                    this.cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

}
