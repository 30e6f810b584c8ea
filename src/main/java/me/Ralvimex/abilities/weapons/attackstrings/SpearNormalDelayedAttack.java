/*
 * Performs the second, delayed stab of the spear combo, run once by the scheduler after the first
 * stab queues it. It reuses the aim point, direction, range and damage multiplier captured by the
 * first stab, and calls back into that attack object to draw its visuals. Damage is applied in two
 * passes: full strength to the first damageable entity on the line, then a reduced share to every
 * other damageable entity inside a narrow forward cone.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

class SpearNormalDelayedAttack extends BukkitRunnable {
	
	final World world;
	final Player player;
	final Core plugin;
	/**
	 * The aim point and direction come from the first stab, so the follow-up strikes along the
	 * original line even if the player turned during the delay. Sounds and the nearby-entity
	 * search still use the player's current position.
	 */
	final Location loc;
	final double range;
	final boolean mirrored;
	final Vector dir;
	final PlayerData data;
	final RPGWeapon weapon;
	/**
	 * Already halved by the first stab, so both stabs share one multiplier.
	 */
	final double finalDamage;
	final SpearNormalEnhancedAttack basicAttack;
	
	SpearNormalDelayedAttack(SpearNormalEnhancedAttack basicAttack, World world, Player player, Core plugin, Location loc,
							 double range, boolean mirrored, Vector dir, PlayerData data, RPGWeapon weapon, double finalDamage) {
		this.basicAttack = basicAttack;
		this.world = world;
		this.player = player;
		this.plugin = plugin;
		this.loc = loc;
		this.range = range;
		this.mirrored = mirrored;
		this.dir = dir;
		this.data = data;
		this.weapon = weapon;
		this.finalDamage = finalDamage;
	}
	
	public void run() {
		
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
		world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.35f);
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

		// Draw spear line
		basicAttack.drawCurvedStab(plugin, player, loc, 0, range, 45, -15, 100, mirrored, 3, 0, 0, 1.3f, true, true);
		basicAttack.drawCurvedStab(plugin, player, loc, 0, range, -135, -15, 100, mirrored, 3, 0, 0, 1.3f, true, true);

		boolean hit = false;
		Entity target = null;

		// Finds the first entity that canBeDamaged admits along the aim line within range, using a
		// 0.5-block ray thickness.
		RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> {
			return Utils.canBeDamaged(player, entity);
		});

		if (result != null) {
			target = result.getHitEntity();
			if (target != null) {
				// Both this cast and the one in the cone loop rely on canBeDamaged passing only
				// living entities.
				LivingEntity le = (LivingEntity) target;
				data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(finalDamage).attackType(AttackType.MELEE));
				Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
				ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 15, eloc, 40);
				ParticleEffect.SMOKE_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 20, eloc, 40);
				hit = true;
			}
		}

		// The box is centred on the player's current feet and spans range horizontally and 5
		// blocks vertically. The main target is skipped by UUID so it is not damaged twice.
		for (Entity e : (loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))) {
			if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				double dot = toMobVector.dot(dir);
				// A dot product above 0.8 between unit vectors keeps only entities within about 37
				// degrees of the aim direction. The offset is measured from the stab origin to
				// each entity's feet.
				if (dot > 0.8) {
					LivingEntity le = (LivingEntity) e;
					// Side targets get 20% of the main multiplier with reduced knockback. For
					// example, a multiplier of 5 gives them 1.
					data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(finalDamage * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40d));
					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 65, eloc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 15, eloc, 40);
					ParticleEffect.SMOKE_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 20, eloc, 40);
					hit = true;
				}
			}
		}

		// Impact sounds play once if the ray or the cone damaged anything.
		if (hit) {
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
		}
	
	}

}
