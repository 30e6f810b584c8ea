// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;

/** The state every entity keeps: where it is, how it moves, what rides it, its names, flags, tags and metadata. */
public abstract class CraftEntity implements Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	/** How far (in blocks) players see an entity (those who hid it do not). */
	private static final double TRACKING_RANGE = 64.0;

	private final int mId = NEXT_ID.getAndIncrement();
	private final UUID mUuid;
	private final EntityType mType;
	protected CraftWorld mWorld;
	protected Location mLocation;
	private Vector mVelocity = new Vector(0, 0, 0);
	private final boolean mOnGround;
	private boolean mRemoved;
	private String mCustomName;
	private boolean mCustomNameVisible;
	private boolean mGlowing;
	private boolean mInvulnerable;
	private boolean mGravity = true;
	private boolean mSilent;
	private boolean mPersistent = true;
	private int mFireTicks;
	private int mTicksLived;
	private final Set<String> mTags = new LinkedHashSet<>();
	private final List<Entity> mPassengers = new ArrayList<>();
	private Entity mVehicle;
	private final Map<String, List<MetadataValue>> mMetadata = new HashMap<>();
	private net.minecraft.world.entity.Entity mHandle;

	protected CraftEntity(CraftWorld world, Location location, EntityType type) {
		this(world, location, type, UUID.randomUUID());
	}

	protected CraftEntity(CraftWorld world, Location location, EntityType type, UUID uuid) {
		mWorld = world;
		mLocation = location.clone();
		mLocation.setWorld(world);
		mType = type;
		mUuid = uuid;
		mOnGround = type.isAlive();
	}

	/** The Minecraft object behind this entity, made on first use. */
	public net.minecraft.world.entity.Entity getHandle() {
		if (mHandle == null) {
			mHandle = createHandle();
		}
		return mHandle;
	}

	/** Makes the Minecraft object for this kind of entity. */
	protected net.minecraft.world.entity.Entity createHandle() {
		return new net.minecraft.world.entity.Entity(this);
	}

	/** One server tick: age, burn, carry passengers, run the mob's goals. */
	public void tick() {
		if (mRemoved) {
			return;
		}
		mTicksLived++;
		if (mFireTicks > 0) {
			mFireTicks--;
		}
		for (Entity passenger : mPassengers) {
			if (passenger instanceof CraftEntity craft) {
				craft.mLocation = mLocation.clone().add(0, getHeight(), 0);
			}
		}
		if (mHandle instanceof net.minecraft.world.entity.EntityInsentient mob) {
			mob.tickGoals();
		}
	}

	@Override
	public Location getLocation() {
		return mLocation.clone();
	}

	@Override
	public World getWorld() {
		return mWorld;
	}

	@Override
	public UUID getUniqueId() {
		return mUuid;
	}

	@Override
	public int getEntityId() {
		return mId;
	}

	@Override
	public EntityType getType() {
		return mType;
	}

	@Override
	public String getName() {
		return mCustomName != null ? mCustomName : CraftEntities.defaultName(mType);
	}

	@Override
	public boolean teleport(Location location) {
		return teleport(location, false);
	}

	/** Without ignorePassengers an entity that carries others stays put; with it, they come along. */
	@Override
	public boolean teleport(Location location, boolean ignorePassengers) {
		if (location == null || mRemoved || !ignorePassengers && !mPassengers.isEmpty()) {
			return false;
		}
		leaveVehicle();
		moveTo(location);
		for (Entity passenger : mPassengers) {
			if (passenger instanceof CraftEntity craft) {
				craft.moveTo(mLocation.clone().add(0, getHeight(), 0));
			}
		}
		return true;
	}

	/** Puts the entity at the location, moving it between worlds' lists if needed. */
	protected void moveTo(Location location) {
		World target = location.getWorld() == null ? mWorld : location.getWorld();
		if (target != mWorld) {
			mWorld.removeEntity(this);
			mWorld = (CraftWorld) target;
			mWorld.addEntity(this);
		}
		mLocation = location.clone();
		mLocation.setWorld(mWorld);
	}

	@Override
	public CompletableFuture<Boolean> teleportAsync(Location location) {
		// Completes at once with the synchronous result in this stub; Paper may complete it later,
		// after the target chunk is loaded.
		return CompletableFuture.completedFuture(teleport(location));
	}

	@Override
	public Vector getVelocity() {
		return mVelocity.clone();
	}

	@Override
	public void setVelocity(Vector velocity) {
		mVelocity = velocity.clone();
	}

	@Override
	public double getHeight() {
		return CraftEntities.height(mType);
	}

	@Override
	public double getWidth() {
		return CraftEntities.width(mType);
	}

	@Override
	public BoundingBox getBoundingBox() {
		double half = getWidth() / 2;
		return new BoundingBox(mLocation.getX() - half, mLocation.getY(), mLocation.getZ() - half,
			mLocation.getX() + half, mLocation.getY() + getHeight(), mLocation.getZ() + half);
	}

	/**
	 * Set once when the entity is made (true for living types, false otherwise) and never updated
	 * in this stub; in CraftBukkit it reports the entity's current on-ground state.
	 */
	@Override
	public boolean isOnGround() {
		return mOnGround;
	}

	@Override
	public boolean isValid() {
		return !mRemoved && !isDead();
	}

	@Override
	public boolean isDead() {
		return mRemoved;
	}

	/** True once remove() was called. */
	public boolean isRemoved() {
		return mRemoved;
	}

	@Override
	public void remove() {
		if (mRemoved) {
			return;
		}
		mRemoved = true;
		eject();
		leaveVehicle();
		mWorld.removeEntity(this);
	}

	@Override
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		BoundingBox box = getBoundingBox().expand(x, y, z);
		List<Entity> found = new ArrayList<>();
		for (Entity other : mWorld.getEntities()) {
			if (other != this && box.overlaps(other.getBoundingBox())) {
				found.add(other);
			}
		}
		return found;
	}

	@Override
	public List<Entity> getPassengers() {
		return new ArrayList<>(mPassengers);
	}

	@Override
	public boolean addPassenger(Entity passenger) {
		if (passenger == this || mPassengers.contains(passenger)) {
			return false;
		}
		CraftEntity craft = (CraftEntity) passenger;
		craft.leaveVehicle();
		craft.mVehicle = this;
		mPassengers.add(passenger);
		craft.mLocation = mLocation.clone().add(0, getHeight(), 0);
		return true;
	}

	public boolean eject() {
		if (mPassengers.isEmpty()) {
			return false;
		}
		for (Entity passenger : new ArrayList<>(mPassengers)) {
			passenger.leaveVehicle();
		}
		return true;
	}

	@Override
	public Entity getVehicle() {
		return mVehicle;
	}

	/**
	 * Gets off the vehicle, unless the server's events say no: VehicleExitEvent (a living rider of a
	 * vehicle), then EntityDismountEvent. While they run the rider no longer counts the vehicle as its own.
	 */
	@Override
	public boolean leaveVehicle() {
		CraftEntity vehicle = (CraftEntity) mVehicle;
		if (vehicle == null) {
			return false;
		}
		mVehicle = null;
		boolean allowed = true;
		if (vehicle instanceof Vehicle exited && this instanceof LivingEntity living) {
			VehicleExitEvent exit = new VehicleExitEvent(exited, living);
			Bukkit.getPluginManager().callEvent(exit);
			allowed = !exit.isCancelled();
		}
		if (allowed) {
			EntityDismountEvent event = new EntityDismountEvent(this, vehicle);
			Bukkit.getPluginManager().callEvent(event);
			allowed = !event.isCancelled();
		}
		if (!allowed) {
			mVehicle = vehicle;
			return false;
		}
		vehicle.mPassengers.remove(this);
		return true;
	}

	public String getCustomName() {
		return mCustomName;
	}

	@Override
	public void setCustomName(String name) {
		mCustomName = name;
	}

	@Override
	public void setCustomNameVisible(boolean visible) {
		mCustomNameVisible = visible;
	}

	@Override
	public boolean isGlowing() {
		return mGlowing;
	}

	@Override
	public void setGlowing(boolean glowing) {
		mGlowing = glowing;
	}

	@Override
	public boolean isInvulnerable() {
		return mInvulnerable;
	}

	@Override
	public void setInvulnerable(boolean invulnerable) {
		mInvulnerable = invulnerable;
	}

	public boolean hasGravity() {
		return mGravity;
	}

	@Override
	public void setGravity(boolean gravity) {
		mGravity = gravity;
	}

	@Override
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	@Override
	public int getFireTicks() {
		return mFireTicks;
	}

	public int getTicksLived() {
		return mTicksLived;
	}

	@Override
	public Set<String> getScoreboardTags() {
		return mTags;
	}

	@Override
	public boolean addScoreboardTag(String tag) {
		if (mTags.size() >= 1024) {
			return false;
		}
		return mTags.add(tag);
	}

	@Override
	public boolean removeScoreboardTag(String tag) {
		return mTags.remove(tag);
	}

	/**
	 * Stores the angles exactly as given in this stub; CraftBukkit rejects non-finite values and
	 * normalizes yaw and pitch before applying them.
	 */
	@Override
	public void setRotation(float yaw, float pitch) {
		mLocation.setYaw(yaw);
		mLocation.setPitch(pitch);
	}

	@Override
	public void setPersistent(boolean persistent) {
		mPersistent = persistent;
	}

	@Override
	public Set<Player> getTrackedPlayers() {
		Set<Player> players = new LinkedHashSet<>();
		for (Player player : mWorld.getPlayers()) {
			if (player != this && player.canSee(this)
					&& player.getLocation().distanceSquared(mLocation) <= TRACKING_RANGE * TRACKING_RANGE) {
				players.add(player);
			}
		}
		return players;
	}

	@Override
	public Chunk getChunk() {
		return mLocation.getChunk();
	}

	@Override
	public void sendMessage(String message) {
	}

	/**
	 * Does nothing in this stub; CraftBukkit sends the effect to the clients that see the entity.
	 */
	@Override
	public void playEffect(EntityEffect effect) {
	}

	@Override
	public void setMetadata(String key, MetadataValue value) {
		List<MetadataValue> values = mMetadata.computeIfAbsent(key, k -> new ArrayList<>());
		values.removeIf(old -> old.getOwningPlugin() == value.getOwningPlugin());
		values.add(value);
	}

	@Override
	public List<MetadataValue> getMetadata(String key) {
		List<MetadataValue> values = mMetadata.get(key);
		return values == null ? new ArrayList<>() : new ArrayList<>(values);
	}

	@Override
	public boolean hasMetadata(String key) {
		List<MetadataValue> values = mMetadata.get(key);
		return values != null && !values.isEmpty();
	}

	@Override
	public void removeMetadata(String key, Plugin owningPlugin) {
		List<MetadataValue> values = mMetadata.get(key);
		if (values != null) {
			values.removeIf(old -> old.getOwningPlugin() == owningPlugin);
			if (values.isEmpty()) {
				mMetadata.remove(key);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CraftEntity other && other.mId == mId;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + mId + ", type=" + mType + ", name=" + getName() + "}";
	}
}
