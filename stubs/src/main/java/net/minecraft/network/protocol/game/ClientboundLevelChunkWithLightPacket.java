// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.lighting.LightEngine;

/**
 * Sends a whole chunk with its light to the client.
 */
public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    private final Chunk chunk;
    private final boolean trustEdges;

    public ClientboundLevelChunkWithLightPacket(Chunk chunk, LightEngine lightEngine, BitSet skyChanged, BitSet blockChanged, boolean trustEdges) {
        // Light engine and changed-section bits are ignored, unlike Minecraft.
        this.chunk = chunk;
        this.trustEdges = trustEdges;
    }

    @Override
    public String toString() {
        return "ClientboundLevelChunkWithLightPacket{chunk=" + chunk.getBukkitChunk().getX() + "," + chunk.getBukkitChunk().getZ()
                + ", trustEdges=" + trustEdges + "}";
    }
}
