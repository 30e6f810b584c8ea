/*
 * Runs a homing magic bolt as a repeating task. Each run moves a one-block box forward in three
 * sub-steps. For the first 30 runs it curves toward a live target, or toward a fixed point when
 * there is none, and it draws spiral and dust trails as it goes. It ends on the first damageable
 * entity it touches, on reaching the fixed point, or after 100 runs. impact() plays the hit
 * effects and, for exploding bolts, splashes damage onto nearby damageable entities.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.core;

import java.util.UUID;

import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

class AttackStringHomingBolt extends BukkitRunnable {
	final double arcCurve;
	final BoundingBox box;
	/**
	 * Run counter: steering stops after 30 runs and the bolt expires at 100.
	 */
	int t;
	final Vector dir;
	/**
	 * Rotation of the particle spiral, advanced 12 degrees per sub-step.
	 */
	double angle;
	// Entity struck directly; excluded from the explosion damage
	UUID hit;
	final Location loc;
	final Location finalTLoc;
	final RPGWeapon weapon;
	final Vector finalVec;
	final boolean explode;
	final World world;
	final Player player;
	final PlayerData data;
	final double damage;
	final LivingEntity target;

	AttackStringHomingBolt(AttackString attackString, Location loc, Location finalTLoc, RPGWeapon weapon, Vector finalVec,
	                     boolean explode, World world, Player player, PlayerData data, double damage, LivingEntity target) {
		super();
		this.loc = loc;
		this.finalTLoc = finalTLoc;
		this.weapon = weapon;
		this.finalVec = finalVec;
		this.explode = explode;
		this.world = world;
		this.player = player;
		this.data = data;
		this.damage = damage;
		this.target = target;
		// Steering strength per sub-step, stronger for closer launches: with range 10 and a start
		// 7 blocks from the aim point, 0.08 + (1 - 7/14) * 0.4 = 0.28; at distance 0 it is 0.48.
		this.arcCurve = 0.08 + (1.0 - this.loc.distance(this.finalTLoc) / (this.weapon.mAttackRange + 4.0)) * 0.4;
		// One-block box around the start whose centre is the bolt's position; it is shifted by dir
		// every sub-step.
		this.box = BoundingBox.of(this.loc, 0.5, 0.5, 0.5);
		this.t = 0;
		// Cloned so that steering does not alter the caller's vector.
		this.dir = this.finalVec.clone();
		this.angle = 0.0;
		this.hit = null;
	}

	private void impact(Location l) {
		if (explode) {
			world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.85f);
			world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1.0f, 0.85f);
			world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.1f);
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.225f, 25, l, 40.0);
			ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 55, l, 40.0);
			ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.2f, 30, l, 40.0);
			// Splash covers a 4x5x4 box for 20% of the bolt's damage and skips the directly struck
			// entity, so that entity is not hit twice.
			for (Entity e : l.getWorld().getNearbyEntities(l, 2.0, 2.5, 2.0)) {
				if (!Utils.canBeDamaged(player, e) || this.hit != null && this.hit.equals(e.getUniqueId())) continue;
				data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage * 0.2));
			}
			Utils.drawParticleCircleExplosion(player, l, 0.0, 0.75, 0.0, 90.0, 0.0, 0.0, 0.0, 42, 1.5f, true, ParticleEffect.CRIT_MAGIC);
		} else {
			world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.35f);
			world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1.0f, 1.2f);
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.225f, 10, l, 40.0);
			ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 55, l, 40.0);
		}
	}

	public void run() {
		++this.t;
		boolean can = false;
		// Each sub-step moves at most 0.55, so the bolt covers up to 1.65 blocks per run.
		for (int i = 0; i < 3; ++i) {
			Location l = this.box.getCenter().toLocation(loc.getWorld());
			if (this.t <= 30) {
				// Aims one block above a live target's location, or else at the fixed point; the
				// pull is scaled by arcCurve and added onto dir, so the heading bends gradually.
				this.dir.add(Utils.getDirectionTo(target != null ? target.getLocation().add(0.0, 1.0, 0.0) : finalTLoc, l).multiply(this.arcCurve));
				// Caps the speed at 0.55 and keeps the direction.
				if (this.dir.length() > 0.55) {
					this.dir.normalize().multiply(0.55);
				}
			}
			l.setDirection(this.dir);
			for (int j = 0; j < 2; ++j) {
				// Two points 180 degrees apart form a double spiral as angle grows.
				Utils.drawParticleCircleExplosion(player, l, this.angle + 180 * j, 1.15, 0.0, 0.0, 2.0, 0.0, 0.0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
			}
			ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), this.explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1.0f, 3, l, 40.0);
			ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), this.explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1.0f, 3, l, 40.0);
			if (this.explode) {
				ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.35f, 4, l, 40.0);
			}
			// Only untargeted bolts detonate at the point; targeted bolts must touch an entity or
			// expire.
			if (target == null && l.distance(this.finalTLoc) < 0.5) {
				this.impact(l);
				// cancel() only stops future runs, so the break is still needed to leave this
				// loop.
				this.cancel();
				break;
			}
			// Only the first damageable entity takes the full hit; the can flag then ends the
			// sub-step loop after the box shift.
			for (Entity ent : l.getWorld().getNearbyEntities(this.box, e -> e instanceof LivingEntity)) {
				LivingEntity entity = (LivingEntity) ent;
				if (!Utils.canBeDamaged(player, entity)) continue;
				data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage));
				this.hit = entity.getUniqueId();
				this.impact(l);
				this.cancel();
				can = true;
				break;
			}
			this.box.shift(this.dir);
			if (can) break;
			this.angle += 12.0;
		}
		// Expiry without impact plays no effects.
		if (this.t >= 100) {
			this.cancel();
		}
	}
}
