// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.SoundGroup;

/** The state values of a block (facing, waterlogged, ...). */
public interface BlockData extends Cloneable {
	Material getMaterial();

	String getAsString();

	SoundGroup getSoundGroup();

	BlockData clone();
}
