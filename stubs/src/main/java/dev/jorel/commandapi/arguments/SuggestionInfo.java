// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import org.bukkit.command.CommandSender;

/**
 * What a suggestion provider is told: who is typing, the arguments parsed so far and the text typed
 * for the current argument.
 */
public record SuggestionInfo(CommandSender sender, Object[] previousArgs, String currentInput, String currentArg) {
}
