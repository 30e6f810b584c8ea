/*
 * Registers the player-only /cutsceneproceed command, which asks the sender's running cutscene
 * instance to advance manually and does nothing when none is running.
 */
package me.Ralvimex.commands.cutscenes;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;

public class CutsceneProceed {

    public static void register(Core plugin) {
        new CommandAPICommand("cutsceneproceed").executesPlayer((player, args) -> {
            CutsceneInstance instance = plugin.mCutsceneManager.getCutsceneInstance(player);
            if (instance != null) {
                instance.manualProceed();
            }
        }).register();
    }

}
