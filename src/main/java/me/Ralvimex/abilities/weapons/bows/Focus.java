/*
 * Bow ability that plays sounds and particles near the player's body, then applies one of three
 * Focus statuses. The status is chosen by upgrade level, and from level 2 on it lasts longer. It
 * overrides only cast, so all lasting effect comes from the status added to the player data.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Focus extends Ability {
	public Focus(Core plugin, Player player) {
		super(plugin, player);
		mId = "Focus";
		mName = "Focus";
		mShortName = "FOC";
		mCooldown = 500;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 7;
		mDescription = "For the next 10 seconds, lose 30% of your total movement speed and increase your Critical Strike Chance by 10% and " +
					   "your Physical Damage by 15%.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		// Raised one block so sounds and particles start at body height rather than at the feet.
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 1.1f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.25f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.0f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.75f);
		
		ParticleEffect.CLOUD.display(player, 0.0f, 0.0f, 0.0f, 0.2f, 25, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
		ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Tier by upgrade level: 0 gives FOCUS_I, 1 or 2 give FOCUS_II, and 3 or more give
		// FOCUS_III.
		TemporaryStatuses statuses = TemporaryStatuses.FOCUS_I;
		if (mUpgradeLevel >= 1) {
			statuses = TemporaryStatuses.FOCUS_II;
			if (mUpgradeLevel >= 3) {
				statuses = TemporaryStatuses.FOCUS_III;
			}
		}
		TemporaryStatus status = data.addTemporaryStatus(statuses);
		status.mEntity = player;
		// Duration is chosen apart from the tier: levels 0 and 1 get 200, level 2 and up get 300,
		// so level 2 gives FOCUS_II for 300.
		status.mTime = mUpgradeLevel >= 2 ? 300 : 200;
		status.run();
		
		putOnCooldown();
		
		return null;
	}
}
