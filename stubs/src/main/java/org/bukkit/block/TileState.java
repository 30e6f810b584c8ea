// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

/** A block state that has tile data. */
public interface TileState extends BlockState {
}
