/*
 * Throws a spinning copy of the caster's main-hand item as a projectile and turns its impact into
 * a delayed lightning strike. A hit on an entity calls lightning on that entity directly. Landing
 * on a block draws an expanding ring and runs the second cast mechanic there, which strikes the
 * closest damageable entity within RADIUS. Both paths go through lightning, which plays the
 * sky-to-ground effects and, ten ticks later, runs the first cast mechanic to deal
 * Lightning-element damage. Both mechanics are looked up by index in mCastMechanics, so the order
 * they are added in the constructor matters.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Conduction extends Skill {
    /**
     * Half-size of the search box used after landing, and the radius at which the landing ring
     * stops growing.
     */
    private static final double RADIUS = 4;

    public Conduction(Core plugin) {
        super(plugin);
        mId = "Conduction";
        mName = "Conduction";
        mShortName = "COND";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;
        mMana = 7;
        mDescription = "Throws a spinning Dagger infused with conductive energy. On impact with an enemy, calls downs lightning on them, dealing %d%% Physical Lightning Damage. "
                + "If the Dagger hits the ground, Conduction will target the nearest enemy within 4 blocks.";

        // Index 0, read by the damage mechanic through getSkillMultiplier.
        mSkillMultipliers.add(new SkillMultiplier("Conduction Damage", 0.90, 1));

        // Mechanic 0 is the damage step that lightning runs after its delay. It returns false and
        // deals nothing when the mechanic target is not a living entity.
        mCastMechanics.add((SkillMechanicCast) () -> {
            if (getMechanicTarget() instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                return true;
            }
            return false;
        });

        // Mechanic 1 runs at the landing point. It scans a cube of half-size RADIUS for entities
        // the caster may damage and strikes the closest one. If none is found, nothing happens.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();
            boolean hit = false;

            LivingEntity nearest = null;
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS, entity -> Utils.canBeDamaged(mEntity, entity))) {
                // Keeps the current pick unless this entity is strictly closer, so on a tie the
                // one returned first by the world query wins. Distance is straight-line, so a box
                // corner can be about 6.9 blocks away (sqrt(3 × 4²)).
                if (nearest != null && !(e.getLocation().distance(loc) < nearest.getLocation().distance(loc))) continue;
                nearest = (LivingEntity) e;
            }

            if (nearest != null) {
                lightning(nearest);
            }

            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        ItemStack mainhand = mEntity.getEquipment().getItemInMainHand();
        // Works on a copy so the model-data change below never touches the item the caster holds.
        ItemStack dagger = mainhand.clone();
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();
        double range = mParameters.getAttackRange();

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 1.5f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1f, 0.9f);

        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1f, 2f);
        // Swing arc sized by the caster's attack range, with mirroring taken from
        // isHandMirrored().
        Utils.drawHalfArc(mPlugin, loc, range, -110, 30, 180, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95,255), rings / 3d), (float) (0.725 + 0.1 * (rings / 3d))), 0, 0, 0, 1, 1, l, 40);
        });

        // single dagger
        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
        // Limits impacts to entities the caster may damage, the same test the landing search uses.
        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
        projectile.setRange(6);
        // A landing plays impact effects, draws a ring and hands the landing location to mechanic
        // 1.
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1f, 1.5f);
            world.playSound(l, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1f, 1);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0,0,0,0.175f, 10, l, 40);

            // The ring grows 0.66 per tick (two 0.33 steps). After six ticks it reaches 3.96, so
            // the seventh tick ends at about 4.62, the first value at or past RADIUS, and cancels.
            new BukkitRunnable() {
                double radius = 0;
                final Location loc = l.clone();
                @Override
                public void run() {
                    for (int i = 0; i < 2; i++) {
                        radius += 0.33;
                        // 45 points per ring, one every 8 degrees.
                        for (int degree = 0; degree < 360; degree += 8) {
                            double radian = Math.toRadians(degree);
                            Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                            Location l = loc.clone().add(vec);

                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95,255), (float) (radius / 3.5)), 1f), 0, 0, 0, 1, 1, l, 40);
                        }
                    }
                    if (radius >= RADIUS) {
                        cancel();
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);

            // Runs on the landing tick itself, not after the ring finishes.
            executeMechanicWithLocation(mCastMechanics.get(1), l);
        });
        // A direct hit skips the nearest-enemy search and strikes the hit entity, though the
        // damage still waits for lightning's delay.
        projectile.onHit((e, l) -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.3f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);
            lightning((LivingEntity) e);

        });
        projectile.setRotationSpin(75);
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // Steps the passed location back a third of a block along the flight direction
                // three times, leaving a trail about one block long behind the dagger.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(175, 95,255), 1), 0, 0, 0, 1, 1, l, 40);
            }
        });
        // Launched from 1.25 blocks above the caster's feet along their facing, at 2.5 times the
        // direction vector.
        projectile.shoot(loc, loc.getDirection().multiply(2.5));
    }

    /**
     * Plays the strike on e. It draws a ring 20 blocks above the target, two jagged strands down
     * to it and a ring at its feet, then applies damage after 10 ticks.
     */
    private void lightning(LivingEntity e) {
        Location loc = e.getLocation();
        World world = loc.getWorld();

        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.5f, 2f);
        Utils.drawParticleCircleExplosion(mEntity, loc.clone().add(0, 20, 0), 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2.5f, true, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, loc.clone().add(0, 20, 0), 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2f, true, ParticleEffect.CRIT_MAGIC);

        // Three 0.25 steps per tick reach radius 3 on the fourth tick. The early return then skips
        // the remaining steps of that tick.
        new BukkitRunnable() {
            double radius = 0;
            final Location loc = e.getLocation().add(0, 20, 0);
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    radius += 0.25;
                    for (int degree = 0; degree < 360; degree += 8) {
                        double radian = Math.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                        Location l = loc.clone().add(vec);

                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95,255), (float) (radius / 3)), 1f), 0, 0, 0, 1, 1, l, 40);
                    }

                    if (radius >= 3) {
                        cancel();
                        return;
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // Two strands, with horizontal jitter widths 1 and 2.
        for (int i = 1; i < 3; i++) {
            createLightningStrand(loc, i);
        }

        // Same ring at ground level, centred on the feet location captured when lightning was
        // called.
        new BukkitRunnable() {
            double radius = 0;

            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    radius += 0.25;
                    for (int degree = 0; degree < 360; degree += 8) {
                        double radian = Math.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                        Location l = loc.clone().add(vec);

                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95,255), (float) (radius / 3)), 1f), 0, 0, 0, 1, 1, l, 40);
                    }

                    if (radius >= 3) {
                        cancel();
                        return;
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The damage goes to the entity wherever it now is. The burst and sounds use the earlier
        // location, so a target that moved sees them where it stood.
        new BukkitRunnable() {
            @Override
            public void run() {
                executeMechanicWithTarget(mCastMechanics.get(0), e);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 60, loc, 40);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0f, 0.0f, 0.0f, 0.19f, 80, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.175f, 60, loc, 40);

                world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.25f, 2f);
                world.playSound(loc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.25f, 1.5f);
                world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1f);
            }
        }.runTaskLater(mPlugin, 10);
    }

    /**
     * Draws one bolt from 20 blocks above loc, two steps per tick over ten ticks. For step t the
     * aim point is 20 - t blocks above loc, offset on x and z by width times a value in (-1, 1),
     * the difference of two Math.random() calls. l then takes five increments of 0.2 times the
     * Utils.getDirectionTo result, leaving dust at each, and the task cancels at t = 20, when the
     * aim point reaches loc's height.
     */
    private void createLightningStrand(Location loc, double width) {
        Location l = loc.clone().add(0, 20, 0);

        new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    t++;
                    double x = Math.random() - Math.random();
                    double z = Math.random() - Math.random();
                    Vector inc = Utils.getDirectionTo(loc.clone().add(x * width, 20 - t, z * width), l, false).multiply(0.2);

                    for (int j = 0; j < 5; j++) {
                        l.add(inc);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95,255), (float) (0.5 + Math.random() * 0.5)), 1f), 0.075f, 0.075f, 0.075f, 1, 6, l, 40);
                    }
                }
                if (t >= 20) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
