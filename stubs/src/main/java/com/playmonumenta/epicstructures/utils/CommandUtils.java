// Stand-in for the EpicStructures plug-in: only what the plug-in calls.
package com.playmonumenta.epicstructures.utils;

import com.playmonumenta.epicstructures.StructurePlugin;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.io.File;

/**
 * Checks for command arguments.
 */
public final class CommandUtils {
	private CommandUtils() {
	}

	/**
	 * The file of the structure with this name. Names are letters, digits, "_", "-" and "/"
	 * (folders), never "..". With failIfNotExist a missing file is an error too.
	 */
	public static File getAndValidateSchematicPath(StructurePlugin plugin, String baseName, boolean failIfNotExist) throws WrapperCommandSyntaxException {
		if (baseName == null || baseName.isEmpty() || baseName.contains("..") || !baseName.matches("[\\w/-]+")) {
			throw new WrapperCommandSyntaxException("Path '" + baseName + "' is not a valid structure name");
		}
		File file = plugin.mStructureManager.getStructureFile(baseName);
		if (failIfNotExist && !file.exists()) {
			throw new WrapperCommandSyntaxException("Structure '" + baseName + "' does not exist");
		}
		return file;
	}
}
