// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A named command with aliases; registered in a CommandMap. */
public abstract class Command {
	private final String name;
	private List<String> aliases = new ArrayList<>();
	private CommandMap commandMap;

	protected Command(String name) {
		this.name = name;
	}

	/** Runs the command; true if it was used correctly. */
	public abstract boolean execute(CommandSender sender, String label, String[] args);

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(List<String> aliases) {
		this.aliases = new ArrayList<>(aliases);
		return this;
	}

	/** Called by the map when the command is registered; false if it already belongs to another map. */
	public boolean register(CommandMap map) {
		if (commandMap != null && commandMap != map) {
			return false;
		}
		commandMap = map;
		return true;
	}

	/** Takes the command out of the map it was registered in (all its labels). */
	public boolean unregister(CommandMap map) {
		if (commandMap != map) {
			return false;
		}
		commandMap = null;
		if (map instanceof SimpleCommandMap) {
			((SimpleCommandMap) map).forget(this);
		}
		return true;
	}

	@Override
	public String toString() {
		return getClass().getName() + '(' + name + ')';
	}
}
