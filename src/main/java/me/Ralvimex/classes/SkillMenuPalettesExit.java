/*
 * An Exit click action: it runs the given OnBack when there is one, otherwise closes the player's
 * inventory, so a null onBack means leaving the menus entirely.
 */
package me.Ralvimex.classes;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.entity.Player;

class SkillMenuPalettesExit extends CodeSnip {
    final SkillMenu.OnBack onBack;
    final Player player;

    SkillMenuPalettesExit(SkillMenu.OnBack onBack, Player player) {
        this.onBack = onBack;
        this.player = player;
    }

    @Override
    public void run() {
        if (onBack != null) {
            onBack.onBack();
        } else {
            player.closeInventory();
        }
    }
}
