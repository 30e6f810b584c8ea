// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

/**
 * A chunk was loaded; new when it was generated for the first time.
 */
public class ChunkLoadEvent extends ChunkEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final boolean mNewChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        super(chunk);
        // Never read here; Bukkit has isNewChunk.
        mNewChunk = newChunk;
    }
}
