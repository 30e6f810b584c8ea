/*
 * Performs the first stab of the spear combo at half the incoming damage and then schedules the
 * delayed follow-up stab. The stab plays its sounds and draws an arc, and the first damageable
 * entity on the aim line takes the full halved multiplier. Other entities in a forward cone take a
 * fifth of it. The same origin, direction, range and multiplier are handed to the follow-up, which
 * runs four ticks later and calls back into this object to draw.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

class SpearNormalEnhancedAttack implements AbilityBasicAttack {
	
	final SpearNormal spearNormal;
	
	SpearNormalEnhancedAttack(SpearNormal spear) {
		this.spearNormal = spear;
	}

	@Override
	public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
		
		// Each stab deals half the given damage. For example, 10 becomes 5 here and 5 again in the
		// follow-up.
		damage *= 0.5;
		
		// The origin sits 1.1 blocks above the feet. The direction comes from the player's facing,
		// which this location carries.
		Location loc = player.getLocation().add(0, 1.1, 0);
		World world = loc.getWorld();
		Vector dir = loc.getDirection().normalize();
		final double finalDamage = damage;
		final double range = weapon.mAttackRange;
		

		
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
		world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
		world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.95f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);

		drawSpearArc(plugin, player, loc, range - 0.4, 110, 40, 180, mirrored, 1.5, 8, 0, 0, 1.2f, true);


		boolean hit = false;
		Entity target = null;

		// The primary target is the nearest entity that canBeDamaged admits along the line within
		// the weapon's range, using a 0.5-block ray thickness.
		RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> {
			return Utils.canBeDamaged(player, entity);
		});

		if (result != null) {
			target = result.getHitEntity();
			if (target != null) {
				LivingEntity le = (LivingEntity) target;
				data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage).attackType(AttackType.MELEE));
				Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
				ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 8, eloc, 40);
				hit = true;
			}
		}

		// The search box is range by 5 by range around the player. The ray-traced target is
		// excluded by UUID so it takes only full damage.
		for (Entity e : (loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))) {
			if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				double dot = toMobVector.dot(dir);
				// This stab uses a wider cone than the follow-up's 0.8. A threshold of 0.66 admits
				// entities within about 49 degrees of the aim direction.
				if (dot > 0.66) {
					LivingEntity le = (LivingEntity) e;
					// Cone targets get 20% of the halved multiplier and reduced knockback. For
					// example, 5 becomes 1.
					data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(finalDamage * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40d));
					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 50, eloc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 8, eloc, 40);
					hit = true;
				}
			}
		}

		if (hit) {
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
		}
		
		// Follow-up stab 4 ticks later
		new SpearNormalDelayedAttack(this, world, player, plugin, loc, range, mirrored, dir, data, weapon, finalDamage).runTaskLater(plugin, 4);
		

	}
}
