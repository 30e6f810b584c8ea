// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.World;

/**
 * A world's light data; the stand-in keeps none.
 */
public class LightEngine {
    private final World world;

    public LightEngine(World world) {
        this.world = world;
    }
}
