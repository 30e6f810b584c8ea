/*
 * Casts a downward axe strike: a per-tick particle task animates the swing from the cast position,
 * while a march along the look direction finds the first damageable entity. That entity takes 3.6x
 * skill damage and, at upgrade level 1 or more, is slowed for 80 ticks if it has EntityData. The
 * hit also triggers a shockwave: a ring animation task plus 1.2x damage to every other damageable
 * entity in a 4-block box around the target. The local hit flag stops the march after the first
 * target and gates the impact sounds. The cooldown applies whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HeavySwing extends Ability {
    public HeavySwing(Core plugin, Player player) {
        super(plugin, player);

        mId = "Slam";
        mName = "Heavy Swing";
        mShortName = "HEAV";
        mCooldown = 120;
        mWeaponType = WeaponType.AXE;
        mCastable = true;
        mManaCost = 6;
        mDescription = "Slam your axe downwards, dealing 360% Physical Damage to the enemy you're looking at. Hitting an enemy creates a shockwave," +
                " dealing 120% Physical Damage to all nearby enemies.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Ability ability = this;
        World world = player.getWorld();
        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0f);
        world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.65f);

        Location loc = player.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection();
        // Reach is half a block past the weapon range; the march below covers exactly this
        // distance.
        double range = weapon.mAttackRange + 0.5;
        boolean hit = false;

        new BukkitRunnable() {
            // Copied when the task is constructed, before the march moves loc, so the swing
            // animation stays anchored at the cast position.
            Location lo = loc.clone();
            // Swing start angle: each tick draws d to d + 55 and then advances by 30, so starts at
            // 30, 60, 90 and 120 give four overlapping windows, and the task stops once d reaches
            // 150.
            double d = 30;
            @Override
            public void run() {
                for(double r = 1; r < range; r += 0.5) {
                    for (double degree = d; degree < d + 60; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // Tilts the flat arc 245 degrees about Z, then applies the cast-time pitch
                        // offset by 25 and the yaw offset by 10.
                        vec = VectorUtils.rotateZAxis(vec, 245);
                        vec = VectorUtils.rotateXAxis(vec, -lo.getPitch() + 25);
                        vec = VectorUtils.rotateYAxis(vec, lo.getYaw() + 10);
                        Location l = lo.clone().add(vec);
                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                        // Clouds mark only the outermost band, where r is within one block of the
                        // reach.
                        if(r >= range - 1) {
                            ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.015f, 1, l, 40);
                        }
                    }
                }
                d += 30;
                if(d >= 150) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // Step along the look direction and hit the first damageable entity
        for (int i = 0; i < range * 2; i++) {
            // Moves loc half a block per step for range * 2 steps; with a weapon range of 3, range
            // is 3.5 and seven steps move loc 3.5 blocks, the first check already half a block
            // out.
            loc.add(dir.clone().multiply(0.5));
            // Each step checks a one-block cube around the point; the first damageable entity
            // found is the target, even when others share the cube.
            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5,0.5,0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    // The slow status is only applied when the target has EntityData. A target
                    // with no EntityData is still damaged but not slowed.
                    if(mUpgradeLevel >= 1) {
                        EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                        if(eData != null) {
                            TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HEAVY_SWING_SLOW);
                            // 80 ticks is 4 seconds; a new status is added on each hit, with no
                            // lookup of an existing one as in DeepCleave.
                            status.mTime = 80;
                            status.mEntity = entity;
                            status.run();
                        }
                    }
                    data.skillDamage(new DamageParameters().ability(this).target(entity).weapon(weapon).damageMultiplier(3.6));
                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.175f, 20, loc, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 60, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte)0),
                            0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);

                    new BukkitRunnable() {
                        // Radius grows by 1 twice per run, so rings 1 and 2 draw on the first tick
                        // and rings 3 and 4 on the second, after which the task cancels.
                        double radius = 0;
                        // Shadows the outer loc with the target's feet position at the moment of
                        // the hit.
                        Location loc = entity.getLocation();
                        @Override
                        public void run() {
                            for(int j = 0; j < 2; j++) {
                                radius += 1;
                                for (double i = 0; i < 360; i += 15) {
                                    double radian1 = Math.toRadians(i);
                                    // Offsets loc to a ring point 0.1 above the centre, and the
                                    // matching subtract restores the centre; each ring has 24
                                    // points at 15-degree steps.
                                    loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte)0),
                                            0.1f, 0.1f, 0.1f, 0.15f, 2, loc, 40);
                                    ParticleEffect.SMOKE_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
                                    loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                }
                            }
                            if(radius >= 4)
                                cancel();
                        }
                    }.runTaskTimer(Core.getInstance(), 0, 1);
                    for(Entity near : loc.getWorld().getNearbyEntities(entity.getLocation(), 4,4,4)) {
                        // The struck entity is excluded by UUID, so it takes only the 3.6x hit and
                        // not the shockwave as well.
                        if(!entity.getUniqueId().equals(near.getUniqueId()) && Utils.canBeDamaged(player, near)) {
                            data.skillDamage(new DamageParameters().weapon(weapon).ability(ability).target((LivingEntity)near)
                                    .damageMultiplier(1.2));
                        }
                    }
                    // Setting hit and breaking ends the entity loop; the check after it ends the
                    // march, leaving loc at the impact point.
                    hit = true;
                    break;
                }
            }
            if(hit)
                break;
        }

        // After a hit, loc is the impact point where the march stopped; after a miss, loc sits at
        // the end of the reach and no sound plays.
        if(hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.7f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.25f, 1f);
        }

        putOnCooldown();
        return null;
    }
}
