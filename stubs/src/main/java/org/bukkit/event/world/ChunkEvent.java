// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;

/**
 * An event about one chunk.
 */
public abstract class ChunkEvent extends WorldEvent {

    protected Chunk chunk;

    protected ChunkEvent(Chunk chunk) {
        super(chunk.getWorld());
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
