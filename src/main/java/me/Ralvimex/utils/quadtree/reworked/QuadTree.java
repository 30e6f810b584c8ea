/*
 * Spatial index of QuadTreeValue points, split on x and z only, over a root box from -2048 to 2048
 * in x and z and from 0 to 256 in y. Each leaf holds at most one value. Inserting into an occupied
 * leaf splits it into four quadrants and re-inserts both values from the root. searchNearby prunes
 * with a box around the query point, then keeps leaf values in the same world that lie within the
 * distance, measured in 3D or, when distanceCheck is false, in x and z only. destroy calls the
 * destroy hook of every stored value and starts over with an empty root.
 */
package me.Ralvimex.utils.quadtree.reworked;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class QuadTree<T extends QuadTreeValue> {
    /**
     * Half-width of the root square; points outside it still go down into the outer quadrants by
     * the sign of their offset from each center.
     */
    public static final double QUADTREE_SIZE = 2048.0D;
    private List<T> mValues = new ArrayList();
    private QuadTreeNode mRootNode = new QuadTreeNode(BoundingBox.of(new Vector(-QUADTREE_SIZE, 0.0D, -QUADTREE_SIZE), new Vector(QUADTREE_SIZE, 256.0D, QUADTREE_SIZE)));

    public QuadTree() {
    }

    public void destroy() {
        if (this.mRootNode != null) {
            // Every leaf's value gets its destroy hook before the tree is replaced by a fresh root
            // with the same bounds.
            this.mRootNode.destroy();
            this.mRootNode = new QuadTreeNode(BoundingBox.of(new Vector(-QUADTREE_SIZE, 0.0D, -QUADTREE_SIZE), new Vector(QUADTREE_SIZE, 256.0D, QUADTREE_SIZE)));
        }
    }

    public List<T> getValues() {
        return this.mValues;
    }

    public void add(T value) {
        this.add(this.mRootNode, value);
    }

    private void add(QuadTreeNode current, T value) {
        QuadTreeNode node;
        if (!current.mSplit) {
            if (current.mValue == null) {
                current.mValue = value;
            } else {
                // The point takes its world from the new value, x and z from the existing value,
                // and y from the new value, so the distance below compares x and z only.
                Location sameWorld = new Location(value.getLocation().getWorld(), current.mValue.getLocation().getX(), value.getLocation().getY(), current.mValue.getLocation().getZ());
                // Points within 0.05 blocks of each other in x and z are rejected; splitting could never
                // separate them and would recurse without end.
                if (sameWorld.distance(value.getLocation()) <= 0.05D) {
                    Bukkit.getLogger().log(Level.WARNING, "There was a QuadTreeNode point that was too close to another point! Cancelled this additive operation");
                    Bukkit.getLogger().log(Level.WARNING, "The offending point: " + current.mValue.getLocation().getX() + ", " + current.mValue.getLocation().getY() + ", " + current.mValue.getLocation().getZ());
                    return;
                }

                // Both values are re-inserted from the root and this repeats until they fall into
                // different quadrants. For example, with (10, 10) and (20, 20) in x and z, the
                // root splits at 0 and both go SouthEast. That node (center 1024, 1024) splits and
                // both go to its NorthWest, and so on until a center lies between 10 and 20.
                current.split();
                this.add((T) current.mValue);
                // The node is already split, so the re-insert above went to a child; clearing
                // leaves this inner node holding no value.
                current.mValue = null;
                this.add(value);
            }
        } else {
            // The offset from the node's center picks the child, with a zero offset counting as
            // west in x and north in z, which matches the children's boxes. For example, with
            // center (0, 128, 0) and point (10, 64, -5), x = 10 > 0 and z = -5 <= 0, so the point
            // goes NorthEast.
            Location diff = value.getLocation().clone().subtract(current.mBox.getCenter());
            double x = diff.getX();
            double z = diff.getZ();
            node = null;
            if (x <= 0.0D && z <= 0.0D) {
                node = current.mNorthWest;
            } else if (x > 0.0D && z > 0.0D) {
                node = current.mSouthEast;
            } else if (x <= 0.0D && z > 0.0D) {
                node = current.mSouthWest;
            } else if (x > 0.0D && z <= 0.0D) {
                node = current.mNorthEast;
            }

            if (node != null) {
                this.add(node, value);
            }
        }

    }

    public List<T> searchNearby(Location loc, double dist, boolean distanceCheck) {
        List<T> list = new ArrayList();
        // With distanceCheck the box is a cube of half-side dist around loc; without it the box
        // spans the root's full height, so y never prunes.
        BoundingBox searchBox = distanceCheck ? BoundingBox.of(loc, dist, dist, dist) : new BoundingBox(loc.getX() - dist, this.mRootNode.mBox.getMinY(), loc.getZ() - dist, loc.getX() + dist, this.mRootNode.mBox.getMaxY(), loc.getZ() + dist);
        this.overlaps(this.mRootNode, searchBox, dist, list, loc.getWorld(), distanceCheck);
        return list;
    }

    private void overlaps(QuadTreeNode node, BoundingBox box, double dist, List<T> list, World world, boolean distanceCheck) {
        // Pruning uses a box of half-width dist in x and z; the exact distance test is done at the leaves.
        if (node.mBox.overlaps(box) || node.mBox.contains(box)) {
            if (!node.mSplit) {
                if (node.mValue != null) {
                    T value = (T) node.mValue;
                    // Both kinds of search box are centered on loc in x and z, so this center
                    // stands for the query point.
                    Location from = box.getCenter().toLocation(world);
                    Location to = value.getLocation().clone();
                    // Values in another world are skipped even when their coordinates match.
                    if (to.getWorld().equals(world)) {
                        if (!distanceCheck) {
                            // Setting both y values to 0 makes the distance horizontal only.
                            from.setY(0.0D);
                            to.setY(0.0D);
                        }

                        if (to.distance(from) <= dist) {
                            list.add(value);
                        }
                    }
                }
            } else {
                // All four children are visited, and each one prunes itself with the overlap test
                // above.
                this.overlaps(node.mNorthEast, box, dist, list, world, distanceCheck);
                this.overlaps(node.mNorthWest, box, dist, list, world, distanceCheck);
                this.overlaps(node.mSouthWest, box, dist, list, world, distanceCheck);
                this.overlaps(node.mSouthEast, box, dist, list, world, distanceCheck);
            }
        }

    }
}
