package me.Ralvimex.classes;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Deferred action for the ability menu's page turn. Running it plays the page-turn sound and
 * opens the main skill menu.
 */
class SkillMenuPageTurn extends CodeSnip {
	final Player player;
	final Core plugin;
	final List abilities;
	final int nextIndex;
	final String title;
	final boolean classPoints;
	final SkillMenu.OnBack onBack;

	/**
	 * Everything the action needs is captured here because it runs later, when the entry is used,
	 * not when it is built.
	 */
	SkillMenuPageTurn(Player player, Core plugin, List abilities, int nextIndex, String title, boolean classPoints,
			SkillMenu.OnBack onBack) {
		this.player = player;
		this.plugin = plugin;
		this.abilities = abilities;
		this.nextIndex = nextIndex;
		this.title = title;
		this.classPoints = classPoints;
		this.onBack = onBack;
	}

	@Override
	public void run() {
		// The page-turn sound plays before the menu opens, so the player hears it whether or not
		// the new page differs from the old one.
		this.player.playSound(this.player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0F, 0.8F);
		// onBack is passed on so the reopened menu's back action still leads where the original
		// did.
		SkillMenu.openMainMenu(this.plugin, this.player, this.onBack);
	}
}
