/*
 * Bow ability that fires an arrow, scaled by the weapon's attack range, and wraps it in a
 * SpecializedProjectile. The projectile's run callback makes an explosion at the arrow's position:
 * sounds and particles, then skill damage and knockback to each damageable entity in a cube around
 * it. A separate task runs every tick to trail smoke and to remove the arrow once it is invalid,
 * dead or on the ground. Upgrade level 2 widens the blast and level 1 strengthens the knockback.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ImpactArrow extends Ability {
	public ImpactArrow(Core plugin, Player player) {
		super(plugin, player);
		mId = "Impact Arrow";
		mName = "Impact Arrow";
		mShortName = "Imp";
		mCooldown = 200;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 10;
		mLevel = 4;
		mDescription = "Fire a arrow that explodes on impact, dealing 350% Physical Damage to all nearby enemies and knocking them back.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Vector dir = player.getLocation().getDirection().normalize();
		// Muzzle particles appear one block ahead of the eyes along the view direction.
		Location loc = player.getEyeLocation().add(dir);

		ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.5f, 20, loc, 40);

		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 0.9f);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_TNT_PRIMED, 1f, 1f);

		Arrow arrow = player.launchProjectile(Arrow.class);
		Vector vel = arrow.getVelocity();
		// Launch velocity is scaled by 0.033 per point of attack range; a range of 30 gives 0.99,
		// near the default speed, while 60 gives 1.98.
		arrow.setVelocity(vel.multiply(0.033 * weapon.mAttackRange));

		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		
		// Radius is a half-size for getNearbyEntities, so 3 searches a 6-block cube and 4 an
		// 8-block cube.
		double radius = (mUpgradeLevel >= 2 ? 4d : 3d);
		// Knockback strength given to KnockAway: 0.175 below upgrade 1, 0.25 from upgrade 1.
		float magnitude = (mUpgradeLevel >= 1 ? 0.25f : 0.175f);
		// Inside the anonymous class this would mean the CodeSnip, so the ability is captured here
		// for DamageParameters.
		final Ability abil = this;
		sProj.setFunctions(new CodeSnip() {
			@Override
			public void run() {
				// The blast centre is where the arrow is when the callback runs, not the launch
				// point.
				Location loc = arrow.getLocation();
				World world = player.getWorld();
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.45f);
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
				world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 0.85f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 0.8f);

				ParticleEffect.FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.25f, 15, loc, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.25f, 80, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.35f, 45, loc, 40);
				ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 100, loc, 40);
				ParticleEffect.SMOKE_LARGE.display(player, 0.0f, 0.0f, 0.0f, 0.3f, 22, loc, 40);
				ParticleEffect.EXPLOSION_LARGE.display(player, 0.0f, 0.0f, 0.0f, 0f, 1, loc, 40);

				for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
					// The cast to LivingEntity assumes canBeDamaged passes only living entities.
					if (Utils.canBeDamaged(player, e)) {
						LivingEntity le = (LivingEntity) e;
						// Each target takes 3.5 times the weapon-based skill damage and is then
						// pushed away from the blast centre.
						data.skillDamage(new DamageParameters(le).weapon(weapon).ability(abil).damageMultiplier(3.5));
						Utils.KnockAway(loc, le, magnitude);
					}
				}
			}
		});

		// runTaskTimer with delay 0 and period 1 starts at once and repeats each server tick until
		// cancelled.
		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.0f, 2, arrow.getLocation(), 40);
				// Stops the trail and removes the arrow once it has landed or gone, so spent
				// arrows do not stay in the world.
				if (!arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
					cancel();
					arrow.remove();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		
		return null;
	}
}
