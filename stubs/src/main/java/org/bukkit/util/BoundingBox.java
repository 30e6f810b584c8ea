// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

/** An axis-aligned box, min corner to max corner. */
public class BoundingBox implements Cloneable {
	private double minX;
	private double minY;
	private double minZ;
	private double maxX;
	private double maxY;
	private double maxZ;

	public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
		resize(x1, y1, z1, x2, y2, z2);
	}

	public static BoundingBox of(Vector corner1, Vector corner2) {
		return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
	}

	public static BoundingBox of(Location corner1, Location corner2) {
		// This stub does not check that the two locations are in the same world, but Bukkit's
		// of(Location, Location) throws an IllegalArgumentException when they are not.
		return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
	}

	public static BoundingBox of(Location center, double x, double y, double z) {
		return new BoundingBox(center.getX() - x, center.getY() - y, center.getZ() - z,
			center.getX() + x, center.getY() + y, center.getZ() + z);
	}

	private BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
		return this;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMinZ() {
		return minZ;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public double getWidthX() {
		return maxX - minX;
	}

	public double getWidthZ() {
		return maxZ - minZ;
	}

	public double getHeight() {
		return maxY - minY;
	}

	private double getCenterX() {
		return minX + getWidthX() * 0.5;
	}

	private double getCenterY() {
		return minY + getHeight() * 0.5;
	}

	private double getCenterZ() {
		return minZ + getWidthZ() * 0.5;
	}

	public Vector getCenter() {
		return new Vector(getCenterX(), getCenterY(), getCenterZ());
	}

	/** Grows each face outwards by the given amounts (negative shrinks, no further than the centre). */
	public BoundingBox expand(double negativeX, double negativeY, double negativeZ, double positiveX, double positiveY, double positiveZ) {
		double nMinX = minX - negativeX;
		double nMinY = minY - negativeY;
		double nMinZ = minZ - negativeZ;
		double nMaxX = maxX + positiveX;
		double nMaxY = maxY + positiveY;
		double nMaxZ = maxZ + positiveZ;
		// When the two faces cross, this stub always collapses the axis to the old centre. Bukkit
		// instead collapses onto the face that passed the centre, so X 0..10 with negativeX 12
		// gives 12..12 in Bukkit but 5..5 here.
		if (nMinX > nMaxX) {
			double c = getCenterX();
			nMinX = c;
			nMaxX = c;
		}
		if (nMinY > nMaxY) {
			double c = getCenterY();
			nMinY = c;
			nMaxY = c;
		}
		if (nMinZ > nMaxZ) {
			double c = getCenterZ();
			nMinZ = c;
			nMaxZ = c;
		}
		return resize(nMinX, nMinY, nMinZ, nMaxX, nMaxY, nMaxZ);
	}

	public BoundingBox expand(double x, double y, double z) {
		return expand(x, y, z, x, y, z);
	}

	public BoundingBox expand(Vector v) {
		return expand(v.getX(), v.getY(), v.getZ());
	}

	public BoundingBox expand(double amount) {
		return expand(amount, amount, amount);
	}

	public BoundingBox shift(double x, double y, double z) {
		return resize(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
	}

	public BoundingBox shift(Vector shift) {
		return shift(shift.getX(), shift.getY(), shift.getZ());
	}

	public boolean overlaps(BoundingBox o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}

	public boolean contains(double x, double y, double z) {
		return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
	}

	public boolean contains(Vector position) {
		return contains(position.getX(), position.getY(), position.getZ());
	}

	public boolean contains(BoundingBox o) {
		return o.minX >= minX && o.maxX <= maxX && o.minY >= minY && o.maxY <= maxY && o.minZ >= minZ && o.maxZ <= maxZ;
	}

	/**
	 * Where a ray from start along direction meets this box (slab method): the entry point, or the exit point if the
	 * ray starts inside. Null if the ray misses, or enters farther than maxDistance.
	 */
	public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
		if (maxDistance < 0) {
			return null;
		}
		Vector dir = direction.clone();
		// A zero-length direction makes this stub return null, but Bukkit throws an
		// IllegalArgumentException for it. Bukkit also checks that start and direction are finite,
		// and this stub does not.
		if (dir.lengthSquared() == 0) {
			return null;
		}
		dir.normalize();
		double[] s = {start.getX(), start.getY(), start.getZ()};
		double[] d = {dir.getX(), dir.getY(), dir.getZ()};
		double[] lo = {minX, minY, minZ};
		double[] hi = {maxX, maxY, maxZ};
		BlockFace[] loFace = {BlockFace.WEST, BlockFace.DOWN, BlockFace.NORTH};
		BlockFace[] hiFace = {BlockFace.EAST, BlockFace.UP, BlockFace.SOUTH};
		double tMin = Double.NEGATIVE_INFINITY;
		double tMax = Double.POSITIVE_INFINITY;
		BlockFace faceMin = null;
		BlockFace faceMax = null;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0) {
				if (s[i] < lo[i] || s[i] > hi[i]) {
					return null;
				}
				continue;
			}
			double tLo = (lo[i] - s[i]) / d[i];
			double tHi = (hi[i] - s[i]) / d[i];
			double near = Math.min(tLo, tHi);
			double far = Math.max(tLo, tHi);
			if (near > tMin) {
				tMin = near;
				faceMin = d[i] > 0 ? loFace[i] : hiFace[i];
			}
			if (far < tMax) {
				tMax = far;
				faceMax = d[i] > 0 ? hiFace[i] : loFace[i];
			}
		}
		if (tMin > tMax || tMax < 0 || tMin > maxDistance) {
			return null;
		}
		double t = tMin < 0 ? tMax : tMin;
		BlockFace face = tMin < 0 ? faceMax : faceMin;
		return new RayTraceResult(start.clone().add(dir.multiply(t)), face);
	}

	@Override
	public BoundingBox clone() {
		try {
			return (BoundingBox) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BoundingBox)) {
			return false;
		}
		BoundingBox o = (BoundingBox) obj;
		// Coordinates are compared with == here, so 0.0 matches -0.0 and NaN matches nothing.
		// Bukkit compares their bit patterns, so the reverse holds there.
		return minX == o.minX && minY == o.minY && minZ == o.minZ && maxX == o.maxX && maxY == o.maxY && maxZ == o.maxZ;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Override
	public String toString() {
		return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY
			+ ", maxZ=" + maxZ + "]";
	}
}
