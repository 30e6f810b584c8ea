// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import org.bukkit.attribute.Attribute;

/**
 * The attributes every mob has.
 */
public class GenericAttributes {
    /** Follow range: how far a mob looks for targets. */
    public static final AttributeBase b = new AttributeBase("generic.follow_range", 32.0D, Attribute.GENERIC_FOLLOW_RANGE);
    /** Movement speed, in blocks per tick at speed modifier 1. */
    public static final AttributeBase d = new AttributeBase("generic.movement_speed", 0.25D, Attribute.GENERIC_MOVEMENT_SPEED);

    private GenericAttributes() {
    }
}
