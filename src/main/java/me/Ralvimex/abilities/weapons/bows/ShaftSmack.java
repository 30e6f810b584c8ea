/*
 * Bow melee ability that moves a point forward from chest height along the view direction and
 * strikes the first damageable entity it reaches. Swing effects play first. Then up to six points
 * half a block apart are probed, and at most one target gets skill damage, knockback and hit
 * effects. The cooldown is applied whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ShaftSmack extends Ability {
	
	public ShaftSmack(Core plugin, Player player) {
		super(plugin, player);
		mId = "Shaft Smack";
		mName = "Shaft Smack";
		mShortName = "Smack";
		mCooldown = 220;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 11;
		mDescription = "Swings your bow to shaft smack the target, dealing 385% physical damage and knocking the enemy away.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		// Raised 1.1 so the probe starts near chest height; the location keeps the player's pitch,
		// so the probe follows an upward or downward look too.
		Location loc = player.getLocation().add(0, 1.10, 0);
		// getDirection is a unit vector, so each 0.5 step moves half a block and six steps reach 3
		// blocks ahead.
		Vector dir = loc.getDirection();
		
		// Cloned because loc itself is moved in place by the probe loop.
		ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0, 1, loc.clone().add(dir), 40);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.5f, 15, loc.clone().add(dir), 40);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
		world.playSound(loc, Sound.BLOCK_BARREL_OPEN, 1, 1.5f);
		world.playSound(loc, Sound.ITEM_ARMOR_EQUIP_GENERIC, 1, 0.85f);
		
		// Steps forward along the look direction and hits the first damageable entity
		boolean hit = false;
		for (int i = 0; i < 6; i++) {
			loc.add(dir.clone().multiply(0.5));
			// Each probe searches a 1.5-block cube, so neighbouring probes overlap, but the loop
			// stops after the first hit.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.75, 0.75, 0.75)) {
				if (!Utils.canBeDamaged(player, e))
					continue;
				// The cast assumes canBeDamaged passes only living entities.
				LivingEntity entity = (LivingEntity) e;
				// Damage uses the main weapon from player data, not the weapon passed to cast.
				data.skillDamage(new DamageParameters(entity).ability(this).weapon(data.getMainWeapon()).damageMultiplier(3.85));
				// Knockback pushes away from the player's feet, not from the probe point.
				Utils.KnockAway(player.getLocation(), entity, 0.225f, 0.4F);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.85f, 75, loc, 40);
				ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.2f, 16, loc, 40);
				ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.SPRUCE_PLANKS, (byte) 0), 0f, 0f, 0f, 0.25F, 65, loc, 40);
				world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.75f, 1.25f);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 1);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.1f);
				hit = true;
				// break leaves only the inner loop; the hit flag then ends the outer loop, so one
				// target at most is struck.
				break;
			}
			if (hit)
				break;
		}
		putOnCooldown();
		return null;
	}
}
