// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.World;

import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;

/**
 * A loaded chunk, around the Bukkit chunk.
 */
public class Chunk {
    private final org.bukkit.Chunk bukkitChunk;

    public Chunk(org.bukkit.Chunk bukkitChunk) {
        this.bukkitChunk = bukkitChunk;
    }

    public org.bukkit.Chunk getBukkitChunk() {
        return bukkitChunk;
    }

    /**
     * The chunk's world.
     */
    public World D() {
        return ((CraftWorld) bukkitChunk.getWorld()).getHandle();
    }

    @Override
    public String toString() {
        return "Chunk[" + bukkitChunk.getX() + ", " + bukkitChunk.getZ() + "]";
    }
}
