// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level.pathfinder;

/**
 * A path: the stand-in walks straight to its end, and it is done within reach of the end.
 */
public class PathEntity {
    private final double x;
    private final double y;
    private final double z;
    private final double reach;
    private boolean done;

    public PathEntity(double x, double y, double z, double reach) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.reach = reach;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getReach() {
        return reach;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        done = true;
    }

    @Override
    public String toString() {
        return "PathEntity{to " + x + ", " + y + ", " + z + ", reach " + reach + (done ? ", done" : "") + "}";
    }
}
