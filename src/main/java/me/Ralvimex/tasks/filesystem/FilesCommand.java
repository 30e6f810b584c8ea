/*
 * Registers operator-only commands through CommandAPI that open the file menus and manage the
 * workstation. /files with no argument and /files plugins open the list at the parent of the
 * plugin's data folder, /files world opens the folder of the player's current world,
 * /targetworkstation passes the player to the content task manager, and /savenewfile opens the
 * list in save mode under the given name. Senders that are not players are ignored with no reply.
 */
package me.Ralvimex.tasks.filesystem;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class FilesCommand {
	
	public static void register(Core plugin) {
		new CommandAPICommand("files")
				
				.withPermission(CommandPermission.OP)
				.executes((sender, args) -> {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						// The parent of a Bukkit plugin's data folder is the server's plugins
						// directory.
						FileSystemMenu.openFileList(plugin, p, plugin.getDataFolder().getParentFile(), 0, null);
					}
				})
				
				.register();
		
		// The suggestions are only hints: any string is accepted, matching ignores case, and other
		// values reach the Invalid file type reply.
		new CommandAPICommand("files")
				.withArguments(new StringArgument("folder")
						.replaceSuggestions(ArgumentSuggestions.strings(new String[] {"plugins", "world"})))
				
				.withPermission(CommandPermission.OP)
				.executes((sender, args) -> {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						
						String folder = (String) args[0];
						
						if (folder.equalsIgnoreCase("plugins")) {
							FileSystemMenu.openFileList(plugin, p, plugin.getDataFolder().getParentFile(), 0, null);
						} else if (folder.equalsIgnoreCase("world")) {
							FileSystemMenu.openFileList(plugin, p, p.getWorld().getWorldFolder(), 0, null);
						} else {
							p.sendMessage(ChatColor.RED + "Invalid file type.");
						}
					}
				})
				
				.register();
		
		new CommandAPICommand("targetworkstation")
				
				.withPermission(CommandPermission.OP)
				.executes((sender, args) -> {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						
						plugin.mContentTaskManager.targetWorkstation(p);
					}
				})
				
				.register();
		
		new CommandAPICommand("savenewfile")
				
				.withPermission(CommandPermission.OP)
				.withArguments(new StringArgument("filename"))
				.executes((sender, args) -> {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						
						FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(p.getUniqueId());
						// Checked here so the save-mode list can read the workstation's contents
						// when it is built.
						if (workstation == null || !workstation.verifyWorkstation()) {
							p.sendMessage(ChatColor.RED + "You do not have a valid workstation! Please target one.");
							return;
						}
						
						// The name is passed without an extension; the menu adds .json when it
						// saves.
						FileSystemMenu.openFileList(plugin, p, plugin.getDataFolder().getParentFile(), 0, (String) args[0]);
					}
				})
				
				.register();
		
	}

}
