package me.Ralvimex.player.scoreboards;

import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.PartyTemplate;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.shards.ShardTemplate;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Holds one player's private scoreboard and renders the selected sidebar template onto it.
 */
public class PlayerScoreboard {

	/**
	 * Fixed, shared template instances; since they are shared, templates must not keep state tied
	 * to one player.
	 */
	public static final List<SidebarTemplate> TEMPLATE_LIST = Arrays.asList(
		new PartyTemplate(),
		new QuestTemplate(),
		new GeneralTemplate(),
		new CooldownTemplate(),
		new DPSTemplate(),
		new ShardTemplate()
	);

	public final Core mPlugin;
	public final Player mPlayer;
	public final Scoreboard mScoreboard;
	public Objective mSidebar;
	private boolean mUnregistered = false;

	public SidebarTemplate mTemplate;

	public PlayerScoreboard(Core plugin, Player player) {
		mPlugin = plugin;
		mPlayer = player;
		// Each player gets a new scoreboard, so sidebar content is never shared between players.
		mScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();

		// Apply scoreboard to player
		mPlayer.setScoreboard(mScoreboard);
	}

	/**
	 * Does nothing while no objective exists or after it has been unregistered, because entries
	 * cannot be read from a dead objective.
	 */
	public void resetScores() {
		if (mSidebar != null && !mUnregistered) {
			for (int i = 0; i < 17; i++) {
				if (Utils.hasScoreTaken(mSidebar, i)) {
					mScoreboard.resetScores(Utils.getEntryFromScore(mSidebar, i));
				}
			}
		}
	}

	public void updateScoreboard() {
		// Clear scoreboard slot if no template
		if (mTemplate == null) {
			if (mSidebar != null) {
				/*
				 * Checks if Objective is unregistered before attempting
				 * it may be removed from scoreboards while still being
				 * referenced in this class and trying to unregister again
				 * results in an Exception as does trying to unregister
				 * the Teams, this just makes sure that the scoreboard
				 * still has the Objective
				 */
				try {
					if (mScoreboard.getObjective(mSidebar.getName()) != null) {
						// Teams are removed together with the objective so the board is left empty
						// while no template is shown.
						for (Team team : mScoreboard.getTeams()) {
							team.unregister();
						}
						mSidebar.unregister();
						// The flag makes the next update register a new objective instead of
						// reusing the dead one.
						mUnregistered = true;
					}
				} catch (IllegalArgumentException | IllegalStateException e) {
					// The objective is no longer registered, so the next update must register a new one
					mUnregistered = true;
				}
			}
			mScoreboard.clearSlot(DisplaySlot.SIDEBAR);
			return;
		}

		// Check if sidebar is unregistered
		if (mSidebar == null || mUnregistered) {
			// The name "sidebar" can be reused because the earlier objective with that name was
			// unregistered first.
			mSidebar = mScoreboard.registerNewObjective("sidebar", "dummy", "Sidebar");
			mUnregistered = false;
		}

		mSidebar.setDisplaySlot(DisplaySlot.SIDEBAR);

		// Apply template
		mTemplate.apply(this);
	}
}
