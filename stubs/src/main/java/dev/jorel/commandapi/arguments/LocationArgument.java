// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/**
 * Three coordinates "x y z"; each may be absolute or relative to the sender with "~" or "~n".
 * Passed to the executor as a Location in the sender's world.
 */
public class LocationArgument extends Argument {
	private final LocationType mType;

	public LocationArgument(String nodeName, LocationType type) {
		super(nodeName);
		mType = type;
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		Location origin = senderLocation(sender);
		double[] out = new double[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				input.skipSeparator();
			}
			String word = input.readWord(getUsage() + " (x y z)");
			double base = origin == null ? 0 : i == 0 ? origin.getX() : i == 1 ? origin.getY() : origin.getZ();
			out[i] = coordinate(word, base, i != 1);
		}
		World world = origin == null ? null : origin.getWorld();
		return new Location(world, out[0], out[1], out[2]);
	}

	private static double coordinate(String word, double base, boolean centre) throws WrapperCommandSyntaxException {
		try {
			// Only "~" forms are read; local "^" coordinates, which the real argument accepts,
			// fail here as invalid.
			if (word.startsWith("~")) {
				String rest = word.substring(1);
				return base + (rest.isEmpty() ? 0 : Double.parseDouble(rest));
			}
			double value = Double.parseDouble(word);
			if (centre && word.indexOf('.') < 0) {
				value += 0.5;
			}
			return value;
		} catch (NumberFormatException e) {
			throw new WrapperCommandSyntaxException("Invalid coordinate '" + word + "'");
		}
	}

	/** Where a command is run from: the entity's or block's position, else the first world's spawn. */
	static Location senderLocation(CommandSender sender) {
		if (sender instanceof Entity) {
			return ((Entity) sender).getLocation();
		}
		if (sender instanceof BlockCommandSender) {
			return ((BlockCommandSender) sender).getBlock().getLocation();
		}
		List<World> worlds = Bukkit.getWorlds();
		if (worlds.isEmpty()) {
			return null;
		}
		return worlds.get(0).getSpawnLocation();
	}
}
