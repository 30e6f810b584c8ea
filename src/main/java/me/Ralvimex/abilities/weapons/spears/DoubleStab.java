/*
 * Performs two spear thrusts, 5 ticks apart, from one repeating task. Each run draws two curved
 * particle slashes and walks a straight line ahead of the player, damaging each entity it meets
 * once. The first entity hit takes the full multiplier and the rest take a reduced share.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DoubleStab extends Ability {
	public DoubleStab(Core plugin, Player player) {
		super(plugin, player);
		mId = "Double Stab";
		mName = "Double Stab";
		mShortName = "DStb";
		mCooldown = 120;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Quickly thrust your spear forward twice, dealing 200% and 310% Physical " +
				"Damage respectively to the first enemy you hit, and 80% less damage for all " +
				"remaining enemies in a straight line.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		new BukkitRunnable() {
			int t = 0;
			// Each even tick negates a local copy of each angle, so the second stab mirrors the
			// first and the array itself stays unchanged.
			final int[] angles = { -45, 135 };
			@Override
			public void run() {
				t++;
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
				world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1, 1.25f);
				Location loc = player.getLocation().add(0, 1.1, 0);
				Vector dir = loc.getDirection().normalize();
				for (int angle : angles) {
					angle *= t % 2 == 0 ? -1 : 1;
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25d, (l, ring) -> { 
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d), 1.1f + (0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
						if (ring >= 1) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
				}

				double critChance = 0 + (mUpgradeLevel >= 3 ? 0.03 : 0);
				boolean sound = false;
				List<UUID> hit = new ArrayList<>();
				// The first stab uses multiplier 2.0 and the second uses 3.1.
				double damage = t == 1 ? 2.0d : 3.1d;
				// The walk starts 1.1 above the feet and takes range*3 steps of 0.3333, checking a
				// 0.5 box at each step. With attack range 4, range is 4.5, which gives 14 steps
				// and about 4.67 blocks.
				for (int i = 0; i < range * 3; i++) {
					loc.add(dir.clone().multiply(0.3333));
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
						// hit is rebuilt for each stab, so an entity takes damage at most once per
						// stab; whoever comes first gets the full multiplier and later ones get
						// 20% of it.
						if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(abil).damageMultiplier(hit.isEmpty() ? damage : damage * 0.2));
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2F, 20, loc, 40);
							if (!sound) {
								loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
								loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
								sound = true;
							}
							hit.add(entity.getUniqueId());
						}
					}
				}
				// The task repeats every 5 ticks and ends after the second stab.
				if (t >= 2) {
					cancel();
				}
			}
			// These fields are set when the runnable is built, before its first run, so run can
			// read them even though they are declared below it.
			final Ability abil = DoubleStab.this;
			final double range = weapon.mAttackRange + 0.5;
		}.runTaskTimer(mPlugin, 0, 5);
		putOnCooldown();
		return null;
	}
}
