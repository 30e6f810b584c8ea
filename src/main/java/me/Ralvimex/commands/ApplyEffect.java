/*
 * Registers two operator-only forms of /applyeffect, which apply a named status at a given level
 * and duration. The three-argument form targets the sender and does nothing when the sender is not
 * a player. The four-argument form takes an entity selector and applies the status to each living
 * entity selected, with the sender as source when the sender is itself a living entity. Both forms
 * look up the name through the plugin's status manager and do nothing for an unknown name. Both
 * rebuild the name suggestions from the manager's current status list each time suggestions are
 * requested.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.EntitySelector;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.RPGStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatusManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ApplyEffect {
    public static void register(Core plugin) {
        new CommandAPICommand("applyeffect")
                .withArguments(new StringArgument("effect_name")
                        .replaceSuggestions(ArgumentSuggestions.strings(si -> {
                            TemporaryStatusManager manager = plugin.mStatusManager;
                            // The array gets one slot per status in the manager's list. Each entry
                            // is cast to RPGStatus to read its mName.
                            String[] suggestions = new String[manager.getStatuses().size()];
                            for (int i = 0; i < suggestions.length; i++) {
                                RPGStatus status = (RPGStatus) manager.getStatuses().get(i);
                                suggestions[i] = status.mName;
                            }
                            return suggestions;
                        })),
                        new IntegerArgument("level"),
                        new IntegerArgument("duration"))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // For the three-argument form, a console or command block sender fails this
                    // check and nothing is applied.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        TemporaryStatusManager manager = plugin.mStatusManager;
                        RPGStatus status = manager.getStatus((String) args[0]);
                        if (status != null) {
                            // Self-application passes null as the source argument. Level and
                            // duration are taken unchanged from args[1] and args[2].
                            status.applyEffect(player, null, (int) args[1], (int) args[2]);
                        }
                    }
                })
                .register();

        new CommandAPICommand("applyeffect")
                .withArguments(new StringArgument("effect_name")
                        .replaceSuggestions(ArgumentSuggestions.strings(si -> {
                            TemporaryStatusManager manager = plugin.mStatusManager;
                            // Same suggestion source as the first form, so both forms offer the
                            // same names.
                            String[] suggestions = new String[manager.getStatuses().size()];
                            for (int i = 0; i < suggestions.length; i++) {
                                RPGStatus status = (RPGStatus) manager.getStatuses().get(i);
                                suggestions[i] = status.mName;
                            }
                            return suggestions;
                        })),
                        new IntegerArgument("level"),
                        new IntegerArgument("duration"),
                        new EntitySelectorArgument("target", EntitySelector.MANY_ENTITIES))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    TemporaryStatusManager manager = plugin.mStatusManager;
                    RPGStatus status = manager.getStatus((String) args[0]);
                    // args[3] is the MANY_ENTITIES selector result. A selection that matches
                    // nothing leaves the loop with no work.
                    Collection<Entity> entities = (Collection<Entity>) args[3];
                    if (status != null) {
                        for (Entity e : entities) {
                            // Entities that are not LivingEntity, such as items, are skipped,
                            // because applyEffect takes a LivingEntity target.
                            if (e instanceof LivingEntity) {
                                // A player or other living sender becomes the source. A console or
                                // command block sender is not an entity, so it passes null, just
                                // as the self form does.
                                if (sender instanceof LivingEntity) {
                                    status.applyEffect((LivingEntity) e, (LivingEntity) sender, (int) args[1], (int) args[2]);
                                } else {
                                    status.applyEffect((LivingEntity) e, null, (int) args[1], (int) args[2]);
                                }
                            }
                        }
                    }
                })
                .register();
    }
}
