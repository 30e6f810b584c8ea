// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * A mob's navigation: it follows one path at a time, a straight line moved along each tick at the
 * mob's movement speed times the speed modifier.
 */
public class NavigationAbstract {
    private final EntityInsentient mob;
    private PathEntity path;
    private double speedModifier;

    public NavigationAbstract(EntityInsentient mob) {
        this.mob = mob;
    }

    public PathEntity createPath(double x, double y, double z, int accuracy) {
        // This path is a straight line that always exists and ignores blocks. Minecraft searches
        // for a route and may give null.
        return new PathEntity(x, y, z, Math.max(0.5D, accuracy));
    }

    /**
     * A path to target that ends within accuracy blocks of it, or null when the target is in
     * another world.
     */
    public PathEntity a(Entity target, int accuracy) {
        if (target == null || target.getBukkitEntity().getWorld() != mob.getBukkitEntity().getWorld()) {
            return null;
        }
        return createPath(target.dg(), target.di(), target.dm(), accuracy);
    }

    /**
     * Follows path at speed times the movement speed; false when path is null.
     */
    public boolean a(PathEntity path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    /**
     * Walks to x, y, z.
     */
    public boolean a(double x, double y, double z, double speed) {
        return a(createPath(x, y, z, 1), speed);
    }

    /**
     * Walks to where target is now.
     */
    public boolean a(Entity target, double speed) {
        return a(a(target, 1), speed);
    }

    /**
     * Whether there is no path left to follow.
     */
    public boolean l() {
        return path == null || path.isDone();
    }

    /**
     * Stops following the path.
     */
    public void n() {
        path = null;
    }

    /**
     * One step along the path.
     */
    public void tick() {
        if (l()) {
            return;
        }
        double dx = path.getX() - mob.dg();
        double dy = path.getY() - mob.di();
        double dz = path.getZ() - mob.dm();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= path.getReach()) {
            path.setDone();
            return;
        }
        double step = Math.min(distance - path.getReach(), speedModifier * mob.b(GenericAttributes.d));
        if (step <= 0.0D) {
            path.setDone();
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // This stub sets the position directly. Minecraft steers each step through the move
        // control.
        mob.moveTo(mob.dg() + dx / distance * step, mob.di() + dy / distance * step, mob.dm() + dz / distance * step, yaw,
                mob.getBukkitEntity().getLocation().getPitch());
    }
}
