/*
 * Fills a player's sidebar with their party, two score lines per member, in the order
 * getOrderUUIDs gives for this player. For an online member, the first line shows their number,
 * class tag, name and the bar of any skill being channelled. The second line is a unique
 * colour-code entry whose team prefix shows health and mana. An offline member gets a greyed name
 * and "Offline...". Lines from unused member positions are cleared first, and canApply gives the
 * reason the template cannot be shown, or null when the player has a party.
 */
package me.Ralvimex.player.parties;

import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;

public class PartyTemplate extends SidebarTemplate {
	public PartyTemplate() {
		mId = "party";
	}

	/**
	 * Renders a skill's channel progress as twelve bars, gold up to the progress and black after
	 * it.
	 */
	private static class ChannelBar {
		private Skill mSpell;
		public ChannelBar(Skill spell) {
			mSpell = spell;
		}

		@Override
		public String toString() {
			int progress_length = 0;
			char[] chars = "||||||||||||".toCharArray();
			double percentPerChar = 1.0 / chars.length;
			double percent = ((double) mSpell.getChannelTicks()) / mSpell.getChannelTime();
			String str = "";
			for (int i = 0; i < chars.length; i++) {
				// Bar i is gold once progress reaches i/12, so bar 0 is gold from the start; at 6
				// of 12 ticks (0.5), bars 0 to 6 are gold and 5 stay black.
				if (percent >= percentPerChar * i) {
					str += org.bukkit.ChatColor.GOLD + Character.toString(chars[i]);
				} else {
					str += org.bukkit.ChatColor.BLACK + Character.toString(chars[i]);
				}
			}

			return str;
		}
	}

	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		objective.setDisplayName(Utils.getColor("#fc9d03") + ChatColor.BOLD + "Your Party");

		Player player = scoreboard.mPlayer;
		Party party = scoreboard.mPlugin.mPartyManager.getParty(player);
		// A party is required here; canApply is the check that reports a player without one.
		List<UUID> uuids = party.getOrderUUIDs(player.getUniqueId());

		// Member position i takes two score lines, 16-2i and 15-2i; lines from unused member
		// positions are cleared so a member who left leaves nothing behind.
		for (int i = 0; i < 8; i++) {
			if (i < uuids.size()) {
				continue;
			}
			for (int j = 16 - i * 2; j > 14 - i * 2; j--) {
				if (Utils.hasScoreTaken(objective, j)) {
					scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, j));
				}
			}
		}

		// The first member takes scores 16 and 15, the second 14 and 13, and so on, so 8 members
		// end at 2 and 1.
		int score = 16;
		int line = 1;
		for (UUID uuid : uuids) {
			// Only reached with ten or more members, since a ninth still takes scores 0 and -1.
			if (score < 0) {
				break;
			}

			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			if (offlinePlayer.isOnline()) {
				Player member = offlinePlayer.getPlayer();
				PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(member.getUniqueId());
				String classPrefix = "[No]";
				if (data.mClassData != null) {
					// The class tag is the first two letters of the class name, e.g. "[Wa]" for
					// "Warrior".
					classPrefix = "[" + data.mClassData.mClass.getName().substring(0, 2) + "]";
				}
				String channelString = "";
				SkillPalette palette = data.getSkillPalette();
				if (palette != null) {
					Skill channeling = palette.getChannelingSkill();
					if (channeling != null) {
						ChannelBar bar = new ChannelBar(channeling);
						channelString = "  &6[&e" + channeling.getName() + "&6: " + bar + "&6]";
					}
				}
				Utils.replaceScore(objective, score, ChatColor.translateAlternateColorCodes('&', "&e&l" + line + ": &6" + classPrefix + " &e&l" + offlinePlayer.getName() + channelString));

				// The team is keyed by the member's UUID and takes its line's entry on every update,
				// so the entry follows the member when party order changes.
				Team team = scoreboard.mScoreboard.getTeam(member.getUniqueId().toString());
				if (team == null) {
					team = scoreboard.mScoreboard.registerNewTeam(member.getUniqueId().toString());
				}
				// The entry is only the line's colour code, which shows as blank text, so the
				// prefix carries the visible health and mana.
				team.addEntry("" + getUniqueLine(line));
				// With mBody set, health is shown as a fixed 0 in dark red instead of the member's
				// real health.
				if (data.mBody != null) {
					team.setPrefix(ChatColor.DARK_RED + "   0/" + data.mMaxHealth + " \u2764  " + getColor(data.getMana(), data.mMaxMana, true) + Math.round(data.getMana()) + "/" + data.mMaxMana + " \u2b50");
				} else {
					team.setPrefix(Utils.getHealthColor(member.getHealth(), data.getMaxHealth()) + "   " + (int) Math.ceil(member.getHealth()) + "/" + data.mMaxHealth + " \u2764  " + getColor(data.getMana(), data.mMaxMana, true) + Math.round(data.getMana()) + "/" + data.mMaxMana + " \u2b50");
				}

				// One score below the name line, so the health line appears directly under it.
				objective.getScore("" + getUniqueLine(line)).setScore(score - 1);
			} else {
				Utils.replaceScore(objective, score, ChatColor.translateAlternateColorCodes('&', "&7&l" + line + ": &8[No] &7&l" + offlinePlayer.getName()));
				// The colour-code prefix keeps each offline line distinct from the others.
				Utils.replaceScore(objective, score - 1, "" + getUniqueLine(line) + ChatColor.GRAY + "   Offline...");
			}

			line++;
			score -= 2;
		}

	}

	/**
	 * Picks a colour by quarter bands of current/max: 30 of 100 gives 0.3, which is BLUE for mana
	 * and GOLD otherwise. A ratio above 1 or below 0, or NaN from 0/0, falls through to WHITE.
	 */
	public ChatColor getColor(double current, double max, boolean mana) {
		double percent = current / max;
		if (percent <= 1.0 && percent >= 0.75) {
			return mana ? ChatColor.AQUA : ChatColor.GREEN;
		} else if (percent < 0.75 && percent >= 0.5) {
			return mana ? ChatColor.DARK_AQUA : ChatColor.YELLOW;
		} else if (percent < 0.5 && percent >= 0.25) {
			return mana ? ChatColor.BLUE : ChatColor.GOLD;
		} else if (percent < 0.25 && percent >= 0.0) {
			return mana ? ChatColor.DARK_BLUE : ChatColor.RED;
		}
		return ChatColor.WHITE;
	}

	public ChatColor getUniqueLine(int lineNum) {
		switch (lineNum) {
			case 1:
				return ChatColor.WHITE;
			case 2:
				return ChatColor.GRAY;
			case 3:
				return ChatColor.DARK_GRAY;
			case 4:
				return ChatColor.BLACK;
			case 5:
				return ChatColor.BLUE;
			case 6:
				return ChatColor.DARK_BLUE;
			case 7:
				return ChatColor.AQUA;
			case 8:
				return ChatColor.DARK_AQUA;
			default:
				return ChatColor.WHITE;
		}
	}

	@Override
	public String canApply(Core plugin, Player player) {
		Party party = plugin.mPartyManager.getParty(player);
		if (party == null) {
			return "You are not in a party!";
		}
		return null;
	}
}
