package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;

/*
 * Allows the player to Sprint Dash
 */
public class SprintDash extends Ability {
	// Ability's constructor
	public SprintDash(Core plugin, Player player) {
		super(plugin, player);
		mId = "Sprint Dash";
		mName = mId;
		mShortName = "DASH";
		mCooldown = 60;
		mVisible = false;
		mDescription = "Allows for Sprint Dashing";
	}

	@Override
	public boolean onSprintActivation(PlayerToggleSprintEvent event) {
		// Get reference to player
		Player player = mPlayer;

		// Nothing to do while on cooldown
		if (isOnCooldown()) {
			return true;
		}

		// Get reference to the player's data
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// Check whether player is allowed to dash
		if (event.isSprinting() && !player.isFlying() && (data.isInCombat() || (boolean)
				data.mOptions.getOptionValue(RPGOption.DASH_OUT_OF_COMBAT))) {
			// Any active status can veto the dash; one false from onDash cancels it before
			// cooldown is applied.
			for (TemporaryStatus status: data.mStatuses) {
				if (!status.onDash()) {
					return false;
				}
			}

			TemporaryStatus status = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH);
			// Run dash logic if the player isn't already dashing
			if (status == null) {
				TemporaryStatus dash = data.addTemporaryStatus(TemporaryStatuses.SPRINT_DASH);
				// The dash status lasts 15 units of its own timer.
				dash.mTime = 15;
				dash.mEntity = player;
				dash.run();
				putOnCooldown();
			}
		}
		return true;
	}
}
