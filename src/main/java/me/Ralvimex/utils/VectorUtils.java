package me.Ralvimex.utils;

import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;

import org.bukkit.util.Vector;

/**
 * Rotations of a vector about the world axes, in degrees. Each returns a new vector and leaves
 * the given one untouched, so one direction can be turned several ways in a row.
 *
 * The senses match the host's facing: rotating the forward vector (0, 0, 1) about X by -pitch
 * and then about Y by yaw gives the direction of a location with that pitch and yaw.
 */
public class VectorUtils {

    /**
     * Turns about X. Positive angles turn forward toward up: (0, 0, 1) by 90 gives (0, 1, 0). This
     * is why a pitch is passed negated.
     */
    public static Vector rotateXAxis(Vector v, double degrees) {
        double radians = FastMath.toRadians(degrees);
        double cos = FastMath.cos(radians);
        double sin = FastMath.sin(radians);
        double y = v.getY() * cos + v.getZ() * sin;
        double z = -v.getY() * sin + v.getZ() * cos;
        return new Vector(v.getX(), y, z);
    }

    /**
     * Turns about Y. (0, 0, 1) by 90 gives (-1, 0, 0), so a yaw of 90 faces negative X.
     */
    public static Vector rotateYAxis(Vector v, double degrees) {
        double radians = FastMath.toRadians(degrees);
        double cos = FastMath.cos(radians);
        double sin = FastMath.sin(radians);
        double x = v.getX() * cos - v.getZ() * sin;
        double z = v.getX() * sin + v.getZ() * cos;
        return new Vector(x, v.getY(), z);
    }

    /**
     * Turns about Z. (1, 0, 0) by 90 gives (0, 1, 0).
     */
    public static Vector rotateZAxis(Vector v, double degrees) {
        double radians = FastMath.toRadians(degrees);
        double cos = FastMath.cos(radians);
        double sin = FastMath.sin(radians);
        double x = v.getX() * cos - v.getY() * sin;
        double y = v.getX() * sin + v.getY() * cos;
        return new Vector(x, y, v.getZ());
    }
}
