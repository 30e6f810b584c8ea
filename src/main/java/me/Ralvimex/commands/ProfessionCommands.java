/*
 * Builds one operator-only /professions command whose three subcommands let a player learn a
 * profession, learn a recipe, or open a profession menu. Each subcommand rebuilds its tab
 * suggestions on every request, either from the ProfessionType constants or from the recipe
 * manager's list. Only players can run the subcommands. When one runs, it reads the player's
 * PlayerData from the plugin's player manager and checks the matching ProfessionData. Each refusal
 * is sent as a red PROFESSIONS message instead of acting. The root command is built first, the
 * subcommands are attached to it, and only then is it registered.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class ProfessionCommands {
    /**
     * Takes the plugin instance so each lambda can reach the recipe and player managers when a
     * command runs, not at registration time.
     */
    public static void register(Core plugin) {
        // The root carries the OP permission; running it with no subcommand does nothing.
        CommandAPICommand professions = new CommandAPICommand("professions")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {

                });

        CommandAPICommand learnProfession = new CommandAPICommand("learnprofession")
                .withArguments(new StringArgument("professionType").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    // One slot per enum constant, filled with each constant's toString() in
                    // declaration order.
                    String[] result = new String[ProfessionType.values().length];
                    for (int i = 0; i < ProfessionType.values().length; ++i) {
                        result[i] = ProfessionType.values()[i].toString();
                    }
                    return result;
                })))
                .executesPlayer((player, args) -> {
                    ProfessionType type;
                    try {
                        // valueOf matches the exact constant name, case included; any other text
                        // throws IllegalArgumentException, which the catch turns into the Invalid
                        // Profession message. Because learnProfession also sits inside the try, an
                        // IllegalArgumentException thrown from it gets the same message.
                        type = ProfessionType.valueOf((String) args[0]);
                        type.learnProfession(plugin, player);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession!");
                    }
                });

        CommandAPICommand learnRecipe = new CommandAPICommand("learnrecipe")
                .withArguments(new StringArgument("recipe").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    // Suggestions are the mId of each recipe, in the order getRecipes() returns
                    // them; the list is read again on every loop step.
                    String[] result = new String[plugin.mRecipeManager.getRecipes().size()];
                    for (int i = 0; i < plugin.mRecipeManager.getRecipes().size(); ++i) {
                        result[i] = plugin.mRecipeManager.getRecipes().get(i).mId;
                    }
                    return result;
                })))
                .executesPlayer((player, args) -> {
                    // Looks up the typed id; a null result means no recipe has that id and leads
                    // to the Invalid Profession Recipe message.
                    ProfessionRecipe recipe = plugin.mRecipeManager.getRecipe((String) args[0]);

                    if (recipe != null) {
                        PlayerData playerData = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        // A null ProfessionData is taken to mean the player has not learned the
                        // recipe's profession, so the recipe is refused and the message names that
                        // profession through getName().
                        ProfessionData professionData = playerData.getProfessionData(recipe.mProfessionType);
                        if (professionData != null) {
                            recipe.learnRecipe(playerData, true);
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You have not learned the profession for this recipe, " + recipe.mProfessionType.getName());
                        }
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession Recipe!");
                    }
                });

        CommandAPICommand menu = new CommandAPICommand("menu")
                .withArguments(new StringArgument("professionType").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    String[] result = new String[ProfessionType.values().length];
                    for (int i = 0; i < ProfessionType.values().length; ++i) {
                        result[i] = ProfessionType.values()[i].toString();
                    }
                    return result;
                })))
                .executesPlayer((player, args) -> {
                    // Player data is fetched before the try, so the catch covers only the valueOf
                    // parse and the calls after it.
                    PlayerData playerData = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    ProfessionType type;
                    try {
                        type = ProfessionType.valueOf((String) args[0]);
                        ProfessionData professionData = playerData.getProfessionData(type);
                        if (professionData != null) {
                            // With an empty mRecipes list, get(0) would throw, so the player is
                            // told to learn recipes first instead.
                            if (professionData.mRecipes.size() > 0) {
                                // Opens at the player's eye location, passing 0 and the first
                                // learned recipe as the initial arguments.
                                professionData.openProfessionMenu(plugin, player, player.getEyeLocation(), 0, professionData.mRecipes.get(0));
                            } else {
                                FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You need to learn recipes first.");
                            }
                        } else {
                            FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You have not learned this profession.");
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession!");
                    }
                });

        // Subcommands are attached before the single register() call so the registered command
        // includes them.
        professions.withSubcommand(learnProfession);
        professions.withSubcommand(learnRecipe);
        professions.withSubcommand(menu);
        professions.register();
    }
}
