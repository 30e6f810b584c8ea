/*
 * Registers two operator-only, player-only commands that build the same ID suggestions.
 * /recordcamerarotation records a camera rotation from the sender, creating it when the ID is new
 * and telling the player whether it is new or being re-recorded. /testcamerarotation plays an
 * existing rotation back to the sender.
 */
package me.Ralvimex.commands.cutscenes;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.camera.CameraCustomRotation;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class RecordCameraRotation {
    public static void register(Core plugin) {
        new CommandAPICommand("recordcamerarotation")
                .withPermission(CommandPermission.OP)
                .withArguments(new StringArgument("camera_rotation_id").replaceSuggestions(info -> {
                    // Suggestions are rebuilt from the manager's rotation list each time
                    // completion is requested, and typed IDs outside that list are still accepted.
                    List<CameraCustomRotation> animations = plugin.mCutsceneManager.getCameraRotations();
                    String[] suggestions = new String[animations.size()];
                    for (int i = 0; i < suggestions.length; i++) {
                        suggestions[i] = animations.get(i).getId();
                    }
                    return suggestions;
                }))
                .executesPlayer((player, args) -> {
                    CameraCustomRotation animation = plugin.mCutsceneManager.getCameraRotation((String)args[0]);
                    if (animation == null) {
                        // A new ID gets a rotation created before recording starts. An existing ID
                        // is recorded over, as the notice in the else branch tells the player.
                        animation = plugin.mCutsceneManager.createCameraRotation((String)args[0]);
                        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.YELLOW + "Created a new Camera Rotation with ID " + args[0]);
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.YELLOW + "Re-recording Camera Rotation ID: " + args[0]);
                    }
                    animation.record(player);
                }).register();

        new CommandAPICommand("testcamerarotation")
                .withPermission(CommandPermission.OP)
                .withArguments(new StringArgument("camera_rotation_id").replaceSuggestions(info -> {
                    List<CameraCustomRotation> animations = plugin.mCutsceneManager.getCameraRotations();
                    String[] suggestions = new String[animations.size()];
                    for (int i = 0; i < suggestions.length; i++) {
                        suggestions[i] = animations.get(i).getId();
                    }
                    return suggestions;
                }))
                .executesPlayer((player, args) -> {
                    // Testing never creates a rotation. An unknown ID is reported, and the command
                    // returns before any notice or playback.
                    CameraCustomRotation animation = plugin.mCutsceneManager.getCameraRotation((String)args[0]);
                    if (animation == null) {
                        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "Invalid Camera Rotation ID: " + args[0]);
                        return;
                    }
                    FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.YELLOW + "Testing Camera Rotation ID: " + args[0]);
                    animation.testCamera(player);
                }).register();
    }
}
