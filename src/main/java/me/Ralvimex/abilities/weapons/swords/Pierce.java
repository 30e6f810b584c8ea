/*
 * Performs a sword thrust that damages enemies along a straight line in front of the player. cast
 * plays the opening effects, lunges the player if sprinting and starts four curved slash effects.
 * It then walks a point forward from chest height in steps of a third of a block, damaging each
 * new valid target found near that point. The first target takes 4.25 times skill damage and later
 * ones take 0.85 times; below upgrade level 1 the walk stops at the first target. The cooldown is
 * applied after every cast, whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.swords;

import java.util.ArrayList;
import java.util.List;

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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Pierce extends Ability {

	public Pierce(Core plugin, Player player) {
		super(plugin, player);
		mId = "Pierce";
		mName = "Pierce";
		mShortName = "PRCE";
		mCooldown = 100;
		mWeaponType = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Thrusts out your sword in front of you for extra range, dealing 425% Physical Damage to the " +
				"first enemy hit, then 85% Physical Damage to any additional enemies in a line. Casting pierce while " +
				"sprinting will cause you to lunge forward a small distance and causing hit enemies to be pushed " +
				"back.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		final World world = player.getWorld();
		
		// VISUALS
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
		
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.15f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
		
		/*
		 * 4 diagonal sword slashes start from the origin position along the thrust.
		 */
		Location loc = player.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();
		// Keeps the look direction but forces a 0.25 upward component before rescaling to length
		// 0.65. Looking level along x, (1, 0, 0) becomes (1, 0.25, 0), normalized to about (0.970,
		// 0.243, 0), then scaled to about (0.631, 0.158, 0).
		Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);
		boolean push = player.isSprinting();
		if (push) {
			Utils.setVelocity(player, vel);
		}
		
		double baseSize = 0.8;
		// One block beyond the weapon's attack range; it sets both the length of the slash effects
		// and the number of steps in the hit scan.
		double range = weapon.mAttackRange + 1;

		// 1
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			// Dust size grows by 0.05 per ring from 0.8 at ring 0, and sparks are added from ring
			// 1 on. The four stab calls differ only in their fifth argument: 45, -45, 135 and
			// -135.
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		
		// 2
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		
		// 3
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		
		// 4
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});

		// MELEE
		
		double penetration = mUpgradeLevel >= 3 ? 0.15 : 0;
		
		boolean cancel = false;
		
		List<LivingEntity> hit = new ArrayList<>();
		double step = 0.3333;
		// With 0.3333-block steps, range * 3 iterations cover about the full range. Range 4 gives
		// 12 steps, about 4 blocks; a fractional range such as 3.5 still runs 11 steps, since i <
		// 10.5 holds up to i = 10.
		for(int i = 0; i < range * 3; i++) {
			// loc itself is moved, so each step builds on the last. dir has unit length, so each
			// step adds a third of a block.
			loc.add(dir.clone().multiply(step));
			
			// VISUAL
			ParticleEffect.CRIT_MAGIC.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
			ParticleEffect.CRIT_MAGIC.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
			ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 1, loc, 40);
			
			// Searches a 1-block cube centred on the current point. The hit list stops a target
			// found again at a later step from being damaged twice.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
					
					final LivingEntity entity = (LivingEntity) e;
					// An empty list means this is the first target of the thrust.
					if (hit.size() <= 0) {
						data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(4.25));
						
						// VISUAL
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
						
						loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
						loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
						
						// Without the first upgrade the thrust stops at the first enemy
						if (mUpgradeLevel < 1) {
							// Breaking here skips the push and hit.add below, so at upgrade level
							// 0 the single struck enemy is not pushed. cancel then ends the outer
							// loop as well.
							cancel = true;
							break;
						}
					}
					else {
						data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(0.85));
					}
					
					if (push) {
						// Uses the lunge velocity scaled by 1.75, plus 0.15 upward. For the level
						// example above, that is about (1.104, 0.426, 0).
						Utils.setVelocity(entity, vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));
					}
					
					hit.add(entity);
				}
			}
			
			if (cancel) {
				break;
			}
		}
		
		putOnCooldown();
		return null;
	}

}
