/*
 * Bow ability that, on cast, throws the player backwards, plays effects, arms two empowered shots
 * and starts a timed status. Each later auto-attack gets extra damage and uses up one shot, but
 * only while shots remain and the status still has time left. cast must run first, because mShots
 * starts at 0 and mStatus at null. The last empowered shot cancels the status and clears the
 * field, so the boost ends early once both shots are spent.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class EvasiveShot extends Ability {
	/**
	 * Status started by cast; null until the first cast and again after the last empowered shot,
	 * and its remaining mTime gates the bonus.
	 */
	private TemporaryStatus mStatus;

	/**
	 * Empowered shots left; set to 2 by each cast and counted down by onAutoAttack.
	 */
	private int mShots = 0;

	public EvasiveShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Evasive Shot";
		mName = "Evasive Shot";
		mShortName = "EvS";
		mCooldown = 180;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 9;
		mDescription = "Leap backwards and gain 200% bonus attack speed on your next 2 normal attacks within 2 seconds," +
					   " each one dealing 405% bonus Physical Damage to a single enemy.";
	}
	
	@Override
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		// Adds bonus damage while empowered shots remain and the status is active
		if (mShots > 0 && mStatus != null && mStatus.mTime > 0) {
			// A flat 4.05 is added on top of the event's damage; with two shots mShots goes 2 to 1
			// to 0, and at 0 the status is cancelled.
			event.setDamage(event.getDamage() + 4.05);
			mShots--;
			if (mShots <= 0) {
				mStatus.cancel();
				mStatus = null;
			}
		}
		// Returns true in every case, whether or not the attack was boosted.
		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		mShots = 2;
		
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation();
		// The look direction is flattened to the horizontal, normalized and reversed so the leap
		// goes straight back whatever the pitch; looking along +X gives (-1,0,0), which is scaled
		// to (-1.5,0.5,0).
		Vector dir = loc.getDirection().setY(0).normalize().multiply(-1);
		Utils.setVelocity(player, dir.multiply(1.5).setY(0.5));
		
		ParticleEffect.CLOUD.display(player, 0.0f, 0.0f, 0.0f, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.125f, 60, loc, 40);

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// mEntity and mTime are set before run() so the status starts bound to the player with 40
		// time, the value onAutoAttack later checks.
		mStatus = data.addTemporaryStatus(TemporaryStatuses.EVASIVE_SHOT_ATTACK_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 40;
		mStatus.run();
		
		putOnCooldown();
		
		return null;
	}
}
