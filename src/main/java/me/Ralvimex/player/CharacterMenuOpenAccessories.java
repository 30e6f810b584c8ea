/*
 * A click action that, when run, opens the stored accessory data's menu for the stored player and
 * player data, all fixed when the action is built.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.entity.Player;

class CharacterMenuOpenAccessories extends CodeSnip {
    final AccessoryData accessoryData;
    final Player player;
    final PlayerData data;

    CharacterMenuOpenAccessories(AccessoryData accessoryData, Player player, PlayerData data) {
        this.accessoryData = accessoryData;
        this.player = player;
        this.data = data;
    }

    @Override
    public void run() {
        accessoryData.openMenu(player, this.data);
    }
}
