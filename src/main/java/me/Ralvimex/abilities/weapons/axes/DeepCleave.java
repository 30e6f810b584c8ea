/*
 * Deals an instant cone attack on cast, then plays a separate sweep animation. Damage comes first.
 * Each damageable entity in a box around the player whose direction lies inside the cone takes
 * 2.5x skill damage and gets a bleed status lasting 400 ticks. If this player already applied a
 * bleed to that entity, the existing bleed is refreshed instead of duplicated. A per-tick task
 * then draws four particle arcs from the cast position, and the cooldown starts immediately.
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

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DeepCleave extends Ability {
    public DeepCleave(Core plugin, Player player) {
        super(plugin, player);

        mId = "Deep Cleave";
        mName = "Deep Cleave";
        mShortName = "DCl";
        mCooldown = 200;
        mWeaponType = WeaponType.AXE;
        mCastable = true;
        mManaCost = 10;
        mDescription = "Swing your axe horizontally, dealing 250% Physical Damage to all enemies in a cone and wounding them. Wounded " +
                "enemies bleed for 20 seconds, dealing them 10% Physical Damage every second and reducing incoming Healing by 20%.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.75f);

        // Normalised so that the dot product below is the cosine of the angle between the look
        // direction and the target direction.
        Vector dir = player.getEyeLocation().getDirection().normalize();
        double range = weapon.mAttackRange + 0.5;

        // The box reaches range in each horizontal direction and 4 blocks vertically, and no
        // distance check follows, so an entity near a box corner, up to about 1.41 x range away,
        // can still pass the cone test.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range,4,range)) {
            if(Utils.canBeDamaged(player, e)) {
                // Measured from 1.15 blocks above the player's feet to the entity's feet, so the
                // vertical offset also counts toward the angle.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // Only hit enemies inside the cone in front of the player
                if(dir.dot(toMobVector) > 0.6) {
                    LivingEntity le = (LivingEntity) e;
                    data.skillDamage(new DamageParameters().target(le).damageMultiplier(2.5).weapon(weapon));
                    // Entities without EntityData still take the hit but never bleed.
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    if(eData != null) {
                        // Looks up a bleed this player already applied to the target, so recasting
                        // refreshes it instead of stacking a second one.
                        TemporaryStatus status = eData.getStatus(mPlayer, TemporaryStatuses.DEEP_CLEAVE_BLEED);
                        if (status == null) {
                            status = eData.addTemporaryStatus(TemporaryStatuses.DEEP_CLEAVE_BLEED);
                            status.setWeapon(weapon);
                            status.mEntity = le;
                            status.mApplier = player;
                            // 400 ticks is 20 seconds; run() is called only for a newly added
                            // status.
                            status.mTime = 400;
                            status.run();
                        } else {
                            // A refresh resets the duration to the full 400 ticks and updates the
                            // weapon, without calling run() again.
                            status.mTime = 400;
                            status.setWeapon(weapon);
                        }
                    }
                }
            }
        }

        new BukkitRunnable() {
            // Arc start angle in degrees: each tick draws d to d + 55 in 5-degree steps, then
            // advances by 60. Starts at -30, 30, 90 and 150 give four ticks covering 240 degrees
            // before d reaches 210.
            double d = -30;
            @Override
            public void run() {
                // Rings run from 1.5 blocks out to just under range in half-block steps, filling
                // the band of the arc.
                for(double r = 1.5; r < range; r += 0.5) {
                    for (double degree = d; degree < d + 60; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // Tilts the flat arc by 12 degrees about Z, then applies the cast-time
                        // pitch and yaw so the sweep faces where the player looked when casting.
                        vec = VectorUtils.rotateZAxis(vec, 12);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        Location l = loc.clone().add(vec);
                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
                                Color.fromRGB(160, 0, 0), 1), 0, 0, 0, 0.1f, 1, l, 40);
                    }
                }
                d += 60;
                if(d >= 210) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();
        return null;
    }
}
