/*
 * A click action that opens the player's tracking menu over the stored trackables, with a back
 * callback that rebuilds the character menu; when the list is empty, running it does nothing.
 */
package me.Ralvimex.player;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;

import org.bukkit.entity.Player;

class CharacterMenuOpenTracking extends CodeSnip {
    final List trackables;
    final PlayerData data;
    final Core plugin;
    final Player player;

    CharacterMenuOpenTracking(List trackables, PlayerData data, Core plugin, Player player) {
        this.trackables = trackables;
        this.data = data;
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public void run() {
        if (trackables.size() > 0) {
            data.openTrackingMenu(trackables, () -> CharacterMenu.openCharacterMenu(this.plugin, this.player));
        }
    }
}
