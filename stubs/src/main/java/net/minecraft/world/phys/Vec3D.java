// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.phys;

import net.minecraft.core.EnumDirection;

/**
 * An immutable point or vector.
 */
public class Vec3D {
    public final double x;
    public final double y;
    public final double z;

    public Vec3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The coordinate along axis.
     */
    public double a(EnumDirection.EnumAxis axis) {
        return axis.a(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
