/*
 * Casts a single cone-shaped sweep in front of the player. Every damageable entity in a box around
 * the player that lies within the cone takes one skill hit at 2.25 times weapon damage and gets
 * particles on it. Impact sounds play once if anything was hit, then a particle half-arc is drawn
 * and the ability goes on cooldown.
 */
package me.Ralvimex.abilities.weapons.scythes;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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
import org.bukkit.util.Vector;

public class Carve extends Ability {

    public Carve(Core plugin, Player player) {
        super(plugin, player);
        mId = "Carve";
        mName = "Carve";
        mShortName = "CAR";
        mCooldown = 120;
        mWeaponType = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 6;
        mDescription = "Swing your scythe in front of you, dealing 225% Physical Damage to " +
                "all enemies in a cone.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);

        Vector dir = player.getEyeLocation().getDirection().normalize();

        // The extra half block lets the sweep reach slightly past the weapon's normal attack
        // range, for example 3 becomes 3.5.
        double range = weapon.mAttackRange + 0.5;
        boolean hit = false;
        // The search box is range wide on both horizontal axes and 4 blocks tall, centred on the
        // player's feet, not on the raised loc.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                // The target vector runs from loc, 1.25 above the feet, to the target's feet. Both
                // vectors are unit length, so a dot product above 0.5 keeps targets within about
                // 60 degrees of the look direction (cos 60° = 0.5).
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.5) {
                    LivingEntity le = (LivingEntity) e;
                    data.skillDamage(new DamageParameters().weapon(weapon).ability(this).target(le).damageMultiplier(2.25));
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 8, l, 40);
                }
            }
        }
        // These sounds play once per cast, however many targets were hit.
        if (hit) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
        }

        // The arc radius is range minus 2.25, so an attack range of 3 gives 3.5 − 2.25 = 1.25. The
        // arc is mirrored when the client reports a left main hand.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 190, -50, 210, mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, 0, 0, 0.25, (l, rings) -> {
            // Start and end colour are the same constant, so only the dust size changes per ring,
            // 1.1 plus 0.1 per ring. Rings 3 and up add crit sparks, and rings 4 and up also add
            // smoke and electric sparks.
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) rings / 6), 1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
                    ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
                }
            }
        });
        putOnCooldown();
        return null;
    }
}
