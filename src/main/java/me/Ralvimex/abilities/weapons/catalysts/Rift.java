/*
 * Implements a catalyst ability that traces a line along the ground from the caster's feet and
 * then turns that path into a lingering damage zone. cast starts a per-tick runnable that advances
 * a point, climbs or drops over small ledges and records each position. When the line is blocked,
 * falls too far or reaches 14 ticks, the runnable hands the recorded list to rift. rift waits 8
 * ticks, can deal a one-off burst along the path, and then runs a 140-tick loop that pulses damage
 * at every recorded point. The cooldown starts as soon as the cast begins, not when the rift ends.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Rift extends Ability {
    /**
     * Drives the coin flips that pick which particles the rift columns show.
     */
    static final Random RANDOM = new Random();

    public Rift(Core plugin, Player player) {
        super(plugin, player);
        mId = "Rift";
        mName = "Rift";
        mShortName = "RIFT";
        mCooldown = 260;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 9;
        mDescription = "Sends out a line of mana on the ground in the direction your looking. After travelling for 0.7 seconds, the path that the line took creates a Rift that's 1 block wide, dealing 60% magical damage every 0.5 seconds to enemies that stand in it. Lasts for 7 seconds.";
    }

    /**
     * Receives the points recorded by cast's line in travel order and waits 8 ticks before the
     * rift appears; the list is read and never modified, so its order and size decide where the
     * rift lies.
     */
    public void rift(PlayerData data, RPGWeapon weapon, List<Location> locs) {
        Ability ability = this;
        new BukkitRunnable() {
            @Override
            public void run() {
                Player player = mPlayer;

                // The line may have been stopped before it laid down any point
                if (locs.isEmpty()) {
                    return;
                }

                // The middle recorded point anchors the sounds; with 14 points that is index 7.
                Location half = locs.get(locs.size() / 2);
                half.getWorld().playSound(half, Sound.ENTITY_BLAZE_SHOOT, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.35f, 1.15f);
                half.getWorld().playSound(half, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 0.75f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 1.0f);

                // From upgrade level 1 an opening burst damages each nearby entity once at 0.85
                // and knocks it; the set stops repeats where the search boxes of neighbouring
                // points overlap, since the points are under 1.5 blocks apart.
                Set<LivingEntity> hits = new HashSet<>();

                for (Location loc : locs) {
                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 8, loc, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.125f, 15, loc, 40);

                    if (mUpgradeLevel >= 1) {
                        // The box reaches 1.5 blocks each side horizontally and 6 blocks up and
                        // down from the point.
                        for (Entity entity : loc.getWorld().getNearbyEntities(loc, 1.5, 6, 1.5)) {
                            if (Utils.canBeDamaged(player, entity)) {
                                LivingEntity le = (LivingEntity) entity;

                                if (hits.add(le)) {
                                    data.skillDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(0.85)
                                            .damageType(DamageType.MAGICAL).ability(ability));

                                    Utils.KnockAway(loc, le, -0.5f, 0.275f);
                                }
                            }
                        }
                    }
                }

                new BukkitRunnable() {
                    // t counts ticks; reaching 140 cancels the timer but that tick still runs to
                    // the end, so the rift pulses for 140 ticks, which is 7 seconds.
                    int t = 0;

                    // y is the column height in blocks; it grows by one per tick and caps at 6 on
                    // the sixth tick, so the columns rise before reaching full size.
                    int y = 0;

                    // Targets damaged within the last 10 ticks, shared by every point so an enemy
                    // inside the overlapping boxes of two points is still hit once per window; it
                    // is separate from the burst's set, so the burst does not shield an enemy from
                    // the first pulse.
                    List<LivingEntity> hits = new ArrayList<>();

                    @Override
                    public void run() {
                        t++;

                        if (t >= 140)
                            cancel();

                        if (y < 6) {
                            y++;
                        }

                        for (Location loc : locs) {
                            // Cloned so raising the column leaves the recorded point untouched for
                            // later ticks.
                            Location l = loc.clone();

                            for (int i = 0; i < y; i++) {
                                l.add(0, 1, 0);

                                if (RANDOM.nextBoolean()) {
                                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.25f, 0.5f, 0.25f, 0.035f, 1, l, 40);
                                }

                                if (RANDOM.nextBoolean()) {
                                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.25f, 0.5f, 0.25f, 1, 1, l, 40);
                                } else {
                                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.25f, 0.5f, 0.25f, 1, 1, l, 40);
                                }
                            }

                            // The search is centred on the column top, not the recorded point, so
                            // its 6-block vertical reach moves up as y grows: 1 block up on the
                            // first tick, 6 blocks up from the sixth tick on.
                            for (Entity entity : l.getWorld().getNearbyEntities(l, 1.0, 6.0, 1.0)) {
                                if (Utils.canBeDamaged(player, entity)) {
                                    LivingEntity le = (LivingEntity) entity;

                                    if (!hits.contains(le)) {
                                        hits.add(le);

                                        data.skillDamage(new DamageParameters(le).ability(ability)
                                                .weapon(weapon).damageType(DamageType.MAGICAL).damageMultiplier(0.6));

                                        // Releasing the target 10 ticks later is what makes the
                                        // damage repeat every 0.5 seconds, up to 14 hits at 0.6
                                        // over the 140 ticks.
                                        new BukkitRunnable() {
                                            @Override
                                            public void run() {
                                                hits.remove(le);
                                            }
                                        }.runTaskLater(mPlugin, 10);
                                    }
                                }
                            }
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

            }
        }.runTaskLater(mPlugin, 8);
    }

    /**
     * Starts the line and returns null at once without waiting for it; the runnable owns loc and
     * moves it in place, and locs gets a copy of it on each tick that passes the terrain checks.
     */
    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Upgrade level 3 raises the speed from 0.9 to 1.1 blocks per tick, so 14 ticks cover 12.6
        // or 15.4 blocks.
        double speed = (mUpgradeLevel >= 3) ? 1.1 : 0.9;

        Location loc = player.getLocation().add(0, 0.1, 0);

        new BukkitRunnable() {
            // The vertical part of the look direction is dropped, so the caster's pitch does not
            // tilt the line off the ground.
            Vector dir = loc.getDirection().setY(0).normalize().multiply(speed);
            List<Location> locs = new ArrayList<>();
            int t = 0;

            @Override
            public void run() {
                t++;

                // From upgrade level 2 the heading is read from the caster again on each tick,
                // letting them steer the line while it travels.
                if (mUpgradeLevel >= 2) {
                    dir = player.getLocation().getDirection().setY(0).normalize().multiply(speed);
                }

                loc.add(dir);

                // A solid block at the new point counts as a step: the point climbs by that
                // block's height, and if it is still inside a solid block the wall is too tall and
                // the line ends.
                if (loc.getBlock().getType().isSolid()) {
                    Block block = loc.getBlock();
                    loc.add(0, block.getBoundingBox().getHeight(), 0);

                    if (loc.getBlock().getType().isSolid()) {
                        cancel();
                        rift(data, weapon, locs);
                        return;
                    }
                }

                // Up to two one-block drops are followed; if the block below is still not solid
                // after that, the line ends without recording this point.
                if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    loc.subtract(0, 1, 0);
                    if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                        loc.subtract(0, 1, 0);
                        if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                            cancel();
                            rift(data, weapon, locs);
                            return;
                        }
                    }
                }

                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 1.25f);
                loc.getWorld().playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.5f, 1.25f);

                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.1f, 0.1f, 0.1f, 0.065f, 2, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0f, 1, loc, 40);

                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 5, loc, 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 5, loc, 40);

                // A clone is stored because loc keeps moving; storing loc itself would leave every
                // entry at the final position.
                locs.add(loc.clone());

                // After 14 ticks, about 0.7 seconds, the line ends normally.
                if (t >= 14) {
                    cancel();
                    rift(data, weapon, locs);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts at cast time, while the line is still travelling.
        putOnCooldown();
        return null;
    }
}
