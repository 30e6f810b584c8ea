/*
 * Registers the op-only chat commands through CommandAPI. They create a task, open its editor,
 * teleport to it, sign up, toggle done, bump, reload from disk, and open the task list in three
 * forms. Each id-based command looks the task up through the plugin's ContentTaskManager and
 * replies "does not exist" when getTask returns null. Most handlers do nothing for a non-player
 * sender, while "tasklist mine" uses executesPlayer. Every change here happens only in memory, and
 * writing to disk is left to the manager's saveTasks.
 */
package me.Ralvimex.tasks;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.GreedyStringArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.LiteralArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TaskCommands {

public static void register(Core plugin) {
		
		new CommandAPICommand("newtask")
			.withArguments(new GreedyStringArgument("description"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					// With a single greedy argument this loop just takes the whole text, spaces
					// included.
					String description = "";
					for (int i = 0; i < args.length; i++) {
						description += args[i];
					}
					
					// The new id is the highest plus one: 8 after a highest id of 7, or 0 when
					// there are no tasks.
					ContentTask task = new ContentTask(plugin.mContentTaskManager.getHighestId() + 1, description, player.getLocation(), player.getUniqueId());
					// Adding to the manager's live list registers the task, and the next save
					// writes it to disk.
					plugin.mContentTaskManager.getTasks().add(task);
					
					player.sendMessage(ChatColor.GREEN + "Task #" + task.mId + ChatColor.DARK_GREEN + " has been created, and your current position has been set as the task's location.");
					// Sent to everyone on the server, not just ops, unlike the task's own notices.
					Bukkit.broadcastMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has created " + ChatColor.GREEN + "Task #" + task.mId + ChatColor.DARK_GREEN + ". '/gettask " + task.mId + "' to view its details.");
					
					ContentTaskMenu menu = new ContentTaskMenu(plugin, player);
					menu.openTaskEditor(-1, task);
				}
			})
			.register();
		
		
		new CommandAPICommand("gettask")
			.withArguments(new IntegerArgument("id"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					// IntegerArgument supplies an Integer, so this cast unboxes it.
					int id = (int) args[0];
					ContentTask task = plugin.mContentTaskManager.getTask(id);
					if (task != null) {
						ContentTaskMenu menu = new ContentTaskMenu(plugin, player);
						menu.openTaskEditor(-1, task);
					}
					else {
						player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
					}
				}
			}).register();
		

		new CommandAPICommand("tptask")
			.withArguments(new IntegerArgument("id"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					int id = (int) args[0];
					ContentTask task = plugin.mContentTaskManager.getTask(id);
					if (task != null)
						task.teleport(player);
					else
						player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
				}
			}).register();
		

		new CommandAPICommand("signuptask")
			.withArguments(new IntegerArgument("id"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					int id = (int) args[0];
					ContentTask task = plugin.mContentTaskManager.getTask(id);
					if (task != null)
						task.signup(player);
					else
						player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
				}
			}).register();
		

		new CommandAPICommand("done")
			.withArguments(new IntegerArgument("id"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					int id = (int) args[0];
					ContentTask task = plugin.mContentTaskManager.getTask(id);
					if (task != null)
						task.toggleDone(player);
					else
						player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
				}
			}).register();
		

		new CommandAPICommand("bumptask")
			.withArguments(new IntegerArgument("id"))
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					Player player = (Player)sender;
					
					int id = (int) args[0];
					ContentTask task = plugin.mContentTaskManager.getTask(id);
					if (task != null)
						task.bump(player);
					else
						player.sendMessage(ChatColor.RED + "Task #" + id + " does not exist...");
				}
			}).register();
		

		new CommandAPICommand("reloadtasks")
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				if (sender instanceof Player) {
					// loadTasks clears the list before reading, so any task created or edited
					// since the last save is lost.
					plugin.mContentTaskManager.loadTasks();
					Bukkit.broadcastMessage(ChatColor.GREEN + "Tasks reloaded!");
				}
			}).register();
		
		
		new CommandAPICommand("tasklist")
		.withPermission(CommandPermission.OP)
		.executes((sender, args) -> {
			if (sender instanceof Player) {
				Player player = (Player)sender;

				// Opens page 0 with the menu's default settings, with no type or owner filter set
				// here.
				ContentTaskMenu menu = new ContentTaskMenu(plugin, player);
				menu.openTaskList(0);
			}
		})
		.register();

		
		// Suggests each type's display name, since getTaskFromName matches on that. The list opens
		// at page 0 showing only tasks of that type.
		new CommandAPICommand("tasklist")
		.withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings(info -> {
			// Built on every suggestion request in declaration order, one display name per
			// constant.
			String[] suggestions = new String[ContentTaskType.values().length];
			for (int i = 0; i < suggestions.length; i++)
				suggestions[i] = ContentTaskType.values()[i].getName();
			return suggestions;
		})))
		.withPermission(CommandPermission.OP)
		.executes((sender, args) -> {
			if (sender instanceof Player) {
				Player player = (Player)sender;

				// Unknown names give null, which falls through to the "Invalid Task Type" reply.
				ContentTaskType type = ContentTaskType.getTaskFromName((String)args[0]);
				if (type != null) {
					ContentTaskMenu menu = new ContentTaskMenu(plugin, player);
					menu.mTaskType = type;
					menu.openTaskList(0);
				}
				else {
					player.sendMessage(ChatColor.RED + "Invalid Task Type!");
				}
			}
		})
		.register();
		

		new CommandAPICommand("tasklist")
		.withArguments(new LiteralArgument("mine"))
		.withPermission(CommandPermission.OP)
		.executesPlayer((player, args) -> {
			ContentTaskMenu menu = new ContentTaskMenu(plugin, player);
			// The flag is set before the list opens, so the first page already shows only the
			// player's own tasks.
			menu.mShowOwnTasks = true;
			menu.openTaskList(0);
		})
		.register();
	}
}
