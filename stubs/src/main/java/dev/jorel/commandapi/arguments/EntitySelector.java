// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * What an entity selector may resolve to. Selectors understood: a player name, @s, @p, @r, @a, @e,
 * optionally followed by [type=..., name=..., limit=..., distance=...].
 */
public enum EntitySelector {
	/** Exactly one player, passed as a Player. */
	ONE_PLAYER,
	/** One or more entities, passed as a Collection of Entity. */
	MANY_ENTITIES;

	private static final Random RANDOM = new Random();

	/** Resolves the selector text for the sender, or fails when it finds nothing fitting. */
	public Object select(CommandSender sender, String text) throws WrapperCommandSyntaxException {
		List<Entity> found = find(sender, text);
		if (this == ONE_PLAYER) {
			found.removeIf(e -> !(e instanceof Player));
			if (found.isEmpty()) {
				throw new WrapperCommandSyntaxException("No player was found");
			}
			// Here only the entities actually found are counted, so @a passes when one player is
			// online; vanilla rejects a selector that could match more than one player, such as
			// @a, whatever the count.
			if (found.size() > 1) {
				throw new WrapperCommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
			}
			return found.get(0);
		}
		if (found.isEmpty()) {
			throw new WrapperCommandSyntaxException("No entity was found");
		}
		return found;
	}

	private static List<Entity> find(CommandSender sender, String text) throws WrapperCommandSyntaxException {
		List<Entity> out = new ArrayList<>();
		if (!text.startsWith("@")) {
			Player player = Bukkit.getPlayerExact(text);
			if (player != null) {
				out.add(player);
			}
			return out;
		}
		if (text.length() < 2) {
			throw new WrapperCommandSyntaxException("Missing selector type");
		}
		char kind = text.charAt(1);
		String filters = "";
		if (text.length() > 2) {
			if (text.charAt(2) != '[' || !text.endsWith("]")) {
				throw new WrapperCommandSyntaxException("Invalid selector: " + text);
			}
			filters = text.substring(3, text.length() - 1);
		}
		Location origin = LocationArgument.senderLocation(sender);
		switch (kind) {
			case 's':
				if (sender instanceof Entity) {
					out.add((Entity) sender);
				}
				break;
			case 'p':
			case 'r':
			case 'a':
				out.addAll(Bukkit.getOnlinePlayers());
				break;
			case 'e':
				for (World world : Bukkit.getWorlds()) {
					out.addAll(world.getEntities());
				}
				break;
			default:
				throw new WrapperCommandSyntaxException("Unknown selector type '" + kind + "'");
		}
		int limit = kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
		if (!filters.isEmpty()) {
			for (String filter : filters.split(",")) {
				String[] pair = filter.split("=", 2);
				if (pair.length != 2) {
					throw new WrapperCommandSyntaxException("Invalid selector option: " + filter);
				}
				String key = pair[0].trim();
				String value = pair[1].trim();
				boolean negate = value.startsWith("!");
				String bare = negate ? value.substring(1) : value;
				switch (key) {
					case "type": {
						String type = bare.startsWith("minecraft:") ? bare.substring(10) : bare;
						out.removeIf(e -> e.getType().name().equalsIgnoreCase(type) == negate);
						break;
					}
					case "name":
						out.removeIf(e -> e.getName().equals(bare) == negate);
						break;
					case "limit":
						try {
							// Any integer is taken here, so limit=0 or a negative limit empties
							// the list and ends in a not-found error; vanilla rejects a limit
							// below 1 as a syntax error.
							limit = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							throw new WrapperCommandSyntaxException("Invalid limit: " + value);
						}
						break;
					case "distance": {
						double[] range = range(value);
						out.removeIf(e -> {
							Location loc = e.getLocation();
							if (origin == null || loc.getWorld() != origin.getWorld()) {
								return true;
							}
							double d = loc.distance(origin);
							return d < range[0] || d > range[1];
						});
						break;
					}
					default:
						// Only type, name, limit and distance are known here; vanilla also accepts
						// options such as tag, team and gamemode.
						throw new WrapperCommandSyntaxException("Unknown selector option: " + key);
				}
			}
		}
		if (kind == 'r') {
			Collections.shuffle(out, RANDOM);
		} else if (kind == 'p' && origin != null) {
			out.sort(Comparator.comparingDouble(e -> e.getLocation().getWorld() == origin.getWorld()
					? e.getLocation().distanceSquared(origin) : Double.MAX_VALUE));
		}
		while (out.size() > limit) {
			out.remove(out.size() - 1);
		}
		return out;
	}

	private static double[] range(String value) throws WrapperCommandSyntaxException {
		try {
			int dots = value.indexOf("..");
			if (dots < 0) {
				double d = Double.parseDouble(value);
				return new double[] {d, d};
			}
			String low = value.substring(0, dots);
			String high = value.substring(dots + 2);
			return new double[] {
				low.isEmpty() ? 0 : Double.parseDouble(low),
				high.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(high)
			};
		} catch (NumberFormatException e) {
			throw new WrapperCommandSyntaxException("Invalid distance: " + value);
		}
	}
}
