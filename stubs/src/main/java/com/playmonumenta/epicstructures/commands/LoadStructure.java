// Stand-in for the EpicStructures plug-in: only what the plug-in calls.
package com.playmonumenta.epicstructures.commands;

import com.playmonumenta.epicstructures.StructurePlugin;
import com.playmonumenta.epicstructures.utils.CommandUtils;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * The structure loading command.
 */
public final class LoadStructure {
	private LoadStructure() {
	}

	/**
	 * Pastes the structure at the location, turned by the rotation, and then runs whenDone.
	 * Entities are not stored in structures, so includeEntities changes nothing.
	 */
	public static void load(CommandSender sender, StructurePlugin plugin, String path, Location loc, boolean includeEntities,
			float rotation, Runnable whenDone) throws WrapperCommandSyntaxException {
		CommandUtils.getAndValidateSchematicPath(plugin, path, true);
		try {
			plugin.mStructureManager.loadSchematic(path, loc, rotation);
		} catch (IOException | RuntimeException e) {
			throw new WrapperCommandSyntaxException("Failed to load structure '" + path + "': " + e.getMessage());
		}
		if (whenDone != null) {
			whenDone.run();
		}
	}
}
