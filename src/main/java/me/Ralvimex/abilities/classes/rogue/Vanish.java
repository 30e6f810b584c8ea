/*
 * Grants the caster a leveled invisibility status and keeps it in mStatus so the cast and damage
 * hooks can end it early. A non-auto-attack ability cast or an ability damage event cancels a
 * status with time left and clears the reference.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Vanish extends Ability {
	
	/**
	 * Null until the first cast; reset to null when the effect is broken early.
	 */
	private TemporaryStatus mStatus = null;
	
	public Vanish(Core plugin, Player player) {
		super(plugin, player);
		mId = "Vanish";
		mName = "Vanish";
		mShortName = "VAN";
		mClass = ClassType.ROGUE;
		mManaCost = 5;
		mCooldown = 360;
		mCastable = true;
		mDescription = "Disappears into a poof of smoke, becoming invisible for 6 seconds. Getting hit or casting a skill will remove this effect.";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Auto attacks are exempt, so basic attacks do not break the effect.
		if (mStatus != null && mStatus.mTime > 0 && !event.isAutoAttack()) {
			mStatus.cancel();
			mStatus = null;
		}

		return true;
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}

		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		mStatus = data.addTemporaryStatus(TemporaryStatuses.VANISH_INVISIBILITY);
		// Duration is 120 with no upgrade and 160 from upgrade level 1.
		mStatus.mTime = (mUpgradeLevel >= 1) ? 160 : 120;
		// Maps upgrade level to status level: 0 or 1 gives 1, 2 gives 2, and 3 or higher gives 3.
		mStatus.mLevel = mUpgradeLevel >= 2 ? (mUpgradeLevel >= 3 ? 3 : 2) : 1;
		mStatus.mEntity = mPlayer;
		mStatus.run();
		
		Location loc = mPlayer.getLocation().add(0, 1, 0);
		World world = loc.getWorld();
		world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.2f);
		ParticleEffect.SMOKE_LARGE.display(mPlayer, 0, 0.4f, 0, 0.125f, 25, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0.4f, 0, 0.125f, 15, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.15f, 50, loc, 40);
		ParticleEffect.SPELL_WITCH.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.125f, 30, loc, 40);

		// The cooldown starts at cast, not when the effect ends.
		putOnCooldown();
		
		return null;
	}
}
