/*
 * Shows the player's name, level, XP, health, mana and active status effects in rows written from
 * score 16 downward. getColor colours the health and mana values by how full they are. The status
 * list is cut short with a summary row before it runs past the bottom of the sidebar.
 */
package me.Ralvimex.player.scoreboards;

import java.util.List;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class GeneralTemplate extends SidebarTemplate {

	public GeneralTemplate() {
		mId = "general";
	}

	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		objective.setDisplayName(Utils.getColor("#66d4ff") + ChatColor.BOLD + "Your Information");

		Player player = scoreboard.mPlayer;

		// Reset text for changes
		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(objective, i)) {
				scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, i));
			}
		}

		PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		int score = 16;
		Utils.replaceScore(objective, score--, ChatColor.GRAY + "Name: " + ChatColor.WHITE + player.getName());
		Utils.replaceScore(objective, score--, ChatColor.GRAY + "Level: " + ChatColor.AQUA + data.mClassData.mLevel);
		Utils.replaceScore(objective, score--, ChatColor.GRAY + "XP: " + ChatColor.GREEN + data.getXP() + ChatColor.DARK_GREEN + "/" + ChatColor.GREEN + data.getXPUntilNext());
		// A bare colour code acts as a blank separator; WHITE here and BLACK below keep the two
		// entries distinct, because each row's text is its own key.
		Utils.replaceScore(objective, score--, "" + ChatColor.WHITE);

		// While mBody is set, health shows as 0 of the maximum in dark red instead of the player's
		// actual health.
		if (data.mBody != null) {
			Utils.replaceScore(objective, score--, ChatColor.RED + "Health: " + ChatColor.DARK_RED + "0/" + data.mMaxHealth + " ❤");
		} else {
			Utils.replaceScore(objective, score--, ChatColor.RED + "Health: " + getColor(player.getHealth(), data.mMaxHealth, false) + Math.round(player.getHealth()) + "/" + data.mMaxHealth + " ❤");
		}

		Utils.replaceScore(objective, score--, ChatColor.AQUA + "Mana: " + getColor(data.getMana(), data.mMaxMana, true) + Math.round(data.getMana()) + "/" + data.mMaxMana + " ⭐");
		Utils.replaceScore(objective, score--, "" + ChatColor.BLACK);

		List<TemporaryStatus> statusList = data.mStatuses;

		Utils.replaceScore(objective, score--, ChatColor.GOLD + "Status Effects:");
		int statuses = 0;
		if (statusList.size() > 0) {
			for (TemporaryStatus status : data.mStatuses) {
				// Statuses with no time left are skipped; "None" is written only when the list
				// itself is empty.
				if (status.mTime > 0) {
					String name = status.mType.getChatColor() + status.mStatusName;
					if (name.length() > 32) {
						name = name.substring(0, 31) + "...";
					}
					Utils.replaceScore(objective, score, ChatColor.YELLOW + " - " + name + ": " + ChatColor.WHITE + status.mTime / 20 + "s");
					score--;
					statuses++;
					// Statuses start at score 8, so up to six are shown (scores 8 to 3); after the
					// sixth the score falls to 2, then to 1 for the summary row.
					if (score <= 2) {
						score--;
						Utils.replaceScore(objective, score, ChatColor.GRAY + "  " + (data.mStatuses.size() - statuses) + " more Status Effects...");
						break;
					}
				}
			}
		} else {
			Utils.replaceScore(objective, score--, ChatColor.GRAY + " - None...");
		}
	}

	public ChatColor getColor(double current, double max, boolean mana) {
		// The fraction of the maximum picks the colour, so 30 of 40 gives 0.75, the top band;
		// values above 1 or below 0, and NaN from a zero maximum, fall through to white.
		double percent = current / max;
		if (percent <= 1.0 && percent >= 0.75) {
			return mana ? ChatColor.AQUA : ChatColor.GREEN;
		} else if (percent < 0.75 && percent >= 0.5) {
			return mana ? ChatColor.DARK_AQUA : ChatColor.YELLOW;
		} else if (percent < 0.5 && percent >= 0.25) {
			return mana ? ChatColor.BLUE : ChatColor.GOLD;
		} else if (percent < 0.25 && percent >= 0) {
			return mana ? ChatColor.DARK_BLUE : ChatColor.RED;
		} else {
			return ChatColor.WHITE;
		}
	}

}
