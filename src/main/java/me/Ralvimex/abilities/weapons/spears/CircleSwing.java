/*
 * Implements a castable spear skill that damages every qualifying entity around the caster at 300%
 * and then plays a spinning particle sweep. The hits land immediately, with upgrades adding
 * knockback and per-hit cooldown refunds, while the visual task runs on its own until it completes
 * a full turn.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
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
import org.bukkit.util.Vector;

public class CircleSwing extends Ability {
	
	private static final Random RANDOM = new Random();

	public CircleSwing(Core plugin, Player player) {
		super(plugin, player);
		mId = "Spear Twirl";
		mName = "Circle Swing";
		mShortName = "CiSw";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 8;
		mDescription = "Spins and sweeps your spear around you, dealing 300% physical damage.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final World world = player.getWorld();
		final double range = weapon.mAttackRange + 0.5;
		// A box with half-width range (attack range plus 0.5) and half-height 3 around the player,
		// so targets in any direction count.
		for (Entity e : player.getNearbyEntities(range, 3, range)) {
			if (Utils.canBeDamaged(player, e)) {
				LivingEntity entity = (LivingEntity) e;
				data.skillDamage(
						new DamageParameters(entity)
						.weapon(weapon)
						.ability(this)
						.damageMultiplier(3)
						);
				final Location loc = entity.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 15, loc, 40.0);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.2F, 30, loc, 40.0);
				if (mUpgradeLevel >= 1) {
					Utils.KnockAway(player.getLocation(), entity, 0.25f, 0.35f);
					if (mUpgradeLevel >= 2) {
						// Each hit refunds 10 cooldown; four targets refund 40.
						mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
					}
				}
			}
		}
		
		// The ring's centre is the player's location at cast time, and its radius is a fixed 4,
		// independent of weapon range.
		new BukkitRunnable() {
			
			double rotation = 0;
			double radius = 4;
			Location loc = player.getLocation();
			double y = 0;
			
			@Override
			public void run() {
				boolean sound = false;
				// Two 15-degree steps per tick make 30 degrees per tick; rotation reaches 360 on
				// the 24th step, ending the task after 12 ticks.
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// loc is shifted to the ring point and shifted back below, so the centre never
					// drifts; the height 1 + sin(y) stays between 0 and 2 as y grows 0.15 per
					// step.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = loc.clone().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// At most 100 steps of length 0.4, stopping early once within 0.5 of the ring
					// point.
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(player, 0.1F, 0.1F, 0.1F, 0.05F, 2, l, 40.0);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1F, 0.1F, 0.1F, 0.05F, 1, l, 40.0);
						if (l.distance(loc) <= 1) {	
							ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					
					ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, loc, 40.0);
					ParticleEffect.CRIT.display(player, 0.3F, 0.3F, 0.3F, 0.4F, 15, loc, 40.0);
					
					// The flag resets each tick, so the sounds play once per tick with a random
					// pitch spread of 0.5.
					if (!sound) {
						world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.9f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1f, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					
					rotation+= 15;
					y += 0.15;
					if (rotation >= 360) {
						this.cancel();
						return;
					}
				}
				
			}
		}.runTaskTimer(mPlugin, 0, 1);

		putOnCooldown();

		return null;
	}

}
