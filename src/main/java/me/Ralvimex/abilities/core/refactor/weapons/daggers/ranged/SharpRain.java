/*
 * Does the same blink, ground ring and three-volley damage sequence as SharpBlitz, but its thrown
 * daggers also get an entity filter and a hit handler. The constructor stores one damage mechanic.
 * onSuccessfulCast teleports the caster upward and then, after 8 ticks, measures a ground point
 * below. Two per-tick tasks then start there: one draws an expanding ring, the other throws seven
 * daggers per tick for three ticks and runs the mechanic at the ground point. The daggers' hit
 * handler only plays sounds and particles, so damage comes from the mechanic each tick.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

// Shoot lightning ranged attack
public class SharpRain extends Skill {
    /**
     * Half-extent of the damage box on each axis; also sets the ring limit of 4.5 blocks and the
     * dagger range of 8 blocks.
     */
    private static final double RADIUS = 4.0;

    public SharpRain(Core plugin) {
        super(plugin);

        mId = "Sharp Blitz";
        mName = "Sharp Blitz";
        mShortName = "ShBl";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mLevel = 9;
        mDescription = "Blinks into the air, then throws down 3 volley of " +
                "Lightning Daggers, each dealing %d%% Physical Lightning Damage to " +
                "enemies within 4 blocks of you.";
        mSkillMultipliers.add(new SkillMultiplier("Sharp Blitz Damage", 0.80, 2.0, 3));
        // Registered at index 0, which the volley task uses; it reports whether anything was
        // damaged so the caller can decide on the hit sound.
        mCastMechanics.add(() -> {
            Location loc = getMechanicLocation();
            boolean hit = false;
            // The search area is a cube 8 blocks wide centred on the mechanic location, so corner
            // targets up to about 6.9 blocks away still count.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Safe only while canBeDamaged admits nothing but LivingEntity instances.
                    LivingEntity le = (LivingEntity)e;
                    // Each run damages every valid target once with the first multiplier; three
                    // runs per cast mean up to three hits per enemy.
                    mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .skill(this)
                        .element(AbilityElement.LIGHTNING)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    hit = true;
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        ItemStack item = mEntity.getEquipment().getItemInMainHand();
        // The top of the bounding box is the start point, so the 3-block search begins above the
        // head.
        Location loc = mEntity.getLocation().add(0, mEntity.getBoundingBox().getHeight(), 0);
        World world = loc.getWorld();
        RayTraceResult result = loc.getWorld().rayTraceBlocks(loc, new Vector(0, 2.5, 0), 3, FluidCollisionMode.NEVER, true);
        Location to;
        if (result != null) {
            to = (result.getHitPosition().toLocation(loc.getWorld()));
        } else {
            // add mutates loc, making to the same object here, so the following subtract also
            // moves loc and the sounds played at it.
            to = (loc.add(0, 3, 0));
        }

        // Sets the caster 2 blocks below the traced point; with head height 65.8 and no ceiling
        // the target is 68.8 and the feet land at 66.8.
        to.subtract(0, 2, 0);
        mEntity.teleport(to);
        mEntity.setVelocity(new Vector(0, 0.75, 0));

        particleEffect(to);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.5f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 1.15f);

        // Runs 8 ticks later, after the blink and upward velocity have moved the caster.
        Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
            world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1.35f);

            // Magic circle indicating where projectiles will land, helps with visuals + determining skill radius
            RayTraceResult groundResults = loc.getWorld().rayTraceBlocks(mEntity.getLocation(), new Vector(0, -1, 0), 10, FluidCollisionMode.NEVER, true);
            // Ground point from a downward trace of up to 10 blocks from the caster's feet, with a
            // point 10 blocks below as fallback; it stays fixed for the ring and all three damage
            // runs.
            Location hitArea;
            if (groundResults != null) {
                hitArea = (groundResults.getHitPosition().toLocation(world));
            } else {
                hitArea = (mEntity.getLocation().subtract(0, 10, 0));
            }
            new BukkitRunnable() {
                // Two rings per tick, each 0.33 wider; the 14th ring (about 4.62) is the first at
                // or past 4.5, so drawing ends on tick 7.
                double radius = 0;
                final Location loc = hitArea.clone().add(0, 0.1, 0);
                @Override
                public void run() {
                    for (int i = 0; i < 2; i++) {
                        radius += 0.33;
                        for (int degree = 0; degree < 360; degree += 8) {
                            double radian = Math.toRadians(degree);
                            Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                            Location l = loc.clone().add(vec);
                            // Colour fraction is radius over 4.5, so the last ring passes 1
                            // slightly.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (radius/(RADIUS*1.125))), 1f), 0, 0, 0, 1, 1, l, 40);
                        }

                        if (radius >= RADIUS*1.125) {
                            this.cancel();
                            // Keeps the cancelled task from drawing the second ring of its final
                            // tick.
                            break;
                        }
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);

            Location finalHitArea = hitArea;
            new BukkitRunnable() {
                int t = 0;
                // Read with t before its increment, so the three ticks use each entry once.
                final int[] ANGLES = new int[] {45, 0, -45};
                final int[] CIRCLE_ANGLES = new int[] {30, 0, -30};
                float soundPitch = 1.1f;
                @Override
                public void run() {
                    for (int i = 0; i < 7; i++) {
                        // x and z each come from a difference of two random numbers in (-1, 1),
                        // biased toward 0, so most of the seven daggers head nearly straight down.
                        Vector dir = new Vector(Math.random() - Math.random(), -1, Math.random() - Math.random());
                        throwDagger(item, mEntity.getLocation().add(0, 1, 0), dir);
                    }
                    Location loc = mEntity.getLocation().add(0, 0.25, 0);
                    loc.setPitch(90);
                    Utils.drawCleaveArc(mPlugin, loc.clone(), 2.5, ANGLES[t], 0, 180, false, 5, 0, 0, 0.25, 60, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings/6.0), 0.75f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                    });
                    loc.setPitch(CIRCLE_ANGLES[t]);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2, true, ParticleEffect.CRIT_MAGIC);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
                    world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1f);
                    // Successive volleys use pitch 1.1, 1.25 and 1.4.
                    soundPitch += 0.15f;
                    t++;
                    // The mechanic runs once per tick, at the fixed ground point, whatever the
                    // daggers hit.
                    if (executeMechanicWithLocation(mCastMechanics.get(0),finalHitArea)) {
                        world.playSound(finalHitArea, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
                    }
                    // Stops after three runs, keeping t within the array bounds.
                    if (t >= 3) {
                        this.cancel();
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);
        }, 8L);
    }

    /**
     * Works on a clone so only the thrown copy has its custom model data raised by 50000.
     */
    private void throwDagger(ItemStack dagger, Location loc, Vector dir) {
        World world = loc.getWorld();
        dagger = dagger.clone();
        dagger.editMeta(m -> {
            m.setCustomModelData(m.getCustomModelData() + 50000);
        });
        // The lambda uses canBeDamaged to choose which entities the projectile reacts to.
        AbilityProjectile projectile = new AbilityProjectile(dagger, (e) -> Utils.canBeDamaged(mEntity, (Entity) e));
        projectile.setRange(RADIUS*2);

        projectile.setOnLand((l) -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
            // The particle type follows the block the projectile landed on.
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(),(byte)0), 0, 0, 0, 0.175f, 10, l, 40);
        });
        // Only sound and particles on an entity hit; no damage call is made here.
        projectile.onHit((e, l) -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.3f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);
        });
        projectile.setFlat(true);
        // Velocity length is 2 after normalising, and the flight is capped at 8 blocks by the
        // range set above.
        projectile.shoot(loc, dir.normalize().clone().multiply(2));
    }

    /**
     * Effects at the blink destination, called once from onSuccessfulCast.
     */
    private void particleEffect(Location loc) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65f, 45, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, loc, 40);
        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.5), 1.15f), 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 1.2f);
    }
}
