/*
 * One node of QuadTree: a leaf holding at most one value or, after split, an inner node with four
 * children. The children all meet at the parent's center in x and z and cover y from 0 to 256.
 * mValue is read only while the node is not split.
 */
package me.Ralvimex.utils.quadtree.reworked;

import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class QuadTreeNode {
    public QuadTreeNode mNorthWest = null;
    public QuadTreeNode mNorthEast = null;
    public QuadTreeNode mSouthWest = null;
    public QuadTreeNode mSouthEast = null;
    public BoundingBox mBox;
    public boolean mSplit;
    public QuadTreeValue mValue;

    public QuadTreeNode(BoundingBox box) {
        this.mSplit = false;
        this.mValue = null;
        this.mBox = box;
    }

    /**
     * Recurses to every leaf and calls the stored value's destroy hook; the children themselves
     * are kept.
     */
    public void destroy() {
        if (!this.mSplit) {
            if (this.mValue != null) {
                this.mValue.destroy();
            }
        } else {
            this.mNorthEast.destroy();
            this.mNorthWest.destroy();
            this.mSouthWest.destroy();
            this.mSouthEast.destroy();
        }

    }

    public void split() {
        // Y is set to 0 so each child box runs from 0 to the fixed 256. For example, a parent
        // covering -2048 to 2048 in x and z gives NorthWest -2048..0 and SouthEast 0..2048 on both
        // axes.
        Vector center = this.mBox.getCenter().clone().setY(0);
        this.mNorthWest = new QuadTreeNode(BoundingBox.of(center, new Vector(this.mBox.getMinX(), 256.0D, this.mBox.getMinZ())));
        this.mNorthEast = new QuadTreeNode(BoundingBox.of(center, new Vector(this.mBox.getMaxX(), 256.0D, this.mBox.getMinZ())));
        this.mSouthEast = new QuadTreeNode(BoundingBox.of(center, new Vector(this.mBox.getMaxX(), 256.0D, this.mBox.getMaxZ())));
        this.mSouthWest = new QuadTreeNode(BoundingBox.of(center, new Vector(this.mBox.getMinX(), 256.0D, this.mBox.getMaxZ())));
        this.mSplit = true;
    }
}
