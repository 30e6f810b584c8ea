// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;

/**
 * Moves a mob sideways and back or forth, relative to where it faces, on its next tick.
 */
public class ControllerMove {
    private final EntityInsentient mob;
    private boolean strafing;
    private float forward;
    private float sideways;

    public ControllerMove(EntityInsentient mob) {
        this.mob = mob;
    }

    /**
     * Strafes: forward is positive ahead, sideways positive to the left.
     */
    public void a(float forward, float sideways) {
        this.forward = forward;
        this.sideways = sideways;
        this.strafing = true;
    }

    public void tick() {
        if (!strafing) {
            return;
        }
        strafing = false;
        double speed = mob.getSpeed() > 0.0F ? mob.getSpeed() : mob.b(GenericAttributes.d);
        double length = Math.sqrt(forward * forward + sideways * sideways);
        if (length < 1.0E-4D) {
            return;
        }
        // This stub always moves at full speed. Minecraft scales down by the input's length when
        // it is below 1.
        double f = forward / length * speed;
        double s = sideways / length * speed;
        float yaw = mob.getBukkitEntity().getLocation().getYaw();
        double rad = Math.toRadians(yaw);
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        double dx = -sin * f + cos * s;
        double dz = cos * f + sin * s;
        mob.moveTo(mob.dg() + dx, mob.di(), mob.dm() + dz, yaw, mob.getBukkitEntity().getLocation().getPitch());
    }
}
