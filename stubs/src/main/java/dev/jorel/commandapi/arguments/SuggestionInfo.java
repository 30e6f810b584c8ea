// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

/**
 * What a suggestion provider is told: the text typed for the current argument.
 */
public record SuggestionInfo(String currentArg) {
}
