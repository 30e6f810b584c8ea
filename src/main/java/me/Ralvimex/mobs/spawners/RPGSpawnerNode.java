/*
 * A QuadTree entry at a fixed location that holds the spawner groups placed there. destroy removes
 * every living mob of those groups, cancels the slots' cooldowns, marks each group invalid and
 * nulls the group list, so the node must not be used afterwards. clone copies every group into a
 * new node at a copy of the location.
 */
package me.Ralvimex.mobs.spawners;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Consumer;

public class RPGSpawnerNode extends QuadTreeValue {

	public List<RPGSpawnerGroup> mGroups = new ArrayList<>();
	
	public RPGSpawnerNode(Location center) {
		super(center);
	}

	@Override
	public void destroy() {
		for(RPGSpawnerGroup group : mGroups) {
			for(SpawnerEntity entity : group.mEntities) {
				if(entity != null) {
					if(entity.mEntity != null && entity.mEntity.isValid()) {
						entity.mEntity.remove();
					}
					entity.destroy();
				}
			}
			// Dropping the slot array and setting mInvalid marks the group as retired for any code
			// that still holds a reference to it.
			group.mEntities = null;
			group.mInvalid = true;
		}
		mGroups.clear();
		mGroups = null;
	}
	
	/**
	 * Sets the same consumer on every group, replacing any consumer already there.
	 */
	public void addOnSpawnConsume(Consumer<LivingEntity> consumer) {
		for(RPGSpawnerGroup group : mGroups) {
			group.setOnSpawn(consumer);
		}
	}

	public List<RPGSpawnerGroup> getSpawnerGroups() {
		return mGroups;
	}

	@Override
	public RPGSpawnerNode clone() {
		RPGSpawnerNode node = new RPGSpawnerNode(getLocation().clone());
		node.mGroups.clear();
		for(RPGSpawnerGroup group : mGroups) {
			node.mGroups.add(group.clone());
		}
		return node;
	}

}
