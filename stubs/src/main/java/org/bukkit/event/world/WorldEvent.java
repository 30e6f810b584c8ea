// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * An event about one world.
 */
public abstract class WorldEvent extends Event {

    private final World mWorld;

    public WorldEvent(World world) {
        mWorld = world;
    }

    public World getWorld() {
        return mWorld;
    }
}
