// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world;

/**
 * a is the main hand, b the off hand.
 */
public enum EnumHand {
    a, b
}
