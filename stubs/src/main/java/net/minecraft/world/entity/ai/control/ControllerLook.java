// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;

/**
 * Turns a mob's head towards what it wants to look at, on its next tick.
 */
public class ControllerLook {
    private final EntityInsentient mob;
    private boolean hasWanted;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public ControllerLook(EntityInsentient mob) {
        this.mob = mob;
    }

    /**
     * Looks at target's eyes.
     */
    public void a(Entity target, float maxYaw, float maxPitch) {
        // This stub ignores maxYaw and maxPitch, which in Minecraft cap each tick's turn.
        a(target.dg(), target.getEyeY(), target.dm());
    }

    /**
     * Looks at x, y, z.
     */
    public void a(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) {
            return;
        }
        hasWanted = false;
        mob.lookAt(wantedX, wantedY, wantedZ);
    }
}
