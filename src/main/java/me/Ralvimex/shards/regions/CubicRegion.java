/*
 * Axis-aligned box region built from two corner strings in JSON. Containment uses the exact
 * bounding box, while edge listing uses block-rounded minimum and maximum corners.
 */
package me.Ralvimex.shards.regions;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class CubicRegion implements ShardRegion {
    private final Vector mMin;
    private final Vector mMax;
    private final BoundingBox mBox;

    public CubicRegion(JsonObject json) {
        Vector min = Utils.getVector(json.get("corner1").getAsString());
        Vector max = Utils.getVector(json.get("corner2").getAsString());

        mBox = BoundingBox.of(min, max);

        // Corners may come in any order, and taking the min and max per axis normalises them:
        // corners (5,0,2) and (1,3,8) give min (1,0,2) and max (5,3,8).
        mMin = new Vector(Math.min(min.getBlockX(), max.getBlockX()), Math.min(min.getBlockY(), max.getBlockY()), Math.min(min.getBlockZ(), max.getBlockZ()));
        mMax = new Vector(Math.max(min.getBlockX(), max.getBlockX()), Math.max(min.getBlockY(), max.getBlockY()), Math.max(min.getBlockZ(), max.getBlockZ()));
    }

    @Override
    public boolean isInRegion(Location loc) {
        return mBox.contains(loc.toVector());
    }

    @Override
    public List<Vector> getEdges(int y) {
        // Walks the sides of the rectangle at height y, one point per block step along x and then
        // along z.
        List<Vector> edgePoints = new ArrayList<>();

        for (int x = mMin.getBlockX(); x < mMax.getBlockX(); x++) {
            edgePoints.add(new Vector(x, y, mMin.getBlockZ()));
            edgePoints.add(new Vector(x, y, mMax.getBlockZ()));
        }
        for (int z = mMin.getBlockZ(); z < mMax.getBlockZ(); z++) {
            edgePoints.add(new Vector(mMin.getBlockX(), y, z));
            edgePoints.add(new Vector(mMax.getBlockX(), y, z));
        }

        return edgePoints;
    }
}
