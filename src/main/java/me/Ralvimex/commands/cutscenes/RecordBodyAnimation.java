/*
 * Registers the operator-only, player-only /recordbodyanimation command, which records a body
 * animation from the sending player under the given ID. When the ID is new, the animation is
 * created first.
 */
package me.Ralvimex.commands.cutscenes;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.actors.ActorBodyAnimation;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class RecordBodyAnimation {
    public static void register(Core plugin) {
        new CommandAPICommand("recordbodyanimation")
                .withPermission(CommandPermission.OP)
                .withArguments(new StringArgument("body_animation_id").replaceSuggestions(info -> {
                    // Suggestions list only the IDs of existing animations, but any typed ID is
                    // accepted and gets a new animation.
                    List<ActorBodyAnimation> animations = plugin.mCutsceneManager.getBodyAnimations();
                    String[] suggestions = new String[animations.size()];
                    for (int i = 0; i < suggestions.length; i++) {
                        suggestions[i] = animations.get(i).getId();
                    }
                    return suggestions;
                }))
                .executesPlayer((player, args) -> {
                    ActorBodyAnimation animation = plugin.mCutsceneManager.getBodyAnimation((String)args[0]);
                    if (animation == null) {
                        // A fresh ID gets an animation to record into. Re-recording an existing ID
                        // sends no notice, unlike the camera rotation command.
                        animation = plugin.mCutsceneManager.createBodyAnimation((String)args[0]);
                        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.YELLOW + "Created a new Body Animation with ID " + args[0]);
                    }
                    animation.record(player);
                }).register();
    }
}
