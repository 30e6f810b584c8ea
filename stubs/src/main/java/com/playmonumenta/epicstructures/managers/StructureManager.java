// Stand-in for the EpicStructures plug-in: only what the plug-in calls.
package com.playmonumenta.epicstructures.managers;

import com.playmonumenta.epicstructures.StructurePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Loads structures. A structure file lists, one a line, the offset from the region's
 * minimum corner and the material of every block that is not air: "dx dy dz MATERIAL".
 */
public class StructureManager {
	private final StructurePlugin mPlugin;

	public StructureManager(StructurePlugin plugin) {
		mPlugin = plugin;
	}

	public File getStructureFile(String path) {
		return new File(mPlugin.getStructuresFolder(), path + ".schematic");
	}

	/**
	 * Pastes the structure with its minimum corner at the location, turned about that corner by
	 * the rotation in degrees (rounded to a quarter turn). Returns how many blocks were set.
	 */
	public int loadSchematic(String path, Location loc, float rotation) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(getStructureFile(path)))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isBlank()) {
					lines.add(line);
				}
			}
		}
		int quarterTurns = Math.floorMod(Math.round(rotation / 90f), 4);
		int count = 0;
		for (String line : lines) {
			String[] parts = line.trim().split(" ");
			int dx = Integer.parseInt(parts[0]);
			int dy = Integer.parseInt(parts[1]);
			int dz = Integer.parseInt(parts[2]);
			Material type = Material.valueOf(parts[3]);
			// A quarter turn maps (x, z) to (-z, x).
			for (int i = 0; i < quarterTurns; i++) {
				int t = dx;
				dx = -dz;
				dz = t;
			}
			Block block = loc.getWorld().getBlockAt(loc.getBlockX() + dx, loc.getBlockY() + dy, loc.getBlockZ() + dz);
			block.setType(type);
			count++;
		}
		return count;
	}
}
