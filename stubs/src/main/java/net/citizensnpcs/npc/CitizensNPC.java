// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.npc;

import java.util.LinkedHashMap;
import java.util.Map;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.MetadataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * An NPC of the registry. Spawning makes a plain entity of its type through the world, marks it
 * with "NPC" metadata and hands it to the traits.
 */
public class CitizensNPC implements NPC {
	private final NPCRegistry mRegistry;
	private final int mId;
	private final EntityType mType;
	private final String mName;
	private final MetadataStore mData = new SimpleMetadataStore();
	private final Map<Class<? extends Trait>, Trait> mTraits = new LinkedHashMap<>();
	private Entity mEntity = null;
	private boolean mProtected = true;

	public CitizensNPC(NPCRegistry registry, int id, EntityType type, String name) {
		mRegistry = registry;
		mId = id;
		mType = type;
		mName = name;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public MetadataStore data() {
		return mData;
	}

	@Override
	public boolean spawn(Location location) {
		// No NPCSpawnEvent is fired here, unlike Citizens, where spawning fires that event and a
		// cancelled one stops the spawn.
		if (isSpawned() || location == null || location.getWorld() == null) {
			return false;
		}
		if (mType == EntityType.PLAYER) {
			// A player NPC is a player entity of the world that is not among the online players;
			// without a name it is called "CIT-" and its id.
			String name = mName == null || mName.isEmpty() ? "CIT-" + mId : mName;
			CraftWorld world = (CraftWorld) location.getWorld();
			CraftPlayer player = new CraftPlayer((CraftServer) Bukkit.getServer(), world, name);
			player.teleport(location);
			world.addEntity(player);
			mEntity = player;
		} else {
			mEntity = location.getWorld().spawnEntity(location, mType);
			if (mName != null && !mName.isEmpty()) {
				mEntity.setCustomName(mName);
			}
		}
		Object nameplate = mData.get("nameplate-visible");
		mEntity.setCustomNameVisible(nameplate == null || Boolean.parseBoolean(nameplate.toString()));
		mEntity.setInvulnerable(mProtected);
		mEntity.setMetadata("NPC", new FixedMetadataValue(Citizens.getInstance(), true));
		for (Trait trait : mTraits.values()) {
			trait.onSpawn();
		}
		return true;
	}

	@Override
	public boolean despawn() {
		if (!isSpawned()) {
			return false;
		}
		// No NPCDespawnEvent is fired before the traits are told, unlike Citizens, where a
		// cancelled despawn event keeps the NPC spawned.
		for (Trait trait : mTraits.values()) {
			trait.onDespawn();
		}
		mEntity.remove();
		mEntity = null;
		return true;
	}

	@Override
	public void destroy() {
		despawn();
		mRegistry.deregister(this);
	}

	@Override
	public boolean isSpawned() {
		return mEntity != null && mEntity.isValid();
	}

	@Override
	public Entity getEntity() {
		return mEntity;
	}

	@Override
	public void setProtected(boolean isProtected) {
		mProtected = isProtected;
		if (isSpawned()) {
			mEntity.setInvulnerable(isProtected);
		}
	}

	@Override
	public <T extends Trait> T getOrAddTrait(Class<T> clazz) {
		Trait trait = mTraits.get(clazz);
		if (trait == null) {
			try {
				// The trait is built here by reflection on its no-argument constructor, not
				// through Citizens' trait factory.
				trait = clazz.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot make trait " + clazz.getName(), e);
			}
			addTrait(trait);
		}
		return clazz.cast(trait);
	}

	@Override
	public <T extends Trait> T getTrait(Class<T> clazz) {
		return getOrAddTrait(clazz);
	}

	@Override
	public void addTrait(Trait trait) {
		trait.linkToNPC(this);
		mTraits.put(trait.getClass(), trait);
		if (isSpawned()) {
			trait.onSpawn();
		}
	}
}
