/*
 * Makes the caster hop and dash forward, damaging and knocking back each enemy they pass through
 * exactly once. cast gives an upward hop, waits two ticks and sets the dash velocity. It then runs
 * a per-tick task that checks for contacts until the caster lands or enters liquid. The cooldown
 * starts at cast time, before the dash itself happens.
 */
package me.Ralvimex.abilities.classes.warrior;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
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

public class Charge extends Ability {
	public Charge(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Charge";
		mName = "Charge";
		mShortName = "CRGE";
		mClass = ClassType.WARRIOR;
		mManaCost = 5;
		mCooldown = 20 * 11;
		mCastable = true;
		mDescription = "Dashes forth a decent distance, dealing 90% physical damage and knocking all enemies away from you that you intersect.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		
		// Effects & sounds
		world.playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1, 2);
		world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.15f);
		
		player.setVelocity(new Vector(0, 0.6, 0));

		Vector dir = player.getLocation().getDirection();
		
		// Only the horizontal parts are scaled, and 0.3 is added upward. Looking level due north,
		// (0,0,-1) becomes (0,0.3,-1.3), or (0,0.3,-1.5) with upgrade 1.
		double magnitude = mUpgradeLevel >= 1 ? 1.5 : 1.3;
		dir.setY(dir.getY() + 0.3);
		dir.setX(dir.getX() * magnitude);
		dir.setZ(dir.getZ() * magnitude);
		
		new BukkitRunnable() {
            @Override
            public void run() {
				// The two-tick delay lets the 0.6 upward hop lift the caster before the dash
				// velocity replaces it.
				player.setVelocity(dir);
				new BukkitRunnable() {
					int t = 0;
					// Tracks targets already struck during this dash, so each takes damage and
					// knockback only once.
					Set<LivingEntity> hit = new HashSet<LivingEntity>();
					@Override
					public void run() {
						t++;

						Location loc = player.getLocation();
						ParticleEffect.CLOUD.display(player, 0, 0, 0, 0f, 1, loc, 40);
						ParticleEffect.FLAME.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);
						
						// The contact check is a 1.5-block box around the caster, repeated every
						// tick while the dash lasts.
						for(Entity entity : player.getNearbyEntities(1.5, 1.5, 1.5)) {
							if (Utils.canBeDamaged(player, entity)) {
								LivingEntity le = (LivingEntity) entity;
								if (hit.add(le)) {
									DamageParameters info = new DamageParameters();
									info.entity = le;
									info.weapon(weapon).damageMultiplier(0.9);
									
									// Upgrade Level 3: triple threat.
									if (mUpgradeLevel >= 3)
										info.threatMultiplier = 3;
									
									data.skillDamage(info);
									
									// Knockback is measured from the caster's current position, so
									// targets are pushed away from where the dash reached this
									// tick.
									Utils.KnockAway(player.getLocation(), le, 0.5f);
								}
							}
						}
						// Very loose check for player touching ground. Also checks ticks to stop a cancel literally the next tick after cast.
						if (t >= 2 && (player.isOnGround() || player.getLocation().getBlock().isLiquid())) this.cancel();
					}
				}.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin, 2);
		putOnCooldown();
		return null;
	}
}
