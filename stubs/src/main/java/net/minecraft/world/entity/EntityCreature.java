// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPosition;

import org.bukkit.entity.Mob;

/**
 * A mob that walks to where it goes, optionally kept within a radius of a home block.
 */
public class EntityCreature extends EntityInsentient {
    private BlockPosition restrictCenter;
    private float restrictRadius = -1.0F;

    public EntityCreature(Mob bukkitEntity) {
        super(bukkitEntity);
    }

    /**
     * Whether pos lies within the mob's home radius (always, without one).
     */
    public boolean a(BlockPosition pos) {
        // No home can be set in this stub, so this is always true.
        if (restrictRadius == -1.0F || restrictCenter == null) {
            return true;
        }
        return restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }
}
