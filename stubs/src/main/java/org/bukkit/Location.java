// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/** A position with rotation in a world. */
public class Location implements Cloneable {
	private World world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/**
	 * Gives the stored world even after that world is unloaded, because this stub keeps a strong
	 * reference; Bukkit holds the world by weak reference, and its getWorld throws
	 * IllegalArgumentException once the world is gone.
	 */
	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public boolean isWorldLoaded() {
		// Gives false when no server has been set, where Bukkit's version calls Bukkit.getWorld
		// without that check and would throw NullPointerException.
		return world != null && Bukkit.getServer() != null && Bukkit.getWorld(world.getUID()) != null;
	}

	public boolean isChunkLoaded() {
		return world != null && world.isChunkLoaded(getBlockX() >> 4, getBlockZ() >> 4);
	}

	public Chunk getChunk() {
		return world.getChunkAt(this);
	}

	public Block getBlock() {
		return world.getBlockAt(this);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getBlockX() {
		return NumberConversions.floor(x);
	}

	public int getBlockY() {
		return NumberConversions.floor(y);
	}

	public int getBlockZ() {
		return NumberConversions.floor(z);
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	/** The unit vector that yaw and pitch point along. */
	public Vector getDirection() {
		double rotX = Math.toRadians(yaw);
		double rotY = Math.toRadians(pitch);
		double xz = Math.cos(rotY);
		return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
	}

	/** Sets yaw and pitch to look along the vector. */
	public Location setDirection(Vector vector) {
		double vx = vector.getX();
		double vz = vector.getZ();
		if (vx == 0 && vz == 0) {
			pitch = vector.getY() > 0 ? -90 : 90;
			return this;
		}
		double theta = Math.atan2(-vx, vz);
		yaw = (float) Math.toDegrees((theta + 2 * Math.PI) % (2 * Math.PI));
		double xz = Math.sqrt(vx * vx + vz * vz);
		pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / xz));
		return this;
	}

	public Location set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Location add(Location other) {
		if (other == null || other.world != world) {
			throw new IllegalArgumentException("Cannot add Locations of differing worlds");
		}
		return add(other.x, other.y, other.z);
	}

	public Location add(Vector vec) {
		return add(vec.getX(), vec.getY(), vec.getZ());
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location subtract(Location other) {
		if (other == null || other.world != world) {
			throw new IllegalArgumentException("Cannot subtract Locations of differing worlds");
		}
		return subtract(other.x, other.y, other.z);
	}

	public Location subtract(Vector vec) {
		return subtract(vec.getX(), vec.getY(), vec.getZ());
	}

	public Location subtract(double x, double y, double z) {
		this.x -= x;
		this.y -= y;
		this.z -= z;
		return this;
	}

	public double distance(Location other) {
		return Math.sqrt(distanceSquared(other));
	}

	/** Fails, as on the real server, for a null location, a null world, or locations in different worlds. */
	public double distanceSquared(Location other) {
		if (other == null) {
			throw new IllegalArgumentException("Cannot measure distance to a null location");
		}
		if (other.world == null || world == null) {
			throw new IllegalArgumentException("Cannot measure distance to a null world");
		}
		if (other.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + other.world.getName());
		}
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	/** The entities whose bounding box overlaps the box of these half-sizes around this location. */
	public Collection<Entity> getNearbyEntities(double x, double y, double z) {
		return world.getNearbyEntities(this, x, y, z);
	}

	public void checkFinite() {
		NumberConversions.checkFinite(x, "x not finite");
		NumberConversions.checkFinite(y, "y not finite");
		NumberConversions.checkFinite(z, "z not finite");
		NumberConversions.checkFinite(pitch, "pitch not finite");
		NumberConversions.checkFinite(yaw, "yaw not finite");
	}

	/** Brings a yaw into the range [-180, 180). */
	public static float normalizeYaw(float yaw) {
		yaw %= 360.0f;
		if (yaw >= 180.0f) {
			yaw -= 360.0f;
		} else if (yaw < -180.0f) {
			yaw += 360.0f;
		}
		return yaw;
	}

	@Override
	public Location clone() {
		try {
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) {
			return false;
		}
		Location o = (Location) obj;
		return Objects.equals(world, o.world) && Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x)
			&& Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y)
			&& Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z)
			&& Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw)
			&& Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch);
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z, yaw, pitch);
	}

	@Override
	public String toString() {
		return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
			+ ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
