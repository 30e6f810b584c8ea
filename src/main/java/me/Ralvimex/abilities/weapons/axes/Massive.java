/*
 * An axe passive that turns an auto attack into a cleave once the player has dealt no ability
 * damage for 100 ticks. onAbilityDamage sets mTimer and keeps one per-tick countdown task in
 * mRunnable, and onAbilityCast only cleaves while that task is absent. The cleave cancels the
 * normal attack, damages each damageable entity in front of the player, plays a short particle
 * sweep, and starts both the ability cooldown and the weapon's item cooldown. Upgrade levels
 * shorten the cooldown, apply a weakness status to hit entities and add defense while an axe is
 * held.
 */
package me.Ralvimex.abilities.weapons.axes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Massive extends Ability {
	
	// Non-null while the player has damaged an enemy recently; the cleave is not ready then
	private BukkitRunnable mRunnable = null;
	/**
	 * Ticks left in the unready window; the countdown task lowers it once per tick and clears
	 * mRunnable when it reaches 0.
	 */
	private int mTimer = 0;

	public Massive(Core plugin, Player player) {
		super(plugin, player);
		mId = "Massive";
		mName = "Massive";
		mShortName = "MAS";
		mWeaponType = WeaponType.AXE;
		mCooldown = 80;
		mDescription = "Not damaging an enemy for 5 seconds will ready your axe, causing your next"
				+ "melee swing to become a cleave that hits enemies in an arc, dealing 125% physical melee"
				+ " damage. If you have Brave Swing active, Massive takes priority.";
	}

	@Override
	public void refreshAbilityProperties() {
		// Level 2 and above uses 40 instead of 80; lower levels set 80 again, so a refresh after
		// the level drops restores the base value.
		if(mUpgradeLevel >= 2)
			mCooldown = 40;
		else
			mCooldown = 80;
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// From upgrade level 3, holding an item whose stored item JSON builds an axe adds 5 to
		// the DEFENSE stat, keeping any value already there.
		if(mUpgradeLevel >= 3) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if(main != null && main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				// Only items carrying the stored JSON tag are parsed and rebuilt; any other held
				// item leaves the stats unchanged.
				if(nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if(construct instanceof RPGWeapon) {
						RPGWeapon weapon = (RPGWeapon) construct;
						if(weapon.mWeapon == WeaponType.AXE) {
							// merge adds 5 to an existing DEFENSE value or inserts 5 when absent,
							// so 12 becomes 17.
							event.getStats().merge(Stat.DEFENSE, 5d, Double::sum);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		// Every condition must hold: the event is not already cancelled, it is an auto attack, the
		// ability is off cooldown, the main weapon is an axe, the weapon material's item cooldown
		// has run out, and no damage countdown is running.
		if(!event.isCancelled() && event.isAutoAttack() && !mPlugin.mCooldowns.isOnCooldown(player, mId) && weapon.mWeapon == WeaponType.AXE
				&& player.getCooldown(weapon.mMaterial) <= 0 && mRunnable == null) {
			event.setCancelled(true);
			// Raised 1.25 blocks, this point is the origin for the facing test and for the sweep
			// particles.
			Location loc = player.getLocation().add(0, 1.25, 0);
			World world = loc.getWorld();
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
			ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
			world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.64f);
			Vector dir = player.getEyeLocation().getDirection().normalize();
			// With an attack range of 3 the search box reaches 3.5 blocks horizontally and 4
			// blocks vertically from the player's feet.
			double range = weapon.mAttackRange + 0.5;
			boolean hit = false;
			for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
				if(Utils.canBeDamaged(player, e)) {
					// Both vectors are unit length, so a dot product above 0.2 means an angle
					// under about 78 degrees from the look direction.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// Only hit entities inside the arc in front of the player
					if(dir.dot(toMobVector) > 0.2) {
						LivingEntity le = (LivingEntity) e;
						// A multiplier of 1.25 gives the 125% damage.
						data.skillDamage(new DamageParameters(le).ability(this).weapon(weapon).damageMultiplier(1.25f));
						Location l = le.getLocation().add(0, 1, 0);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 10, l, 40);
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.65f, 30, l, 40);
						// From level 1, hit entities that have entity data get a weakness status
						// with time 80; entities without data take only the damage.
						if(mUpgradeLevel >= 1) {
							EntityData eData = mPlugin.mEntityManager.getEntityData(le);
							if(eData != null) {
								TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.MASSIVE_WEAKNESS);
								status.mEntity = le;
								status.mApplier = player;
								status.mTime = 80;
								status.run();
							}
						}
						hit = true;
					}
				}
			}

			if(hit) {
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.75f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.0f, 0.75f);
			}
			else
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 0.75f);

			// Sweeping arc animation, 30 degrees per tick
			new BukkitRunnable() {

				// Start angle of this tick's slice: slices begin at 30, 60, 90 and 120, and after
				// the fourth tick d reaches 150 and the task stops.
				double d = 30;

				@Override
				public void run() {
					// Rings run from radius 1 in 0.5 steps below range; with range 3.5 that is 1
					// to 3, smoke is added from 1.5 and sweep particles only at 3.
					for(double r = 1; r < range; r += 0.5) {
						for(double degree = d; degree < d + 30; degree += 5) {
							double radian1 = Math.toRadians(degree);
							Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
							// The flat point is tilted 15 degrees, then turned by the pitch and
							// yaw stored in loc, which was captured at the cast, so the sweep
							// keeps the cast-time position and facing.
							vec = VectorUtils.rotateZAxis(vec, 15);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							Location l = loc.clone().add(vec);
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1F, 1, l, 40);
							if(r >= range - 2) {
								ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.01F, 1, l, 40);
								if(r >= range - 0.5)
									ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
							}
						}
					}

					d += 30;
					if(d >= 150) {
						this.cancel();
					}
				}

			}.runTaskTimer(mPlugin, 0, 1);
			putOnCooldown();
			// The item cooldown on the weapon material makes the next swing wait the weapon's
			// attack speed time.
			player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
		}
		return true;
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// Restart the 5 second window during which the cleave stays unready
		mTimer = 100;
		// Only one countdown task exists at a time; later damage just resets mTimer, so the cleave
		// stays unready until 100 ticks after the last damage.
		if(mRunnable == null) {
			mRunnable = new BukkitRunnable() {

				@Override
				public void run() {
					mTimer--;
					if(mTimer <= 0) {
						this.cancel();
						// Clearing mRunnable is what makes the cleave available again.
						mRunnable = null;
					}
				}

			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
		return true;
	}
	
	
}
