/*
 * Plays a three-slash dagger combo spread over scheduled runs, each run drawing an arc, playing
 * sounds and damaging entities in front of the player. The origin, facing and per-slash damage are
 * fixed when the task is built, so every slash starts where the attack began even if the player
 * moves. Each run damages the first entity a ray trace from that origin hits at the full
 * multiplier, then any other damageable entity inside a forward cone at a fifth of it. On the
 * third run the task adds a finishing burst and cancels itself, but that run's slash still
 * completes.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import me.Ralvimex.Constants;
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

/** Runs three dagger slashes in a row, one per scheduled run.
 * Also deals damage in the process.*/
class DaggerNormalBasicAttackTask extends BukkitRunnable {

	final DaggerNormalEnhancedAttack owner;
	final double finalDamage;
	final Core plugin;
	final Location loc;
	final World world;
	final Vector dir;
	final Player player;
	final PlayerData data;
	final boolean mirrored;
	final RPGWeapon weapon;
	final double range;
	/**
	 * Count of slashes already run; it picks the arc angle, raises the sound pitch, and reaching 3
	 * ends the task.
	 */
	int t = 0;
	
	/**
	 * Arc angle for each of the three slashes, indexed by t before it is incremented.
	 */
	final int[] angles = new int[]{220, 315, 160};

	DaggerNormalBasicAttackTask(DaggerNormalEnhancedAttack owner, RPGWeapon weapon, World world, Player player, Core plugin, Location loc,
								boolean mirrored, Vector dir, PlayerData data, double finalDamage) {
		this.owner = owner;
		this.weapon = weapon;
		this.world = world;
		this.player = player;
		this.plugin = plugin;
		this.loc = loc;
		this.mirrored = mirrored;
		this.dir = dir;
		this.data = data;
		this.finalDamage = finalDamage;
		this.range = weapon.mAttackRange;
	}
	
	@Override
	public void run() {
		int angle = angles[t];
		t++;
			
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
		// t is already incremented here, so the first slash plays these at pitch 1.6 and 1.3, the
		// third at 2.0 and 1.7.
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f + (0.2f * t));
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f + (0.2f * t));
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f + (0.1f * t));
		
		// cancel only stops future runs, so the arc and damage below still happen for this third
		// slash.
		if (t >= 3) {
			world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.65f);
			world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);
			
			Location l = player.getLocation().add(0, 0.1, 0);
			l.setPitch(0);
			l.setYaw(0);
			Utils.drawParticleCircleExplosion(player, l, 0, 0.5, 0, 0, 0.1, 0, 0, 70, 2.0f, false, ParticleEffect.CRIT_MAGIC);
			
			ParticleEffect.EXPLOSION_NORMAL.display(player,0,0,0,0.15f,12,player.getLocation(),40);
			
			this.cancel();
		}
 	
			owner.drawDaggerArc(plugin, player, loc, range, angle, 0, 135, mirrored, 0.75, 3, 0, 0, 0.75f, true);
			boolean hit = false;
			Entity target = null;
			
			// The ray starts at the fixed origin and follows the fixed direction, reaching as far
			// as the weapon's attack range.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity le = (LivingEntity)target;
					data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4]).attackType(AttackType.MELEE));
					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le,0,0,0,0.8f,30,eloc,40);
					hit = true;
				}
			}
			// The search box is centred on the player's current position, while the cone test
			// below measures from the fixed origin; the ray-traced target is skipped so it is not
			// damaged twice.
			for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
				if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
					continue;
				} else if (!Utils.canBeDamaged(player, e)) {
					continue;
				}
				
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// A dot product above 0.6 keeps entities within about 53 degrees of the attack
				// direction.
				if (toMobVector.dot(dir) > 0.6) {
					LivingEntity le = (LivingEntity)e;
					data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le,0,0,0,0.8f,30,eloc,40);
					hit = true;
				}
			}
			
			if (hit) {
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
			// The final slash swaps the strong-attack sound for a critical one.
			world.playSound(loc, t >= 3 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1.0f);
			}
	}
}
