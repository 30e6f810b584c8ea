/*
 * Base point type stored in QuadTree: it wraps a Location and has an empty destroy hook, and clone
 * copies the Location so the copy moves on its own.
 */
package me.Ralvimex.utils.quadtree.reworked;

import org.bukkit.Location;

public class QuadTreeValue implements Cloneable {
    private Location mLoc;

    public QuadTreeValue(Location loc) {
        this.mLoc = loc;
    }

    public void destroy() {
    }

    public Location getLocation() {
        return this.mLoc;
    }

    public QuadTreeValue clone() {
        return new QuadTreeValue(this.mLoc.clone());
    }
}
