/*
 * Registers /sidebar, which lets a player pick one of the templates in
 * PlayerScoreboard.TEMPLATE_LIST by id or clear the sidebar with "none". Suggestions are built
 * from the template ids each time tab completion runs. On execution the id is matched
 * case-insensitively and the template's canApply check may refuse it. Only after that are the old
 * scores and teams removed, the new template assigned and the scoreboard redrawn.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

public class Sidebar {
    public static void register(Core plugin) {
        new CommandAPICommand("sidebar")
                .withArguments(new StringArgument("sidebar")
                        .replaceSuggestions(ArgumentSuggestions.strings(commandSender -> {
                            // One extra slot holds "none": with three templates the array has four
                            // entries, the ids at indexes 0 to 2 and "none" at 3.
                            String[] suggestions = new String[PlayerScoreboard.TEMPLATE_LIST.size() + 1];
                            for (int i = 0; i < suggestions.length; i++) {
                                if (i < suggestions.length - 1) {
                                    suggestions[i] = PlayerScoreboard.TEMPLATE_LIST.get(i).mId;
                                }
                            }
                            suggestions[suggestions.length - 1] = "none";
                            return suggestions;
                        })))
                .executes((sender, args) -> {
                    // Senders that are not players get through argument parsing, but nothing
                    // happens for them.
                    if (sender instanceof Player player) {
                        String id = (String) args[0];
                        // "none" is compared case-sensitively, unlike the template ids below. So
                        // "None" falls through to the template search and, unless some template
                        // has that id, is reported as invalid.
                        if (id.equals("none")) {
                            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                            // Clearing sets the template to null and redraws at once; scores and
                            // teams are not reset on this path.
                            data.mScoreboard.mTemplate = null;
                            data.mScoreboard.updateScoreboard();
                            player.sendMessage(ChatColor.GREEN + "Sidebar cleared.");
                            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                            return;
                        }
                        SidebarTemplate template = null;
                        for (SidebarTemplate t : PlayerScoreboard.TEMPLATE_LIST) {
                            if (t.mId.equalsIgnoreCase(id)) {
                                template = t;
                                break;
                            }
                        }
                        if (template != null) {
                            // canApply reports a refusal as a message. Null or an empty string
                            // means the template may be used; anything else is shown in red and
                            // nothing changes.
                            String canApply = template.canApply(plugin, player);
                            if (canApply != null && !canApply.isEmpty()) {
                                player.sendMessage(ChatColor.RED + canApply);
                                return;
                            }
                            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                            // Old scores and teams are cleared before swapping templates, so lines
                            // and team prefixes from the previous layout do not linger.
                            data.mScoreboard.resetScores();
                            for (Team team : data.mScoreboard.mScoreboard.getTeams()) {
                                team.unregister();
                            }
                            data.mScoreboard.mTemplate = template;
                            data.mScoreboard.updateScoreboard();
                            player.sendMessage(ChatColor.GREEN + "Sidebar changed successfully.");
                            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 1.25f);
                        }
                        else {
                            player.sendMessage(ChatColor.RED + "Invalid Sidebar Template!");
                        }
                    }
                })
                .register();
    }
}
