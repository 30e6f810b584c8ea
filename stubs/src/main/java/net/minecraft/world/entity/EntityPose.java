// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

/**
 * a is standing, f crouching.
 */
public enum EntityPose {
    a, f
}
