// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;

/**
 * The server's side of one player's game connection.
 */
public class PlayerConnection {
    /** The player. */
    public final EntityPlayer player;
    /** The connection packets go through. */
    public final NetworkManager b;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
        this.b = new NetworkManager((CraftPlayer) player.getBukkitEntity());
    }

    /**
     * Sends packet to the player.
     */
    public void a(Packet<?> packet) {
        b.a(packet);
    }

    /**
     * Moves the player to location in its own world, as the connection's own teleport does: no
     * teleport event, an open window stays open.
     */
    public void teleport(Location location) {
        ((CraftPlayer) player.getBukkitEntity()).setPosition(location);
    }
}
