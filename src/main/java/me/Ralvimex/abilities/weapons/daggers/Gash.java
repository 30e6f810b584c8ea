/*
 * Performs one wide dagger swing that damages targets in front of the player and wounds them with
 * a bleed status. cast plays the swing effects and scans entities around the player. It deals 250%
 * skill damage to those inside a cone and creates or refreshes a GashBleed on each. Only after
 * that does it draw the arc, whose particles depend on whether anything was hit. The cooldown
 * starts at the end of the cast.
 */
package me.Ralvimex.abilities.weapons.daggers;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.GashBleed;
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
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class Gash extends Ability {
    public Gash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Gash";
        mName = "Gash";
        mShortName = "GASH";
        mCooldown = 200;
        mWeaponType = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 10;

        mDescription = "Swing your dagger in a wide arc, dealing 250% Physical Damage to all enemies in a cone and wounding them. Wounded enemies take 10% Physical Damage every second and have their incoming Healing reduced by 20%.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // The point one block above the feet is the origin for both the cone test and the arc.
        Location loc = player.getLocation().add(0, 1, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.3f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.35f);

        Vector dir = player.getEyeLocation().getDirection().normalize();
        double range = weapon.mAttackRange + 0.5;
        boolean hit = false;

        // A vertical half-height of 4 and a dot threshold of 0.2 (about 78 degrees either side of
        // the view) make this cone taller and wider than Flurry's.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.2) {
                    // The cast requires canBeDamaged to pass only living entities.
                    LivingEntity le = (LivingEntity) e;
                    data.skillDamage(new DamageParameters().target(le).weapon(weapon).ability(this).damageMultiplier(2.5));
                    hit = true;

                    Location center = e.getLocation().add(0, e.getHeight() / 2d, 0);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, center, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.25f, 25, center, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0, 0, 0, 0.25f, 20, center, 40);

                    // Entities without tracked data still take the hit but receive no bleed.
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    if (eData != null) {
                        // The status is looked up with this player and the GashBleed class. A
                        // target already bleeding from this lookup gets its timer reset to 400 and
                        // its weapon replaced, rather than a second bleed stacked on top. A new
                        // status is given its weapon, target, applier and time before run starts
                        // it.
                        TemporaryStatus status = eData.getStatus(mPlayer, GashBleed.class);
                        if (status == null) {
                            status = eData.addTemporaryStatus(new GashBleed(mPlugin));
                            status.setWeapon(weapon);
                            status.mEntity = le;
                            status.mApplier = player;
                            status.mTime = 400;
                            status.run();
                        } else {
                            status.mTime = 400;
                            status.setWeapon(weapon);
                        }
                    }
                }
            }
        }

        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
        }

        // The lambda needs an effectively final copy of hit to decide whether to add blood
        // particles to the arc.
        boolean finalHit = hit;

        // The arc is drawn after the damage loop so its particles can reflect finalHit, and it is
        // mirrored for left-handed players.
        Utils.drawHalfArc(mPlugin, loc, range - 1, 170, 40, 150,
                player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 4, 0, 0, 0.2, (location, rings) -> {

                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4d), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, location, 40);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, location, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, location, 40);
                        ParticleEffect.ASH.display(player, 0.1f, 0.1f, 0.1f, 0.3f, 3, location, 40);
                        if (finalHit) {
                            ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 1, location, 40);
                        }
                        if (rings >= 3) {
                            ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 2, location, 40);
                        }
                    }
                });
        putOnCooldown();
        return null;
    }
}
