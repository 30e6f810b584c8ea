/*
 * A dagger slash that damages every damageable entity in a wide forward cone once and slows each
 * of them. Hit sounds play only if something was struck. It then draws a particle half arc and
 * puts the ability on cooldown. The slow is a temporary status when the entity manager has data
 * for the target. Otherwise it falls back to a vanilla potion effect.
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
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class AnkleSplitter extends Ability {

    public AnkleSplitter(Core plugin, Player player) {
        super(plugin, player);
        mId = "Ankle Splitter";
        mName = "Ankle Splitter";
        mShortName = "ANK";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 8;
        mDescription = "Slash your dagger horizontally, dealing 280% Physical Damage to all enemies in a cone and reducing their Movement Speed by 40% for 3 seconds.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // The cone's origin is raised one block above the feet so directions are measured from
        // about body height.
        Location loc = player.getLocation().add(0, 1, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.25f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.35f);

        // The aim includes pitch, so looking up or down tilts the cone.
        Vector dir = player.getEyeLocation().getDirection().normalize();
        // Reaches half a block past the weapon's attack range, e.g. range 3 searches 3.5 blocks
        // out.
        double range = weapon.mAttackRange + 0.5;
        // Slow lasts 60 ticks, the three seconds in the description, or 80 from level 1.
        int duration = mUpgradeLevel >= 1 ? 80 : 60;
        double crit = 0;
        if(mUpgradeLevel >= 3) crit += 0.05;
        boolean hit = false;
        // The search box extends the range horizontally and 4 blocks vertically around the
        // player's feet.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                // Points from the raised origin to the entity's feet position.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                // Both vectors are unit length, so a dot above 0.2 keeps targets within about 78
                // degrees of the aim, a cone roughly 157 degrees wide.
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;
                    // 2.8 is the 280% from the description.
                    data.skillDamage(new DamageParameters().target(le).weapon(weapon).ability(this).damageMultiplier(2.8));
                    hit = true;
                    
                    // Hit particles appear at half the entity's height.
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);

                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    if (eData != null) {
                        TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.ANKLE_SPLITTER_SLOW);
                        status.mEntity = le;
                        status.mTime = duration;
                        status.mApplier = player;
                        status.run();
                    } else {
                        // Amplifier 1 is the vanilla Slowness II level.
                        le.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration, 1 ));
                    }
                }
            }
        }


        // Impact sounds play once however many entities were hit, and only if at least one was.
        if(hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
        }

        // The arc's radius is one less than the search range, and it is mirrored for players whose
        // client main hand is left. The callback colours each point by rings / 4 along the weapon
        // skill colour transition and grows the dust with the ring. Rings from 2 up add sparks,
        // and rings from 3 up add smoke.
        Utils.drawHalfArc(mPlugin, loc, range - 1, 15, 40, 180, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 4, 0, 0, 0.2, (location, rings) -> {
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4d),
                            0.75f + 0.1f * rings), 0, 0, 0, 1, 1, location, 40);
            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, location, 40);
                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, location, 40);

                if (rings >= 3) {
                    ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 2, location, 40);
                }
            }
        });
        putOnCooldown();
        return null;
    }

}
