/*
 * Registers the player-only /cutscenechoice command, which passes an integer choice index to the
 * sender's running cutscene instance.
 */
package me.Ralvimex.commands.cutscenes;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.IntegerArgument;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;

public class CutsceneChoice {

    public static void register(Core plugin) {
        new CommandAPICommand("cutscenechoice").withArguments(new IntegerArgument("choice_index")).executesPlayer((player, args) -> {
            // A player with no running cutscene gets no reply and nothing happens.
            CutsceneInstance instance = plugin.mCutsceneManager.getCutsceneInstance(player);
            if (instance != null) {
                instance.chooseChoice((int)args[0]);
            }
        }).register();
    }

}
