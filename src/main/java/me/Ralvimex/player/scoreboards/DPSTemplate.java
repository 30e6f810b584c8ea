/*
 * Shows the player's recorded combat totals in four rows from score 16 down: time in seconds,
 * damage, hit count and damage per second.
 */
package me.Ralvimex.player.scoreboards;

import java.text.DecimalFormat;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class DPSTemplate extends SidebarTemplate {

	/**
	 * Prints at most two decimal places and drops trailing zeros.
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");

	public DPSTemplate() {
		mId = "dps";
	}

	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		objective.setDisplayName(Utils.getColor("#66d4ff") + ChatColor.BOLD + "Your DPS");

		Player player = scoreboard.mPlayer;

		// Reset text for changes
		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(objective, i)) {
				scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, i));
			}
		}

		PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Damage divided by seconds, so 150 over 60 gives 2.5; when no seconds are recorded the
		// result is 0 instead of a division by zero.
		double dps = data.mDamageRecorder.getSeconds() != 0 ? data.mDamageRecorder.getDamage() / data.mDamageRecorder.getSeconds() : 0;

		int score = 16;
		// The "&" codes are turned into colour codes before each row is stored.
		Utils.replaceScore(objective, score--, ChatColor.translateAlternateColorCodes('&', "&7Total Time: &e" + data.mDamageRecorder.getSeconds() + "s"));
		Utils.replaceScore(objective, score--, ChatColor.translateAlternateColorCodes('&', "&7Total Damage: &e" + data.mDamageRecorder.getDamage()));
		Utils.replaceScore(objective, score--, ChatColor.translateAlternateColorCodes('&', "&7Total Hits: &e" + data.mDamageRecorder.getHits()));
		// This is the last row, so the score is not decremented.
		Utils.replaceScore(objective, score, ChatColor.translateAlternateColorCodes('&', "&7DPS: &e" + FORMAT.format(dps)));
	}

}
