/*
 * Region contract: point containment and perimeter block positions at a given height.
 */
package me.Ralvimex.shards.regions;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface ShardRegion {
    boolean isInRegion(Location loc);

    List<Vector> getEdges(int y);
}
