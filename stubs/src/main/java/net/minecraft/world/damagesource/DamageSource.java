// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

/**
 * The cause of some damage.
 */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    /**
     * A mob's melee attack.
     */
    public static DamageSource c(EntityLiving mob) {
        return new EntityDamageSource("mob", mob);
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * The entity the damage is attributed to, or null.
     */
    public Entity getEntity() {
        return null;
    }

    /**
     * Where the damage comes from, or null.
     */
    public Vec3D E() {
        return null;
    }

    /**
     * The death message for victim.
     */
    public IChatBaseComponent a(EntityLiving victim) {
        // A literal English message; Minecraft gives a translatable one.
        return IChatBaseComponent.literal(victim.getBukkitEntity().getName() + " died (" + msgId + ")");
    }

    @Override
    public String toString() {
        return "DamageSource{" + msgId + "}";
    }
}
