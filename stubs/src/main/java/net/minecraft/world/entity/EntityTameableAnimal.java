// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import org.bukkit.entity.Mob;

/**
 * An animal that can have an owner.
 */
public class EntityTameableAnimal extends EntityCreature {
    private EntityLiving owner;

    public EntityTameableAnimal(Mob bukkitEntity) {
        super(bukkitEntity);
    }

    /**
     * The owner, or null.
     */
    public EntityLiving fL() {
        // Nothing sets the owner in this stub, so this is null.
        return owner;
    }
}
