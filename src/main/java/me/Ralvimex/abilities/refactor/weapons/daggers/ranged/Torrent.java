/*
 * Defines a dagger skill that lifts the caster upward, then after a short delay marks the ground
 * below with an expanding ring and rains three volleys of thrown daggers, each volley damaging
 * everything around that ground point. onSuccessfulCast does the upward teleport and schedules the
 * rest 8 ticks later. The delayed task finds the ground by ray tracing down, then starts one task
 * for the ring and one for the volleys. The single cast mechanic reads its center from
 * getMechanicLocation, so it runs through executeMechanicWithLocation with the ground point, while
 * throwDagger's projectiles only play landing effects.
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

public class Torrent extends Skill {

    private static final double RADIUS = 4.0;

    public Torrent(Core plugin) {
        super(plugin);
        mId = "Torrent";
        mName = "Torrent";
        mShortName = "TORR";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mLevel = 9;

        mDescription = "Blinks into the air, then throws down 3 volley of Lightning Daggers, " +
                "each dealing %d%% Physical Lightning Damage to enemies within " + (int) RADIUS + " blocks of you.";

        // Shared by all three volleys through mSkillMultipliers.get(0).
        mSkillMultipliers.add(new SkillMultiplier("Torrent Damage", 0.75, 2.0, 3));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Lightning hit on center
            Location loc = getMechanicLocation();

            boolean hit = false;
            // Centered on the location passed through executeMechanicWithLocation rather than on
            // the caster, so damage lands where the downward ray trace hit; the box reaches RADIUS
            // on each axis.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    hit = true;
                }
            }

            // True when any entity was damaged; the volley task plays a hit sound on true.
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // The held item is read once here and reused for every dagger thrown later, so switching
        // items during the delay does not change the thrown model.
        ItemStack item = mEntity.getEquipment().getItemInMainHand();
        // Starts at the top of the caster's bounding box, so the upward ray trace checks only the
        // space above the head.
        Location loc = mEntity.getLocation().add(0, mEntity.getBoundingBox().getHeight(), 0);
        World world = loc.getWorld();
        // The ray reaches at most 3 blocks up and ignores fluids and passable blocks; the
        // direction's length does not change the distance.
        RayTraceResult result = loc.getWorld().rayTraceBlocks(loc, new Vector(0, 2.5, 0), 3, FluidCollisionMode.NEVER, true);

        Location to;
        if (result != null) {
            to = result.getHitPosition().toLocation(loc.getWorld());
        } else {
            // Location.add changes loc in place, so in this branch to and loc are the same object.
            // The subtract below then moves loc too, and the sounds later play from that shifted
            // point.
            to = loc.add(0, 3, 0);
        }

        // Dropping 2 from a ceiling hit keeps the caster below the block found. With no block, the
        // feet land 1 block above the old head height.
        to.subtract(0, 2, 0);
        mEntity.teleport(to, true);
        mEntity.setVelocity(new Vector(0, 0.75, 0));
        // Cast particle effects and sound
        particleEffect(to);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.5f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 1.15f);

        // Run below code after a bit
        // Throw multiple daggers at the ground from the sky in a few groups
        Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
            // Runs 8 ticks after the blink and reads the caster's position again, so the ground
            // point is found from wherever they are now.
            world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1.35f);
            // Raycast to the ground
            RayTraceResult groundResults = loc.getWorld().rayTraceBlocks(mEntity.getLocation(), new Vector(0, -1, 0), 10, FluidCollisionMode.NEVER, true);
            Location hitArea;
            // The downward ray reaches up to 10 blocks; with no block in range, the target falls
            // back to 10 blocks below the caster.
            if (groundResults != null) {
                hitArea = groundResults.getHitPosition().toLocation(world);
            } else {
                hitArea = mEntity.getLocation().subtract(0, 10, 0);
            }
            // "Spark" at hitArea prior to impact
            new BukkitRunnable() {
                double radius = 0;
                final Location loc = hitArea.clone().add(0, 0.15, 0);

                @Override
                public void run() {
                    // Two ring steps per tick, each 0.33 wider. Radius passes 4.5 on the
                    // fourteenth step (13 × 0.33 = 4.29, 14 × 0.33 = 4.62), so the ring finishes
                    // after 7 ticks, and the return stops the second step once cancelled.
                    for (int i = 0; i < 2; i++) {
                        radius += 0.33;
                        for (int degree = 0; degree < 360; degree = degree + 8) {
                            double radian = Math.toRadians(degree);
                            Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                            Location l = loc.clone().add(vec);
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (radius / 4.5)), 1.0f), 0, 0, 0, 1, 1, l, 40);
                        }

                        if (radius >= 4.5) {
                            cancel();
                            return;
                        }
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);

            Location finalHitArea = hitArea;
            new BukkitRunnable() {
                int t = 0;
                // Per-volley arc and circle angles, indexed by t. t rises once per run and the
                // task cancels at 3, so the three volleys read indexes 0, 1 and 2.
                final int[] ANGLES = {45, 0, -45};
                final int[] CIRCLE_ANGLES = {30, 0, -30};
                float soundPitch = 1.1f;
                @Override
                public void run() {
                    // Seven daggers per volley. The x and z of each direction are differences of
                    // two random numbers, falling in (-1, 1) and clustered near 0, and y is -1, so
                    // they spray downward in a rough cone.
                    for (int i = 0; i < 7; i++) {
                        // Throw lightning daggers at opponents
                        Vector dir = new Vector(Math.random() - Math.random(), -1, Math.random() - Math.random());
                        throwDagger(item, mEntity.getLocation().add(0, 1, 0), dir);
                    }

                    // Shoot disks of lightning forward
                    Location loc = mEntity.getLocation().add(0, 0.25, 0);
                    // Pitch 90 points the location straight down for the arc.
                    loc.setPitch(90);

                    Utils.drawCleaveArc(mPlugin, loc.clone(), 2.5, ANGLES[t], 0, 180, false, 5, 0, 0, 0.25, 60, (l, rings) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 6.0), 0.75f + (0.1f * rings)), 0, 0, 0, 1.0f, 1, l, 40);
                    });

                    loc.setPitch(CIRCLE_ANGLES[t]);
                    Utils.drawParticleCircleExplosion(mEntity, loc, 0,
                            0.5, 0, 0, 0.1, 0, 0,
                            60, 2.0f, true,
                            ParticleEffect.CRIT_MAGIC);

                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
                    world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1.0f);
                    // Pitch rises per volley: 1.1, 1.25, 1.4.
                    soundPitch += 0.15f;
                    t++;

                    // Damage uses the fixed ground point, not where the caster is now, so all
                    // three volleys hit the same spot.
                    if (executeMechanicWithLocation(mCastMechanics.get(0), finalHitArea)) {
                        world.playSound(finalHitArea, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.15f);
                    }

                    // Checked after the volley, so the third run still throws and deals damage
                    // before the task stops.
                    if (t >= 3) {
                        cancel();
                        return;
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);
        }, 8);
    }

    private void throwDagger(ItemStack dagger, Location loc, Vector dir) {
        World world = loc.getWorld();
        // Cloned so that raising the custom model data changes only the thrown copy, not the item
        // in the caster's hand.
        dagger = dagger.clone();
        dagger.editMeta(m -> {
            m.setCustomModelData(m.getCustomModelData() + 50000);
        });

        AbilityProjectile projectile = new AbilityProjectile(dagger, null);
        projectile.setRange(8);
        // The landing callback only plays a sound and item-crack particles using the hit block's
        // type; it deals no damage.
        projectile.setOnLand(l -> {

            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1.0f, 1.5f);
            // Block crack particles where the dagger landed
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l, 40);
        });
        projectile.setFlat(true);
        // normalize changes dir in place, and the result is scaled to length 2, so every dagger
        // flies at the same speed whatever random offsets it got; range 8 limits the flight.
        projectile.shoot(loc, dir.normalize().clone().multiply(2));
    }

    /**
     * Burst of particles and sounds at the blink destination, called once from onSuccessfulCast.
     */
    private void particleEffect(Location loc) {
        // Many burst effects
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65f, 45, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, loc, 40);
        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.5), 1.15f), 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40);

        // Sounds
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.45f);
        world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.0f, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.2f);
    }

}
