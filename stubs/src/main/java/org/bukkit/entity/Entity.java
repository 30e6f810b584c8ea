// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/** Anything that lives in a world. */
public interface Entity extends Metadatable {
	Location getLocation();

	World getWorld();

	UUID getUniqueId();

	int getEntityId();

	EntityType getType();

	String getName();

	boolean teleport(Location location);

	boolean teleport(Location location, boolean ignorePassengers);

	CompletableFuture<Boolean> teleportAsync(Location location);

	Vector getVelocity();

	void setVelocity(Vector velocity);

	double getHeight();

	double getWidth();

	BoundingBox getBoundingBox();

	boolean isOnGround();

	boolean isValid();

	boolean isDead();

	void remove();

	List<Entity> getNearbyEntities(double x, double y, double z);

	List<Entity> getPassengers();

	boolean addPassenger(Entity passenger);

	Entity getVehicle();

	boolean leaveVehicle();

	void setCustomName(String name);

	void setCustomNameVisible(boolean visible);

	boolean isGlowing();

	void setGlowing(boolean glowing);

	boolean isInvulnerable();

	void setInvulnerable(boolean invulnerable);

	void setGravity(boolean gravity);

	void setSilent(boolean silent);

	int getFireTicks();

	Set<String> getScoreboardTags();

	boolean addScoreboardTag(String tag);

	boolean removeScoreboardTag(String tag);

	void setRotation(float yaw, float pitch);

	void setPersistent(boolean persistent);

	Set<Player> getTrackedPlayers();

	org.bukkit.Chunk getChunk();

	/**
	 * Declared directly here. In Bukkit, Entity gets sendMessage by extending CommandSender, so an
	 * Entity here cannot be passed where a CommandSender is expected.
	 */
	void sendMessage(String message);

	void playEffect(EntityEffect effect);
}
