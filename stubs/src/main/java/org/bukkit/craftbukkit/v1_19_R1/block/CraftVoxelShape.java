// Stand-in for CraftBukkit 1.19.2: a block shape made of boxes.
package org.bukkit.craftbukkit.v1_19_R1.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** A fixed list of boxes. */
public class CraftVoxelShape implements VoxelShape {
	private final List<BoundingBox> mBoxes;

	public CraftVoxelShape(List<BoundingBox> boxes) {
		mBoxes = boxes;
	}

	@Override
	public Collection<BoundingBox> getBoundingBoxes() {
		List<BoundingBox> copy = new ArrayList<>();
		for (BoundingBox box : mBoxes) {
			copy.add(box.clone());
		}
		return copy;
	}

	@Override
	public boolean overlaps(BoundingBox other) {
		for (BoundingBox box : mBoxes) {
			if (box.overlaps(other)) {
				return true;
			}
		}
		return false;
	}
}
