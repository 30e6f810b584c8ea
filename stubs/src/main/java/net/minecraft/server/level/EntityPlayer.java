// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;

import org.bukkit.entity.Player;

/**
 * A connected player; packets go through its connection b.
 */
public class EntityPlayer extends EntityHuman {
    /** The player's connection. */
    public final PlayerConnection b;

    public EntityPlayer(Player bukkitEntity) {
        super(bukkitEntity);
        this.b = new PlayerConnection(this);
    }
}
