// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;

/**
 * What a mob can see.
 */
public class EntitySenses {
    private final EntityInsentient mob;

    public EntitySenses(EntityInsentient mob) {
        this.mob = mob;
    }

    /**
     * Whether the mob has a line of sight to target.
     */
    public boolean a(Entity target) {
        return target != null && mob.getBukkitEntity().hasLineOfSight(target.getBukkitEntity());
    }
}
