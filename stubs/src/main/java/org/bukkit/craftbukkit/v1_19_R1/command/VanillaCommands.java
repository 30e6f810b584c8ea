// Stand-in for the Minecraft 1.19.2 server's own commands that the plug-in's data and admins use.
package org.bukkit.craftbukkit.v1_19_R1.command;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntities;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The server's /gamemode, /tag and /give, for operators and the console, with the game's messages. A
 * player is named exactly as it is online.
 */
public final class VanillaCommands {

	private VanillaCommands() {
	}

	public static void register(CommandMap map) {
		map.register("minecraft", new GameModeCommand());
		map.register("minecraft", new TagCommand());
		map.register("minecraft", new GiveCommand());
	}

	/** The online player of that name; the sender if none is named and it is a player. */
	private static Player target(CommandSender sender, String[] args, int index) {
		if (args.length <= index) {
			return sender instanceof Player player ? player : null;
		}
		return Bukkit.getPlayerExact(args[index]);
	}

	private static boolean denied(CommandSender sender) {
		if (!sender.isOp()) {
			sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
		}
		return !sender.isOp();
	}

	/** /gamemode MODE [PLAYER]: the player (the sender if left out) goes into the mode. */
	static final class GameModeCommand extends Command {
		GameModeCommand() {
			super("gamemode");
		}

		@Override
		public boolean execute(CommandSender sender, String label, String[] args) {
			if (denied(sender)) {
				return true;
			}
			if (args.length < 1 || args.length > 2) {
				sender.sendMessage("Usage: /gamemode <survival|creative|adventure|spectator> [player]");
				return false;
			}
			GameMode mode = null;
			for (GameMode m : GameMode.values()) {
				if (m.name().toLowerCase(Locale.ROOT).equals(args[0])) {
					mode = m;
				}
			}
			if (mode == null) {
				sender.sendMessage("Unknown game mode: " + args[0]);
				return false;
			}
			Player player = target(sender, args, 1);
			if (player == null) {
				sender.sendMessage("No player was found");
				return false;
			}
			if (player.getGameMode() == mode) {
				return true;
			}
			player.setGameMode(mode);
			if (player.getGameMode() != mode) {
				return true;
			}
			String name = mode.name().charAt(0) + mode.name().substring(1).toLowerCase(Locale.ROOT) + " Mode";
			if (player == sender) {
				sender.sendMessage("Set own game mode to " + name);
			} else {
				player.sendMessage("Your game mode has been updated to " + name);
				sender.sendMessage("Set " + player.getName() + "'s game mode to " + name);
			}
			return true;
		}
	}

	/** /tag PLAYER add|remove TAG, /tag PLAYER list: the player's scoreboard tags. */
	static final class TagCommand extends Command {
		TagCommand() {
			super("tag");
		}

		@Override
		public boolean execute(CommandSender sender, String label, String[] args) {
			if (denied(sender)) {
				return true;
			}
			boolean list = args.length == 2 && args[1].equals("list");
			if (!list && (args.length != 3 || !args[1].equals("add") && !args[1].equals("remove"))) {
				sender.sendMessage("Usage: /tag <player> (add|remove) <name>, /tag <player> list");
				return false;
			}
			Player player = Bukkit.getPlayerExact(args[0]);
			if (player == null) {
				sender.sendMessage("No player was found");
				return false;
			}
			if (list) {
				sender.sendMessage(player.getScoreboardTags().isEmpty() ? player.getName() + " has no tags"
						: player.getName() + " has " + player.getScoreboardTags().size() + " tags: " + String.join(", ", player.getScoreboardTags()));
			} else if (args[1].equals("add")) {
				sender.sendMessage(player.addScoreboardTag(args[2]) ? "Added tag '" + args[2] + "' to " + player.getName()
						: "Target either already has the tag or has too many tags");
			} else {
				sender.sendMessage(player.removeScoreboardTag(args[2]) ? "Removed tag '" + args[2] + "' from " + player.getName()
						: "Target does not have this tag");
			}
			return true;
		}
	}

	/**
	 * /give PLAYER ITEM[{TAG}] [COUNT]: the item goes into the player's inventory, what does not fit
	 * is dropped at the player's feet. The tag is SNBT, written into the item as the stand-ins keep
	 * item tags (NBT-API's): display's Name and Lore lines as JSON text or plain strings.
	 */
	static final class GiveCommand extends Command {
		private static final Pattern ARGS = Pattern.compile("(\\S+) ([\\w:]+)(\\{.*})?(?: (\\d+))?");

		GiveCommand() {
			super("give");
		}

		@Override
		public boolean execute(CommandSender sender, String label, String[] args) {
			if (denied(sender)) {
				return true;
			}
			Matcher matcher = ARGS.matcher(String.join(" ", args));
			if (!matcher.matches()) {
				sender.sendMessage("Usage: /give <player> <item>[{tag}] [count]");
				return false;
			}
			Player player = Bukkit.getPlayerExact(matcher.group(1));
			Material material = Material.matchMaterial(matcher.group(2));
			if (player == null || material == null) {
				sender.sendMessage(player == null ? "No player was found" : "Unknown item '" + matcher.group(2) + "'");
				return false;
			}
			// A count of 0 or of more than a hundred stacks is taken here; the game refuses both.
			int count = matcher.group(4) == null ? 1 : Integer.parseInt(matcher.group(4));
			ItemStack item = new ItemStack(material, count);
			if (matcher.group(3) != null) {
				NBTItem tagged = new NBTItem(item);
				tagged.mergeCompound(new NBTContainer(matcher.group(3)));
				item = tagged.getItem();
			}
			String name = item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : CraftEntities.defaultName(material);
			for (ItemStack left : player.getInventory().addItem(item).values()) {
				player.getWorld().dropItem(player.getLocation(), left);
			}
			sender.sendMessage("Gave " + count + " [" + name + "] to " + player.getName());
			return true;
		}
	}
}
