/*
 * Swings a sword upward at valid targets in front of the player and, on any hit, launches the
 * player upward. cast damages the targets and starts the upgrade effects; it always draws the arc
 * and applies the cooldown. At upgrade level 1, mSpeed is set for 20 ticks, and the next
 * onAbilityDamage call within that time grants a speed status. At upgrade level 2, a damage bonus
 * status is kept in mStatus, and onAbilityDamage cancels it on the first non-melee ability damage.
 * cast must therefore run before onAbilityDamage for either effect to apply.
 */
package me.Ralvimex.abilities.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RisingSlash extends Ability {
	
	/**
	 * The damage bonus status started by the last cast that hit at upgrade level 2; it is nulled
	 * once handed off for cancelling.
	 */
	private TemporaryStatus mStatus;
	/**
	 * True for up to 20 ticks after a cast that hit at upgrade level 1; consumed by the first
	 * onAbilityDamage call in that time.
	 */
	private boolean mSpeed = false;
	
	public RisingSlash(Core plugin, Player player) {
		super(plugin, player);
		mId = "Rising Slash";
		mName = "Rising Slash";
		mShortName = "RiS";
		mCooldown = 160;
		mWeaponType = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 8;
		mDescription = "Leap into the air and swing your sword upward, dealing 280% " +
				"physical damage and knocking up all enemies in front of you.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		if (mSpeed) {
			// Clearing the flag first grants the speed status at most once per cast.
			mSpeed = false;
			
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.RISING_SLASH_SPEED);
			status.mEntity = player;
			status.mTime = 80;
			status.run();
		}
		
		// The cancel is deferred by one tick, so the status stays in place while the current event
		// is handled. The task keeps its own copy because mStatus is cleared right away.
		if (mStatus != null && !event.isMelee()) {
			new BukkitRunnable() {
				TemporaryStatus status = mStatus;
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
		
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		// VISUALS
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		
		double range = weapon.mAttackRange + 0.5;
		boolean hit = false;
		// A box reaching range horizontally and 4 blocks vertically each way from the feet. For
		// example, an attack range of 3 gives 3.5 by 4 by 3.5.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				
				final Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// The direction runs from chest height to the target's feet. A dot product above
				// 0.2 accepts targets within about 78 degrees of the look direction.
				if (dir.dot(toMobVector) > 0.2) {
					
					LivingEntity le = (LivingEntity) e;
					data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(2.8));
					
					hit = true;
					
					final Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, -1, 1);
					
				}
			}
		}
		
		if (hit) {
			
			// VISUALS
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.7f);
			
			// A nearly vertical launch: the flattened look direction scaled to 0.015, plus 0.85
			// upward.
			Utils.setVelocity(player, dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, 0.85, 0)));
			
			if (mUpgradeLevel >= 1) {
				mSpeed = true;
				// Resets the flag after 20 ticks if no ability damage has consumed it.
				new BukkitRunnable() {
					public void run() {
						mSpeed = false;
					}
				}.runTaskLater(mPlugin, 20);
			}
			
			if (mUpgradeLevel >= 2) {
				mStatus = mPlugin.mStatusManager.getStatus(TemporaryStatuses.RISING_SLASH_DAMAGE_BONUS);
				mStatus.mEntity = player;
				mStatus.mTime = 20;
				mStatus.run();
			}
		}
		
		// Drawn whether or not anything was hit; the boolean argument is true when the client
		// reports a left main hand. Dust grows by 0.1 per ring from 0.9. Flame and smoke start at
		// ring 4, and a cloud appears only at ring 7.
		Utils.drawHalfArc(mPlugin, loc, range - 0.75, 105, 10, 160, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 7, 0, 10, 0.25, (point, rings) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 7.0), 0.9f + 0.1f * rings), 0, 0, 0, 1, 1, point, 40);
			if (rings >= 4) {
				ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0.02f, 1, point, 40);
				ParticleEffect.SMOKE_NORMAL.display(player, 0.015f, 0.015f, 0.015f, 0.1f, 2, point, 40);
				if (rings == 7) {
					ParticleEffect.CLOUD.display(player, 0, 0, 0, 0, 1, point, 40);
				}
			}
		});
		
		putOnCooldown();
		return null;
	}

}
