/*
 * Goal that walks the creature back and forth along a fixed list of points while it has no G()
 * target. a() moves to the next point once the Bukkit location is within 1.5 of the current one,
 * turning around at either end, and returns true whenever there is no target; e() then asks
 * navigation to head for the current point.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class PathfinderGoalWalkPath extends PathfinderGoal {


    private final EntityCreature creature;
    private final double speed;
    private final List<Vector> mPath;
    private Vector point;
    private int index = 0;
    private boolean back = false;

    public PathfinderGoalWalkPath(EntityCreature creature, double speed, List<Vector> path) {
        this.creature = creature;
        this.speed = speed;
        mPath = path;
        // The list must be non-empty, since the first point is read here.
        this.point = mPath.get(index);
    }

    @Override
    public boolean a() {
        if (creature.G() != null) {
            return false;
        }
        Location loc = creature.getBukkitEntity().getLocation();

        // The point is placed in the creature's own world so that distance() compares locations in
        // the same world.
        if (loc.distance(point.toLocation(loc.getWorld())) <= 1.5) {
            index += back ? -1 : 1;
            // Example: with 3 points the index goes 0, 1, 2; stepping to 3 is undone back to 2 and
            // the direction flips, so the next advance reaches 1.
            if (index >= mPath.size()) {
                index--;
                back = true;
            } else if (index < 0) {
                index++;
                back = false;
            }
            point = mPath.get(index);
        }
        return true;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void e() {
        if (creature.G() == null) {
            creature.D().a(point.getX(), point.getY(), point.getZ(), speed);
        }
    }

}
