/*
 * Casts a spear dash: cast pushes the player forward, and three ticks later it thrusts along the
 * look direction from wherever the player has ended up. Points are sampled along that line, and
 * each entity found is damaged once. The first one takes 8.5x and the rest take 1.7x. At upgrade
 * level 2 or above, the delayed task stores a timed status in mStatus. onAbilityDamage cancels
 * that status one tick after the next non-melee ability damage event and clears the field, so the
 * status ends at most once through this path.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RecklessPursuit extends Ability {

    /**
     * Set by the delayed strike task and cleared by onAbilityDamage. Null means no status is
     * waiting to be ended.
     */
    private TemporaryStatus mStatus;

    public RecklessPursuit(Core plugin, Player player) {
        super(plugin, player);

        mId = "Reckless Pursuit";
        mName = "Reckless Pursuit";
        mShortName = "RECK";

        mCooldown = 200;
        mWeaponType = WeaponType.SPEAR;

        mCastable = true;
        mManaCost = 10;

        mDescription = "Leap forward a small distance and thrust your spear forward, " +
                "dealing 850% Physical Damage to the first enemy you hit, and 80% less for all remaining enemies in a straight line.";
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // Melee events pass through untouched, and only a non-melee ability hit ends the status.
        if (mStatus != null && !event.isMelee()) {
            new BukkitRunnable() {
                // The status is copied into the task because mStatus is nulled below, before the
                // task runs a tick later. The delay lets the current event finish before the
                // status is cancelled.
                TemporaryStatus status = mStatus;

                @Override
                public void run() {
                    status.cancel();
                }
            }.runTaskLater(mPlugin, 1);

            mStatus = null;
        }

        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();

        // Adding zero leaves the feet position unchanged, and getLocation already returns a copy.
        Location loc = player.getLocation().add(0, 0, 0);
        Vector dir = loc.getDirection().normalize();
        ParticleEffect.CLOUD.display(player, 0.0F, 0.0F, 0.0F, 0.125F, 30, loc, 40.0d);
        ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.125F, 60, loc, 40.0d);

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

        // setY replaces only the vertical part, so the push stays mostly horizontal. Looking level
        // with (1,0,0) gives about (0.321, 0.048, 0). Looking steeply down with (0.2,-0.98,0)
        // becomes (0.2,0.15,0), then (0.8,0.6,0)×0.325 = (0.26,0.195,0).
        Vector vel = dir.clone().setY(0.15).normalize().multiply(0.325);
        Utils.setVelocity(player, vel);

        // Inside the anonymous runnable, this refers to the runnable, so the ability is captured
        // here for DamageParameters.
        Ability abil = this;
        double range = weapon.mAttackRange + 0.5;

        // The three-tick delay lets the dash move the player before the thrust is measured from
        // their new position.
        new BukkitRunnable() {
            final int[] angles = new int[]{-45, 135};

            @Override
            public void run() {
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 12, player.getLocation(), 40.0d);
                ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 50, player.getLocation(), 40.0d);

                world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
                world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);

                // This loc is read again after the dash and shadows the outer one. It is moved
                // forward in place by the loop below.
                Location loc = player.getLocation().add(0, 1.1, 0);
                Vector dir = loc.getDirection().normalize();

                for (int angle : angles) {
                    Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
                        // Both colour endpoints are the same, so only the dust size changes,
                        // rising by 0.05 per ring.
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), 1.1f + 0.05f * ring), 0F, 0F, 0F, 1F, 1, l, 40.0d);

                        if (ring >= 1) {
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 1, l, 40.0d);
                        }
                    });
                }

                // Sample boxes overlap, so UUIDs stop an entity from being hit twice. Whether the
                // list is empty decides the full multiplier.
                List<UUID> hit = new ArrayList<>();
                // Each step moves about a third of a block. With range 3.5 the loop runs 11 times
                // and covers about 3.67 blocks.
                for (int i = 0; i < range * 3; i++) {
                    loc.add(dir.clone().multiply(0.3333));

                    for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                        if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
                            LivingEntity entity = (LivingEntity) e;
                            // The first entity hit takes 8.5x and later ones take 8.5×0.2 = 1.7x.
                            // When one sample box holds several entities, the query order decides
                            // which counts as first.
                            data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(abil).damageMultiplier(hit.isEmpty() ? 8.5 : 8.5 * 0.2));

                            ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 35, loc, 40.0d);
                            ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.0F, 0.0F, 0.0F, 0.2F, 20, loc, 40.0d);
                            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75f);
                            loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1);
                            hit.add(entity.getUniqueId());
                        }
                    }
                }

                // The status is granted even when the thrust hit nothing.
                if (mUpgradeLevel >= 2) {
                    mStatus = data.addTemporaryStatus(TemporaryStatuses.RECKLESS_PURSUIT_DAMAGE_BONUS);

                    mStatus.mEntity = player;
                    mStatus.mTime = 60;

                    mStatus.run();
                }
            }
        }.runTaskLater(mPlugin, 3);

        // The cooldown starts at cast time, three ticks before the thrust lands.
        putOnCooldown();

        return null;
    }
}
