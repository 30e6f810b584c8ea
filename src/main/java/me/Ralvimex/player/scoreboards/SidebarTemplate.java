package me.Ralvimex.player.scoreboards;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

/**
 * Base for sidebar layouts; subclasses set their own id and draw their lines in apply.
 */
public class SidebarTemplate {

	public String mId = "SidebarTemplate";

	// Override to check for certain conditions to apply
	public String canApply(Core plugin, Player player) {
		return null;
	}

	public void apply(PlayerScoreboard playerScoreboard) {

	}

}
