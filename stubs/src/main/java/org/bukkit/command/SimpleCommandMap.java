// Stand-in for the Paper 1.19.2 API: the stand-in server's command map.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Commands keyed by lower-case label; a command's own name wins over another's alias. */
public class SimpleCommandMap implements CommandMap {
	private final Map<String, Command> knownCommands = new LinkedHashMap<>();

	@Override
	public boolean register(String fallbackPrefix, Command command) {
		String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
		boolean registered = register(command.getName().toLowerCase(Locale.ENGLISH).trim(), command, false);
		for (String alias : command.getAliases()) {
			register(alias.toLowerCase(Locale.ENGLISH).trim(), command, true);
		}
		knownCommands.putIfAbsent(prefix + ":" + command.getName().toLowerCase(Locale.ENGLISH).trim(), command);
		command.register(this);
		return registered;
	}

	private boolean register(String label, Command command, boolean isAlias) {
		Command existing = knownCommands.get(label);
		if (existing != null && (isAlias || existing.getName().equalsIgnoreCase(label))) {
			return false;
		}
		knownCommands.put(label, command);
		return true;
	}

	@Override
	public Command getCommand(String name) {
		return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] parts = commandLine.trim().split(" ", -1);
		if (parts.length == 0 || parts[0].isEmpty()) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		String label = parts[0].toLowerCase(Locale.ENGLISH);
		Command target = knownCommands.get(label);
		if (target == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		target.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
		return true;
	}

	@Override
	public void unregister(String name) {
		Command command = getCommand(name);
		if (command != null) {
			forget(command);
			command.unregister(this);
		}
	}

	/** Removes every label that leads to the command. */
	void forget(Command command) {
		Iterator<Map.Entry<String, Command>> it = knownCommands.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == command) {
				it.remove();
			}
		}
	}
}
