// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.network.protocol;

/**
 * A packet the server sends to a client; the stand-in reports it by its toString.
 */
public interface Packet<T> {
}
