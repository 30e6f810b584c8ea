/*
 * Fires a vanilla arrow along the caster's facing and hands it to a SpecializedProjectile, which
 * carries a custom particle trail and a callback. The callback plays sounds, starts two per-tick
 * spiral animations and a one-off particle burst, and then runs the single cast mechanic at the
 * arrow's position. The mechanic damages and knocks back every entity in a box around that point
 * that passes Utils.canBeDamaged. The direction captured at cast time is shared with the callback,
 * so the burst is oriented by the caster's facing at launch, not at the moment the callback runs.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class WindburstArrow extends Skill {

    /**
     * RADIUS is the half-extent of the getNearbyEntities box, so hits cover a 9x9x9 box rather
     * than a sphere. Both animations also stop once their radius reaches RADIUS + 1 = 5.5.
     */
    private static final double RADIUS = 4.5;

    public WindburstArrow(Core plugin) {
        super(plugin);

        mId = "Windburst Arrow";
        mName = "Windburst Arrow";
        mShortName = "WbAr";
        mCooldown = 200;
        mWeaponType = WeaponType.BOW;
        mMana = 10;
        mLevel = 8;
        mDescription = "Fire a arrow that bursts with a powerful gust of wind on impact, dealing %d%% Physical Damage to all nearby enemies and knocking them back.";

        // This is the only multiplier, and the cast mechanic reads it as index 0.
        mSkillMultipliers.add(new SkillMultiplier("Windburst Damage", 0.7, 2));

        // The mechanic takes its centre from getMechanicLocation, so it has to be run through
        // executeMechanicWithLocation, as the projectile callback does.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();

            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    // Damage scales with multiplyBasePotency, which is given the current skill
                    // potency and mCooldown.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                    // The burst point is passed as the knockback origin, with 0.4 and 0.3 as the
                    // two strength arguments.
                    Utils.KnockAway(loc, le, 0.4f, 0.3f);
                }
            }
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // This vector is captured by the callback below and later used to set the burst's yaw.
        final Vector dir = mEntity.getLocation().getDirection().normalize();
        // Since dir is normalized, the arrow spawns exactly one block ahead of the eyes, clear of
        // the caster's own hitbox.
        final Location loc = mEntity.getEyeLocation().add(dir);

        // Player effects
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40.0);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.25f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 1.2f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.0f, 1.75f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.0f, 1.5f);

        // A vanilla arrow is spawned as the projectile
        Arrow arrow = (Arrow) loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        // getDirection is unit length, so the arrow starts at 2 blocks per tick along the look
        // direction.
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

        // The specialized projectile manages the trail of the projectile
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
            @Override
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                Utils.drawParticleCircleExplosion(WindburstArrow.this.mEntity, loc, 0.0, 0.25, 90d, 2d, 5, 0.5f, true, ParticleEffect.WHITE_ASH);
                ParticleEffect.WHITE_ASH.display(WindburstArrow.this.mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 5, loc, 40.0);
            }
        });

        sProj.setFunctions(new CodeSnip() {

            @Override
            public void run() {
                // The arrow's current position becomes the burst centre. Its pitch is flattened so
                // only the cast-time yaw is left for the second animation to rotate by.
                Location loc = arrow.getLocation();
                loc.setDirection(dir);
                loc.setPitch(0f);
                World world = mEntity.getWorld();
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 1.5f);
                world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 1.0f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.25f, 1.15f);

                double radiusTicks = 11;

                // Horizontal spiral, drawn each tick with 5 angle steps (d = degrees ..
                // degrees+20), 3 strands 120° apart and 5 rings per strand. Radius grows 0.1 per
                // step, so 0.5 per tick: 0.5, 1.0, 1.5 … until it reaches 5.5 after about ten
                // ticks.
                new BukkitRunnable() {

                    double radius = 0.5;
                    double degrees = 0;
                    double pi = 0;
                    final double radiusInc = 0.011423973285781066;
                    double y = 0;

                    @Override
                    public void run() {
                        for (double d = degrees; d < degrees + 25; d += 5) {
                            for (int strand = 0; strand < 3; strand++) {
                                double radian1 = FastMath.toRadians(d + (120 * strand));
                                for (int ring = 0; ring < 5; ring++) {
                                    // Each ring sits ring*0.3 outside the base radius, scaled by
                                    // cos(pi), so the ring spread swells and shrinks as pi
                                    // advances. It also rises ring*0.15 above a slowly climbing y.
                                    Vector vec = new Vector(FastMath.cos(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3))), y + (ring * 0.15), FastMath.sin(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3))));
                                    Location l = loc.clone().add(vec);
                                    int rings = ring + 1;
                                    // The transition fraction rings/5 runs 0.2, 0.4 … 1.0 from
                                    // inner to outer ring, and the particle size runs 1.3 up to
                                    // 1.7.
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(150, 255, 178), rings / 5.0), 1.2f + (0.10f * rings)), 0, 0, 0, 1, 1, l, 40.0);
                                    // Only the two outer rings (rings 4 and 5) get extra ash and
                                    // magic crit particles.
                                    if (rings >= 4) {
                                        ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 1, l, 40.0);
                                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40.0);
                                    }
                                }
                            }
                            // These per-step increments carry over between ticks because the
                            // fields persist in the runnable.
                            pi += 0.05711986642890533;
                            y += 0.06 / 11d;
                            radius += 0.1;
                        }

                        // The next tick resumes 25° further on, so the strands keep turning.
                        degrees += 25;

                        if (radius >= RADIUS + 1)
                            this.cancel();
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                // Second animation: the same flat spiral is stood upright by a 90° Z rotation,
                // then turned to the burst yaw ±45°. This gives two crossed vertical rings with no
                // vertical climb, sized 1.35 to 1.95.
                new BukkitRunnable() {

                    double radius = 0.5;
                    double degrees = 0;
                    double pi = 0;
                    final double radiusInc = 0.011423973285781066;
                    int[] angles = {-45, 45};

                    @Override
                    public void run() {

                        for (double d = degrees; d < degrees + 25; d += 5) {
                            for (int angle : angles) {
                                for (int strand = 0; strand < 3; strand++) {
                                    double radian1 = FastMath.toRadians(d + (120 * strand));
                                    for (int ring = 0; ring < 5; ring++) {
                                        Vector vec = new Vector(FastMath.cos(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3))), 0, FastMath.sin(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3))));
                                        vec = VectorUtils.rotateZAxis(vec, 90);
                                        // loc.getYaw comes from the cast-time dir set above, so
                                        // both rings face the caster's launch heading.
                                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + angle);
                                        Location l = loc.clone().add(vec);
                                        int rings = ring + 1;
                                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 255, 255), Color.fromRGB(150, 255, 178), rings / 5.0), 1.2f + (0.15f * rings)), 0, 0, 0, 1, 1, l, 40.0);
                                        if (rings >= 4) {
                                            ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40.0);
                                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.325f, 1, l, 40.0);
                                        }
                                    }
                                }
                            }
                            pi += 0.05711986642890533;
                            radius += 0.1;
                        }

                        degrees += 25;

                        // This shares the first animation's stop rule and per-step growth, so both
                        // animations end together.
                        if (radius >= RADIUS + 1)
                            this.cancel();
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                // One-off burst effects play at the centre on the same tick the animations start.
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 75, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 35, loc, 40.0);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 1.15f, 100, loc, 40.0);
                ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.3f, 15, loc, 40.0);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40.0);

                // Damage is applied last, at the same arrow location the visuals used.
                executeMechanicWithLocation(mCastMechanics.get(0), loc);
            }
        });
    }
}
