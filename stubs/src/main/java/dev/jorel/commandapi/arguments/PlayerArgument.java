// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** The name of an online player, passed to the executor as the Player. */
public class PlayerArgument extends Argument {
	public PlayerArgument(String nodeName) {
		super(nodeName);
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord(getUsage());
		if (word.startsWith("@")) {
			return EntitySelector.ONE_PLAYER.select(sender, word);
		}
		Player player = Bukkit.getPlayerExact(word);
		if (player == null) {
			throw new WrapperCommandSyntaxException("Player not found: " + word);
		}
		return player;
	}
}
