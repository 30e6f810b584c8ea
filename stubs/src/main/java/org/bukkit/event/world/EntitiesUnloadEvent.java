// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

/**
 * The entities of a chunk are about to be unloaded.
 */
public class EntitiesUnloadEvent extends ChunkEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final List<Entity> mEntities;

    public EntitiesUnloadEvent(Chunk chunk, List<Entity> entities) {
        super(chunk);
        mEntities = entities;
    }

    public List<Entity> getEntities() {
        return mEntities;
    }
}
