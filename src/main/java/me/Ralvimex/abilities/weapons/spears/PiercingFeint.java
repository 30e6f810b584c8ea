/*
 * Spear ability that leaps the player backwards and, four ticks later, thrusts forward along the
 * look direction, damaging entities in a straight line. cast applies the leap and cooldown at once
 * and schedules the thrust. The thrust reads the player's position and facing at that later
 * moment, not at cast time. A held status is ended one tick after a non-melee ability damage
 * event.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PiercingFeint extends Ability {

	/**
	 * Status to end on the next non-melee ability damage; the field is cleared when that happens.
	 */
	private TemporaryStatus mStatus;

	public PiercingFeint(Core plugin, Player player) {
		super(plugin, player);
		mId = "Piercing Feint";
		mName = "Piercing Feint";
		mShortName = "PIER";
		mCooldown = 180;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 9;
		mDescription = "Leap backwards before thrusting your spear forward, dealing 765% Physical Damage to the first enemy you hit, and 80% less for all remaining enemies in a straight line. Deal 20% bonus Physical Damage when hitting an enemy at your maximum range.";
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		if (mStatus != null && !event.isMelee()) {
			new BukkitRunnable() {
				// The runnable keeps its own reference because the field is set to null right
				// after scheduling, so the cancel lands one tick later.
				TemporaryStatus status = mStatus;

				@Override
				public void run() {
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1);
			mStatus = null;
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		World world = player.getWorld();
		Location loc = player.getLocation().add(0, 0, 0);
		// Reversed look direction, so the leap goes away from where the player faces.
		Vector dir = loc.getDirection().normalize().multiply(-1);

		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.125f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

		// The vertical part is forced to 0.325 before renormalizing, giving a backward hop of
		// length 0.85.
		Vector vel = dir.clone().setY(0.325).normalize().multiply(0.85);
		Utils.setVelocity(player, vel);

		// Captured because inside the anonymous runnable, this would refer to the runnable instead
		// of the ability.
		Ability abil = this;
		// The cooldown begins at the leap, before the delayed thrust has hit anything.
		putOnCooldown();

		double range = weapon.mAttackRange;
		// The thrust runs 4 ticks later, after the leap has moved the player.
		new BukkitRunnable() {
			final int[] angles = new int[] {
					-45,
					135
			};

			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);

				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection().normalize();

				// Animations
				for (int angle : angles) {
					// Arcs stop one block short of the weapon's range, while the damage line walks
					// the full range.
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5D), 1.1f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
						if (ring >= 1) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
				}

				List<UUID> hit = new ArrayList<>();
				// Steps of 0.3333, three per block, so the line covers about range blocks starting
				// 1.1 above the feet.
				for (int i = 0; i < range * 3; i++) {
					loc.add(dir.clone().multiply(0.3333));

					// Damage all mobs hit
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
						if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							// Measured from the player's location to the entity's location at the
							// moment of the thrust.
							double distance = entity.getLocation().distance(mPlayer.getLocation());
							// Bonus damage within 1 block of maximum range
							double damage = range - distance < 1 ? 7.85 : 7.65;
							// The first entity takes the full multiplier and later ones a fifth.
							// With range 4, a first target 3.5 blocks away gets 7.85 because 4 -
							// 3.5 < 1. A first target 2 blocks away gets 7.65, and a later target
							// at that distance gets 1.53.
							data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(abil).damageMultiplier(hit.isEmpty() ? damage : damage * 0.2));

							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
							loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75f);
							loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.0f);

							// Recorded so the overlapping boxes of later steps skip this entity.
							hit.add(entity.getUniqueId());
						}
					}
				}
			}
		}.runTaskLater(mPlugin, 4);
		return null;
	}

}
