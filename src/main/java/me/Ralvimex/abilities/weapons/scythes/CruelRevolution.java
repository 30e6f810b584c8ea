/*
 * Throws a spinning phantom scythe that slows the caster, drifts forward and hits nearby enemies
 * for 3 seconds. cast applies a slow status, then starts a per-tick BukkitRunnable that moves the
 * scythe's location, draws two opposite rotating blades and deals magical damage. A per-entity hit
 * list makes each target wait 10 ticks between hits. At upgrade level 2 or higher, an explicit
 * cancel, from a recast or from casting again, ends the spin early with a particle shockwave and a
 * 1.25x burst. When the timer simply expires, the burst is skipped.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CruelRevolution extends Ability {

    /**
     * Holds the active spin task, or null when none is running. Both onAbilityRecast and cast read
     * it to decide whether there is a spin to cancel.
     */
    private BukkitRunnable mRunnable = null;

    public CruelRevolution(Core plugin, Player player) {
        super(plugin, player);
        mId = "Cruel Revolution";
        mName = "Cruel Revolution";
        mShortName = "REV";
        mCooldown = 280;
        mWeaponType = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 8;
        mDescription = "Lose 45% of your total movement speed and throws a phantom scythe in front of you, manipulating mana to rotate it swiftly for 3 seconds. " +
                "Deals 80% magical damage to enemies within its radius every 0.5 seconds";
    }

    @Override
    public boolean onAbilityRecast() {
        // Recasting only does something at upgrade level 2 or higher while a spin is active. It
        // calls the overridden cancel, which fires the burst, and returns true.
        if (mUpgradeLevel >= 2 && mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
            return true;
        }
        return false;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        // Casting again at level 2 or higher detonates the previous scythe where it currently is
        // before the new one starts.
        if (mUpgradeLevel >= 2 && mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }

        Ability ability = this;
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Level 3 swaps in the stronger slow. mTime 60 matches the spin's 60 runs.
        TemporaryStatus status = data.addTemporaryStatus(mUpgradeLevel >= 3 ? TemporaryStatuses.CRUEL_REVOLUTION_SLOW_II : TemporaryStatuses.CRUEL_REVOLUTION_SLOW);
        status.mTime = 60;
        status.mEntity = player;
        status.run();

        final Location loc = player.getLocation().add(0, 1.2, 0);
        // The step starts at 1.5 blocks and shrinks to 65% each tick (1.5, 0.975, 0.63…), so the
        // scythe glides to a stop about 1.5 / 0.35 ≈ 4.3 blocks ahead.
        final Vector dir = loc.getDirection().multiply(1.5);
        World world = loc.getWorld();
        ParticleEffect.SMOKE_LARGE.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, 1.25f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);

        double range = weapon.mAttackRange;

        mRunnable = new BukkitRunnable() {
            int t = 0;
            // d is the start angle of the first blade in degrees. It grows 30 per tick to make the
            // blades spin.
            double d = 30;
            // Holds the UUIDs of entities that are still inside their 10-tick hit cooldown.
            List<UUID> hit = new ArrayList<>();

            @Override
            public void cancel() {
                // super.cancel stops the timer first. The burst then plays at loc, which has been
                // moved in place, so it lands where the scythe is now, not where it was thrown.
                super.cancel();
                if (mUpgradeLevel >= 2){
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 60, loc, 40);
                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.45f);
                    new BukkitRunnable() {
                        double radius = 0;

                        public void run() {
                            // The ring grows three half-block steps per tick until it reaches
                            // range plus 1. For range 3 it reaches 1.5 after one tick, 3.0 after
                            // two, and stops at 4.0 in the third. The cancel inside this loop
                            // stops only this inner ring task.
                            for (int i = 0; i < 3; i++) {
                                radius += 0.5;
                                for (double degree = 0; degree < 360; degree += 5) {
                                    double radian1 = Math.toRadians(degree);
                                    Vector vec = new Vector(FastMath.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
                                    vec = VectorUtils.rotateZAxis(vec, 20);
                                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                                    Location l = loc.clone().add(vec);
                                    ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.05f, 1, l, 40);
                                }
                                if (radius >= range + 1) {
                                    cancel();
                                    return;
                                }
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);

                    // The burst hits every damageable entity in the box at 1.25x, ignoring the hit
                    // list.
                    for (Entity e : loc.getWorld().getNearbyEntities(loc, range, 4, range)) {
                        if (Utils.canBeDamaged(player, e)) {
                            data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).damageType(DamageType.MAGICAL).ability(ability).damageMultiplier(1.25));
                        }
                    }
                }
            }

            public void run() {
                // loc and dir are shared, mutable objects, so each tick moves the scythe and
                // decays its step for all later ticks and for the burst.
                loc.add(dir);
                dir.multiply(0.65);

                if (t % 2 == 0) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 1.15f);
                    world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 0.85f, 1.45f);
                }
                t++;

                for (double r = 0.5; r < range; r+=0.5) {
                    // Each blade spans 40 degrees in 5-degree steps. The second loop draws the
                    // blade 180 degrees opposite. The points are tilted 20 degrees on Z, then
                    // turned by the throw's pitch and yaw so the disc follows the aim.
                    for (double degree = d; degree < d + 40; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        vec = VectorUtils.rotateZAxis(vec, 20);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        Location l = loc.clone().add(vec);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.01f, 1, l, 40);
                        // Only the outermost ring gets sweep particles, every 10 degrees.
                        if (r >= range - 0.5 && degree % 10 == 0) {
                            ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
                        }
                    }
                    for (double degree = d + 180; degree < d + 220; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
                        vec = VectorUtils.rotateZAxis(vec, 20);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        Location l = loc.clone().add(vec);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.01f, 1, l, 40);
                        if (r >= range - 0.5 && degree % 10 == 0) {
                            ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
                        }
                    }
                }

                for (Entity e : loc.getWorld().getNearbyEntities(loc, range, 4, range)) {
                    // This runs every tick, so the hit list is what stops an entity from being hit
                    // 60 times. It is skipped while its UUID is listed.
                    if (!hit.contains(e.getUniqueId())) {
                        if (Utils.canBeDamaged(player, e)) {
                            data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).damageType(DamageType.MAGICAL).ability(ability).damageMultiplier(0.85));
                            hit.add(e.getUniqueId());
                            // Removing the UUID 10 ticks later lets the same target be hit again
                            // every half second.
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    hit.remove(e.getUniqueId());
                                }
                            }.runTaskLater(mPlugin, 10);
                        }
                    }

                }

                d += 30;

                // Natural expiry after 60 runs calls super.cancel, bypassing the override, so no
                // burst plays. mRunnable is cleared so a later recast returns false.
                if (t >= 60) {
                    super.cancel();
                    hit.clear();
                    mRunnable = null;
                }
            }
        };

        // Starts immediately and runs every tick, 20 times a second on a normal server, so 60 runs
        // last 3 seconds.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();
        return null;
    }
}
