/*
 * Holds one mob type's spawn settings together with a fixed array of SpawnerEntity slots, each
 * slot tracking one live mob. attemptSpawn creates missing slots on demand, then asks each idle
 * slot whose mob is gone to spawn at its matching spawn vector. The movement fields (path, speeds,
 * wander, sitting) are passed on to SpawnerEntity.spawn. mNearby is shared with the slots'
 * cooldown timers, which read it and reset it.
 */
package me.Ralvimex.mobs.spawners;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Consumer;
import org.bukkit.util.Vector;

public class RPGSpawnerGroup implements Cloneable {

	private static final Random RANDOM = new Random();

	private final Core mPlugin;
	private World mWorld;
	public final RPGMob mMob;

	public Location mLoc;
	public int mNearby = 0;
	private int mAmount = 1;
	public int mRadius = 0;
	public int mSpawnRate = 5;

	// Behavioral properties
	public int mWander = 7;
	public double mWanderSpeed = 0.75;
	public double mPathSpeed = 0.75;
	public boolean mSitting = false;
	public List<Vector> mPath = new ArrayList<>();

	private final List<Vector> mSpawns = new ArrayList<>();
	public boolean mInvalid = false;

	/**
	 * Starts with one slot because mAmount starts at 1.
	 */
	public SpawnerEntity[] mEntities = new SpawnerEntity[mAmount];

	private Consumer<LivingEntity> mOnSpawn = null;

	public RPGSpawnerGroup(Core plugin, RPGMob mob, World world) {
		mPlugin = plugin;
		mMob = mob;
		mWorld = world;
	}

	public void addSpawn(Vector spawn) {
		mSpawns.add(spawn);
		// Reallocating drops any existing slots, so the slot count follows the number of spawn
		// points until setAmount is called; whichever of the two runs last decides the size.
		mEntities = new SpawnerEntity[mSpawns.size()];
	}

	public void setAmount(int amount) {
		mAmount = amount;
		// Also discards existing slots, so this should run before any spawning begins.
		mEntities = new SpawnerEntity[amount];
	}

	public World getWorld() {
		return mWorld;
	}

	public void setWorld(World world) {
		mWorld = world;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setOnSpawn(Consumer<LivingEntity> consumer) {
		mOnSpawn = consumer;
	}

	public Consumer<LivingEntity> getOnSpawn() {
		return mOnSpawn;
	}

	public void attemptSpawn() {
		// With no spawn points there is no vector to spawn at, so slots are neither created nor
		// used.
		if(mSpawns.isEmpty()) return;
		for(int i = 0; i < mEntities.length; i++) {
			SpawnerEntity entity = mEntities[i];
			if(entity == null) {
				mEntities[i] = new SpawnerEntity(mPlugin, this, mMob);
			}
		}
		for(int i = 0; i < mEntities.length; i++) {
			SpawnerEntity spawner = mEntities[i];
			// A slot counts as free only when no spawn is in flight and its previous mob is
			// missing, dead or no longer valid.
			if(!spawner.mSpawning && (spawner.mEntity == null || spawner.mEntity.isDead() || !spawner.mEntity.isValid())) {
				// Slots beyond the spawn list reuse spawn 0: with two spawns and amount 3, slots 0
				// and 1 use their own vectors and slot 2 uses spawn 0.
				Vector vector = mSpawns.get(i >= mSpawns.size() ? 0 : i);
				spawner.spawn(vector.toLocation(mWorld), mRadius, RANDOM, mPath, mPathSpeed, mWander, mWanderSpeed, mSitting);
			}
		}
	}

	@Override
	public RPGSpawnerGroup clone() {
		RPGSpawnerGroup clone = new RPGSpawnerGroup(mPlugin, mMob, mWorld);
		for(Vector spawn : mSpawns) {
			clone.addSpawn(spawn.clone());
		}
		// addSpawn already sized the clone's slots to the spawn count, so an amount of 1 leaves
		// one slot per spawn; mPath, mNearby and the on-spawn consumer are not copied, so the
		// clone has an empty path and no callback.
		if(mAmount > 1) clone.setAmount(mAmount);
		clone.mPathSpeed = mPathSpeed;
		clone.mWanderSpeed = mWanderSpeed;

		clone.mWander = mWander;
		clone.mSpawnRate = mSpawnRate;

		clone.mRadius = mRadius;
		clone.mSitting = mSitting;
		return clone;
	}



}
