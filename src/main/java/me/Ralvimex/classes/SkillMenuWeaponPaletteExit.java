/*
 * An Exit click action for a weapon palette page: it calls the stored OnBack when one is set, and
 * otherwise closes the player's open inventory instead.
 */
package me.Ralvimex.classes;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.entity.Player;

class SkillMenuWeaponPaletteExit extends CodeSnip {
    final SkillMenu.OnBack onBack;
    final Player player;

    SkillMenuWeaponPaletteExit(SkillMenu.OnBack onBack, Player player) {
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
