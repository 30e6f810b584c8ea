/*
 * Bow ability that, on cast, draws ground circles and body effects, restarts an attack-speed
 * status and grants six empowered attacks. onAutoAttack adds damage to each normal attack and
 * counts the attacks down, but only while attacks remain and the status still has time. The sixth
 * empowered attack cancels the status and clears the field, so recasting is the only way to start
 * over.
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

public class Hailstorm extends Ability {
	/**
	 * Current attack-speed status; null before the first cast and after the sixth empowered
	 * attack.
	 */
	private TemporaryStatus mStatus = null;
	/**
	 * Empowered attacks left, reset to 6 on each cast.
	 */
	private int mAttacks = 0;
	
	public Hailstorm(Core plugin, Player player) {
		super(plugin, player);
		mId = "Salvo";
		mName = "Hailstorm";
		mShortName = "HAIL";
		mCooldown = 240;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 12;
		mDescription = "Gain 200% bonus attack speed on your next 6 normal attacks within 6 seconds, each one deals 220% bonus Physical Damage." +
					   " Each consecutive arrow fired gains bonus velocity and range.";
		mLore = "'FRICKIN JUMPING BEEEEAAAANNNNSSS!!!!!!'";
	}
	
	@Override
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		// Adds bonus damage while empowered attacks remain and the status is active
		if (mAttacks > 0 && mStatus != null && mStatus.mTime > 0) {
			// Adds a flat 2.2 to the event's damage; after six boosted attacks mAttacks reaches 0
			// and the status is cancelled early.
			event.setDamage(event.getDamage() + 2.2);
			mAttacks--;
			if (mAttacks <= 0) {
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
		
		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are cleared so the location passed to the circle effects carries no view
		// direction; getLocation returns a fresh copy, so the player is not turned.
		l.setPitch(0);
		l.setYaw(0);

		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5F, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4F, false, ParticleEffect.SMOKE_NORMAL);
		
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		
		world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.25f);
		
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 25, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
		
		// A status still running from an earlier cast is cancelled first, so a recast restarts the
		// timer at 120 and refills to 6 attacks instead of stacking two statuses.
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}
		
		mStatus = data.addTemporaryStatus(TemporaryStatuses.HAILSTORM_ATTACK_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 120;
		mStatus.run();
	
		mAttacks = 6;
		
		putOnCooldown();
		
		return null;
	}
}
