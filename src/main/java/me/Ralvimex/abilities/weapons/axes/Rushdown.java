/*
 * An axe cast ability that works in two stages. cast adds a speed status and keeps it in mStatus;
 * while that status still has time left, the next AbilityCastEvent settles it. A sprinting axe
 * auto attack becomes a 350% cleave in a cone, and any other cast event just ends the status. Both
 * outcomes cancel and clear mStatus, so each cast empowers at most one attack.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Rushdown extends Ability {
	
	/**
	 * Speed status from the latest cast; non-null with positive mTime means the next qualifying
	 * attack is empowered.
	 */
	private TemporaryStatus mStatus = null;

	public Rushdown(Core plugin, Player player) {
		super(plugin, player);
		mId = "Rushdown";
		mName = "Rushdown";
		mShortName = "RUSH";
		mCooldown = 240;
		mWeaponType = WeaponType.AXE;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Gain 10% Movement Speed every 0.5 seconds for the next 3 seconds, and your next Normal Attack will cleave the area in front of you,"
				+ " dealing 350% Physical Damage to all enemies in a cone.";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// With no status or an expired one, the event passes through untouched.
		if(mStatus != null && mStatus.mTime > 0) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			// A non-sprinting swing, a non-auto-attack cast or a non-axe weapon falls to the else
			// branch and discards the empowerment.
			if(player.isSprinting() && event.isAutoAttack() && weapon.mWeapon == WeaponType.AXE) {
				event.setCancelled(true);
				Location loc = player.getLocation().add(0, 1.15, 0);
				World world = loc.getWorld();
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
				world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.64f);
				Vector dir = player.getEyeLocation().getDirection().normalize();
				// The speed status ends as soon as the cleave fires, before any damage is dealt.
				mStatus.cancel();
				mStatus = null;
				double range = weapon.mAttackRange + 0.5;
				// A multiplier of 3.5 gives the 350% damage.
				double damage = 3.5d;
				boolean hit = false;
				for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
					if(Utils.canBeDamaged(player, e)) {
						// A dot product above 0.2 on unit vectors means within about 78 degrees of
						// the look direction.
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
						// Only hit entities inside the cone in front of the player
						if(dir.dot(toMobVector) > 0.2) {
							LivingEntity le = (LivingEntity) e;
							data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(damage));
							Location l = le.getLocation().add(0, 1, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 10, l, 40);
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.65f, 30, l, 40);
							hit = true;
							// From level 2, each hit enemy is knocked away from the swing origin
							// and the player's velocity is set to the look direction with Y raised
							// to 0.25, normalized and scaled to 0.65; it is set rather than added,
							// so several hits give the same lunge.
							if(mUpgradeLevel >= 2) {
								Utils.KnockAway(loc, le, 0.325f, 0.4f);
								Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);
								Utils.setVelocity(player, vel);
							}
						}
					}
				}

				if(hit) {
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1f);
				}
				else
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 0.75f);

				new BukkitRunnable() {

					// d steps by 40, so slices start at 30, 70 and 110, each spanning 30 degrees,
					// and the task stops after the third tick when d reaches 150.
					double d = 30;

					@Override
					public void run() {
						for(double r = 1; r < range; r += 0.5) {
							for(double degree = d; degree < d + 30; degree += 5) {
								double radian1 = Math.toRadians(degree);
								Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
								vec = VectorUtils.rotateZAxis(vec, 20);
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
								Location l = loc.clone().add(vec);
								ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1F, 1, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.075F, 1, l, 40);
								if(r >= range - 0.5)
									ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0.015f, 1, l, 40);
							}
						}

						d += 40;
						if(d >= 150) {
							this.cancel();
						}
					}

				}.runTaskTimer(mPlugin, 0, 1);
				// Only the item cooldown is set here because the ability cooldown already started
				// in cast.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
			}
			else {
				mStatus.cancel();
				mStatus = null;
			}
		}
		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Level 1 and above uses the stronger speed status.
		TemporaryStatuses statuses = (mUpgradeLevel >= 1) ? TemporaryStatuses.RUSHDOWN_SPEED_II : TemporaryStatuses.RUSHDOWN_SPEED_I;
		
		mStatus = data.addTemporaryStatus(statuses);
		mStatus.mEntity = player;
		// mTime is what onAbilityCast checks to decide whether the empowerment is still live.
		mStatus.mTime = 60;
		mStatus.run();
		
		putOnCooldown();
		return null;
	}

	
}
