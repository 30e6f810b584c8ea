/*
 * Fills the "instance" sidebar for a player inside a shard instance: it clears scores 0 to 16,
 * sets the title from the shard type's name and the shard name, and writes one line per visible
 * objective. canApply limits it to players whose world carries an instance.
 */
package me.Ralvimex.shards;

import me.Ralvimex.Core;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class ShardTemplate extends SidebarTemplate {
	public ShardTemplate() {
		mId = "instance";
		
	}
	
	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		Player player = scoreboard.mPlayer;
		
		// Clears every score from 0 to 16 so lines from a previous apply or template do not
		// remain.
		for(int i = 0; i < 16+1; i++) {
			if(Utils.hasScoreTaken(objective, i)) {
				scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, i));
			}
		}

		Core plugin = Core.getInstance();
		
		// Relies on canApply having passed, since getShard returns null outside an instance.
		ShardInstance instance = plugin.mShardManager.getShard(player);
		Shard shard = instance.mShard;

		objective.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&7" + shard.getShardType().getName() + ": &f" + shard.mName));

		// Lines are written from score 16 downward, so the first listed objective appears at the
		// top.
		int i = 16;
		for(ShardObjective Objective : instance.mObjectives) {
			if(Objective.isHidden()) continue;
			String checkmark = "" + ChatColor.of("#9ce4ff") + " \u2714";
			// Complete objectives, including all optional ones, get the colored checkmark
			// appended.
			if(Objective.showNumber()) Utils.replaceScore(objective, i--, ChatColor.translateAlternateColorCodes('&', "&7- &f" + Objective.getDescription() + ": " + Objective.getData() + "&7/&f" + Objective.getRequiredData()) + (Objective.isComplete() ? checkmark : ""));
			else Utils.replaceScore(objective, i--, ChatColor.translateAlternateColorCodes('&', "&7- &f" + Objective.getDescription()) + (Objective.isComplete() ? checkmark : ""));

			
		}
	}
	
	@Override
	public String canApply(Core plugin, Player player) {
		return plugin.mShardManager.getShard(player) != null ? null : "You are not in an Instance!";
	}
}
