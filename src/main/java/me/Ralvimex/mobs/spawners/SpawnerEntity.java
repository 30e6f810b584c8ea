/*
 * One spawn slot of a group: it holds the slot's current mob, spawns a replacement and runs the
 * slot's cooldown timer. Control goes from RPGSpawnerGroup.attemptSpawn into spawn. A ground spot
 * is searched off the main thread, then the mob is spawned on the main thread, and if it overlaps
 * blocks an async search is run again, ending in a main-thread teleport or sit. mSpawning covers
 * the time a spawn is in flight, and while the cooldown runnable exists, attempts only add to the
 * group's mNearby.
 */
package me.Ralvimex.mobs.spawners;

import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.Seat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class SpawnerEntity implements Cloneable {

	private final Core mPlugin;
	private final RPGMob mMob;
	public boolean mSpawning;
	public LivingEntity mEntity;
	public RPGSpawnerGroup mGroup;
	private BukkitRunnable mRunnable;
	/**
	 * Once set it is never cleared, so the slot stops spawning for good.
	 */
	private boolean block = false;

	public SpawnerEntity(Core plugin, RPGSpawnerGroup group, RPGMob mob) {
		mMob = mob;
		mGroup = group;
		mPlugin = plugin;
	}
	
	public void destroy() {
		if(mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
	}
	
	public void startCooldown() {
		// A negative rate blocks the slot and starts no timer. A rate of 0 starts a timer that
		// ends on its first tick.
		if(mGroup.mSpawnRate < 0) block = true;
		if(mRunnable == null && mGroup.mSpawnRate > -1) {
			mRunnable = new BukkitRunnable() {
				
				// The rate is in seconds, converted to ticks: a rate of 5 gives 100 ticks.
				double time = (mGroup.mSpawnRate * 20);
	
				@Override
				public void run() {
					// Each tick takes off 1, plus 1 for every blocked attempt above 3 counted
					// since the last tick: 5 attempts remove 3 ticks. mNearby is shared by the
					// group, so the first slot timer to run in a tick uses up the count.
					double reduction = 1;
					if(mGroup.mNearby > 3) {
						reduction += (1 * (mGroup.mNearby - 3));
					}
					mGroup.mNearby = 0;
					time -= reduction;
					if(time <= 0) {
						mRunnable = null;
						cancel();
					}
				}
				
			};
			
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	public void spawn(Location spawnLoc, int radius, Random random, List<Vector> path, double pathSpeed, int wanderRadius, double wanderSpeed, boolean sitting) {
		// Returns without marking the slot busy, so the next cycle tries again.
		if(!spawnLoc.isWorldLoaded() || !spawnLoc.isChunkLoaded()) return;
		// Blocked attempts are what the cooldown timer counts to shorten itself.
		if(block || mRunnable != null) {
			mGroup.mNearby++;
			return;
		}
		// Stays true until the main-thread task below assigns the mob, so the group's attemptSpawn
		// does not start a second spawn for this slot.
		mSpawning = true;
		SpawnerEntity spawner = this;
		Bukkit.getServer().getScheduler().runTaskAsynchronously(mPlugin, () -> {
			Location loc = spawnLoc.clone();
			if(radius > 0) {
				// nextInt(2r) - r gives offsets from -r to r-1: a radius of 3 gives -3 to 2 on
				// each axis.
				double x = random.nextInt(radius + radius) - radius;
				double z = random.nextInt(radius + radius) - radius;
				loc.add(x,0,z);
				// The spot climbs out of solid blocks, then drops until it stands directly above a
				// solid block.
				while(loc.getBlock().getType().isSolid()) {
					loc.add(0,1,0);
				}
				while(!loc.getBlock().getType().isSolid() && !(loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid())) {
					loc.subtract(0,1,0);
				}
			}
			Bukkit.getScheduler().runTask(mPlugin, () -> {
				// A sitting mob gets a wander radius of 0.
				LivingEntity entity = mMob.spawnMob(loc, path, pathSpeed, wanderSpeed, sitting ? 0 : wanderRadius);
				if(mGroup.getOnSpawn() != null) {
					mGroup.getOnSpawn().accept(entity);
				}
				BoundingBox toClone = entity.getBoundingBox();
				// If Utils.getBlocks finds any blocks in the new mob's bounding box, a new spot is
				// searched for off the main thread.
				if(Utils.getBlocks(spawnLoc.getWorld(), toClone).size() > 0) {
					Bukkit.getServer().getScheduler().runTaskAsynchronously(mPlugin, () -> {
						Location l = spawnLoc.clone();
						BoundingBox box = toClone.clone();
						if(radius > 0) {
							int r = radius;
							int tries = 0;
							// The radius shrinks by one on each try, so there are at most
							// min(radius, 25) tries: a radius of 10 gives up to 10.
							while(Utils.getBlocks(l.getWorld(), box).size() > 0 && r > 0) {
								l = spawnLoc.clone();
								double x = random.nextInt(r + r) - r;
								double z = random.nextInt(r + r) - r;
								l.add(x,0,z);
								while(l.getBlock().getType().isSolid()) {
									l.add(0,1,0);
								}
								while(!l.getBlock().getType().isSolid() && !(l.clone().subtract(0, 1, 0).getBlock().getType().isSolid())) {
									l.subtract(0,1,0);
								}
								// Moves the copied box toward the new spot and lifts it by half
								// its height, so the next overlap check tests the mob's
								// approximate box at the new spot.
								box = box.shift(Utils.getDirectionTo(l, box.getCenter().toLocation(l.getWorld())).add(new Vector(0, (box.getHeight() / 2), 0)));
								tries++;
								r--;
								if(tries >= 25) break;
							}
							// The last spot tried is used even if the box still overlaps blocks.
							Location readjusted = l.clone();
							Bukkit.getScheduler().runTask(mPlugin, () -> {
								entity.teleport(readjusted);
								if(sitting) sit(entity);
							});
						} else {
							Bukkit.getScheduler().runTask(mPlugin, () -> {
								if(sitting) sit(entity);
							});
						}
					});
				} else Bukkit.getScheduler().runTask(mPlugin, () -> {
					if(sitting) {
						sit(entity);
					}
				});
				// Lets code that holds the mob look up this slot under this key.
				entity.setMetadata("SpawnerGroupMetakey", new FixedMetadataValue(mPlugin, spawner));
				// Set in the same main-thread task as the spawn, before any async relocation
				// finishes.
				mEntity = entity;
				mSpawning = false;
			});
		});
	}

	@Override
	public SpawnerEntity clone() {
		// The copy has no group and no mob; only the plugin and the mob type carry over.
		SpawnerEntity clone = new SpawnerEntity(mPlugin, null, mMob);
		return clone;
	}
	
	private void sit(LivingEntity entity) {
		// Stores the Seat in the entity's data, then seats the mob where it stands now.
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);
		data.mSeat = new Seat(mPlugin, entity, entity.getLocation());
		data.mSeat.sit();
	}

}
