// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import org.bukkit.attribute.Attribute;

/**
 * An attribute, matched to its Bukkit attribute.
 */
public class AttributeBase {
    private final String id;
    private final double defaultValue;
    private final Attribute bukkitAttribute;

    public AttributeBase(String id, double defaultValue, Attribute bukkitAttribute) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.bukkitAttribute = bukkitAttribute;
    }

    /**
     * The value of an entity that lacks the attribute.
     */
    public double getDefaultValue() {
        return defaultValue;
    }

    public Attribute getBukkitAttribute() {
        return bukkitAttribute;
    }

    @Override
    public String toString() {
        return id;
    }
}
