// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.server.dedicated;

/**
 * The dedicated server's player list; CraftServer's handle.
 */
public class DedicatedPlayerList {
    private final DedicatedServer server;

    public DedicatedPlayerList(DedicatedServer server) {
        this.server = server;
    }

    /**
     * The server.
     */
    public DedicatedServer b() {
        return server;
    }
}
