// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/** A mutable 3D vector. */
public class Vector implements Cloneable {
	private static final double EPSILON = 0.000001;

	protected double x;
	protected double y;
	protected double z;

	public Vector(int x, int y, int z) {
		this((double) x, (double) y, (double) z);
	}

	public Vector(float x, float y, float z) {
		this((double) x, (double) y, (double) z);
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector add(Vector vec) {
		x += vec.x;
		y += vec.y;
		z += vec.z;
		return this;
	}

	public Vector subtract(Vector vec) {
		x -= vec.x;
		y -= vec.y;
		z -= vec.z;
		return this;
	}

	public Vector divide(Vector vec) {
		x /= vec.x;
		y /= vec.y;
		z /= vec.z;
		return this;
	}

	public Vector multiply(int m) {
		return multiply((double) m);
	}

	public Vector multiply(float m) {
		return multiply((double) m);
	}

	public Vector multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public double length() {
		return Math.sqrt(lengthSquared());
	}

	public double lengthSquared() {
		return x * x + y * y + z * z;
	}

	public double distance(Vector o) {
		return Math.sqrt(distanceSquared(o));
	}

	public double distanceSquared(Vector o) {
		double dx = x - o.x;
		double dy = y - o.y;
		double dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double dot(Vector other) {
		return x * other.x + y * other.y + z * other.z;
	}

	public Vector normalize() {
		double length = length();
		x /= length;
		y /= length;
		z /= length;
		return this;
	}

	public boolean isInSphere(Vector origin, double radius) {
		return distanceSquared(origin) <= radius * radius;
	}

	public double getX() {
		return x;
	}

	public int getBlockX() {
		return NumberConversions.floor(x);
	}

	public double getY() {
		return y;
	}

	public int getBlockY() {
		return NumberConversions.floor(y);
	}

	public double getZ() {
		return z;
	}

	public int getBlockZ() {
		return NumberConversions.floor(z);
	}

	public Vector setX(double x) {
		this.x = x;
		return this;
	}

	public Vector setY(int y) {
		this.y = y;
		return this;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector setY(float y) {
		this.y = y;
		return this;
	}

	public Vector setZ(double z) {
		this.z = z;
		return this;
	}

	public Location toLocation(World world) {
		return new Location(world, x, y, z);
	}

	public Location toLocation(World world, float yaw, float pitch) {
		return new Location(world, x, y, z, yaw, pitch);
	}

	public void checkFinite() {
		NumberConversions.checkFinite(x, "x not finite");
		NumberConversions.checkFinite(y, "y not finite");
		NumberConversions.checkFinite(z, "z not finite");
	}

	@Override
	public Vector clone() {
		try {
			return (Vector) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Vector)) {
			return false;
		}
		Vector o = (Vector) obj;
		// This stub leaves out Bukkit's check that both objects are of the same class, so a
		// subclass instance can equal a plain Vector here, but in Bukkit it cannot.
		return Math.abs(x - o.x) < EPSILON && Math.abs(y - o.y) < EPSILON && Math.abs(z - o.z) < EPSILON;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(x));
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(y));
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(z));
		return hash;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
