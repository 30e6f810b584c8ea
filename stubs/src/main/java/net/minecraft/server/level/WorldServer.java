// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.world.level.World;

/**
 * A server world, around the Bukkit world.
 */
public class WorldServer extends World {

    public WorldServer(org.bukkit.World world) {
        super(world);
    }
}
