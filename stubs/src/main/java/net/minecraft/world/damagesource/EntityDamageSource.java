// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

/**
 * Damage attributed to an entity.
 */
public class EntityDamageSource extends DamageSource {
    private final Entity entity;

    public EntityDamageSource(String msgId, Entity entity) {
        super(msgId);
        this.entity = entity;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public Vec3D E() {
        return entity == null ? null : entity.cZ();
    }

    @Override
    public IChatBaseComponent a(EntityLiving victim) {
        // Gives a fixed English literal built from Bukkit names, unlike Minecraft, which
        // translates a death.attack key with display names.
        return IChatBaseComponent.literal(victim.getBukkitEntity().getName() + " was slain by " + entity.getBukkitEntity().getName());
    }

    @Override
    public String toString() {
        return "EntityDamageSource{" + getMsgId() + ", " + entity + "}";
    }
}
