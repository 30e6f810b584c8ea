/*
 * Registers /cutsceneplay, an operator-only, player-only command that looks up a cutscene by ID
 * through the plugin's cutscene manager and starts it for the sender. Tab completion offers the
 * manager's current cutscene keys.
 */
package me.Ralvimex.commands.cutscenes;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.Cutscene;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class CutscenePlay {
    public static void register(Core plugin) {
        new CommandAPICommand("cutsceneplay")
                .withPermission(CommandPermission.OP)
                .withArguments(new StringArgument("cutscene").replaceSuggestions(info -> {
                    // The keys are copied into a list and then an array on each suggestion
                    // request, so completions reflect the cutscenes loaded at that moment.
                    List<String> keys = new ArrayList<>(plugin.mCutsceneManager.getCutsceneKeys());
                    String[] suggestions = new String[keys.size()];
                    for (int i = 0; i < keys.size(); i++) {
                        suggestions[i] = keys.get(i);
                    }
                    return suggestions;
                }))
                .executesPlayer((player, args) -> {
                    Cutscene cutscene = plugin.mCutsceneManager.getCutscene((String)args[0]);
                    if (cutscene != null) {
                        plugin.mCutsceneManager.playCutscene(player, cutscene, null);
                    } else {
                        // An unknown ID is reported to the player and nothing is started.
                        FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Invalid Cutscene ID!");
                    }
                })
                .register();
    }
}
