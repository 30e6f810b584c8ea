// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;

/**
 * One player's connection; what is sent reaches the player's received list.
 */
public class NetworkManager {
    private final CraftPlayer player;

    public NetworkManager(CraftPlayer player) {
        this.player = player;
    }

    /**
     * Sends packet.
     */
    public void a(Packet<?> packet) {
        player.receive("packet", String.valueOf(packet));
    }
}
