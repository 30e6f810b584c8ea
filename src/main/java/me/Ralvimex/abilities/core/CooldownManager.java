/*
 * Keeps per-entity cooldown values, keyed by UUID and then by a string id, where only a positive
 * value counts as on cooldown. Once initiateRunnable has started it, a repeating task subtracts 10
 * every 10 ticks from each online player's values. It drops an entry at -50 or lower and drops a
 * player's map when it is empty. Values from -49 to 0 stay stored, so isInMap can be true while
 * isOnCooldown is false.
 */
package me.Ralvimex.abilities.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class CooldownManager {

	private Map<UUID, HashMap<String, Integer>> mCooldowns;
	private Core mPlugin;
	private boolean mInitialized = false;
	
	public CooldownManager(Core core) {
		mCooldowns = new HashMap<>();
		mPlugin = core;
	}
	
	public void removeCooldown(Player player, Ability ability) {
		UUID uuid = player.getUniqueId();
		String id = ability.mId;
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		if (map == null) {
			return;
		}
		
		map.remove(id);
	}
	
	public void updateCooldown(Player player, Ability ability, int cooldown) {
		updateCooldown(player, ability.mId, cooldown);
	}
	
	public void updateCooldown(Player player, String id, int cooldown) {
		updateCooldown(player, id, cooldown, false);
	}
	
	/**
	 * Stores the value as given when no entry exists or forceReplace is set; otherwise it adds it,
	 * so 30 plus -100 gives -70 and removes the entry. Putting the map back each time registers a
	 * newly made map.
	 */
	public void updateCooldown(LivingEntity entity, String id, int cooldown, boolean forceReplace) {
		UUID uuid = entity.getUniqueId();
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		Integer cd;
		if (map == null) {
			map = new HashMap<>();
		}
		
		cd = map.get(id);
		if (cd == null || forceReplace) {
			map.put(id, cooldown);
		} else {
			cd += cooldown;
			if (cd <= -50) {
				map.remove(id);
			} else {
				map.put(id, cd);
			}
		}
		
		mCooldowns.put(uuid, map);
	}
	
	public boolean isOnCooldown(LivingEntity entity, String id) {
		UUID uuid = entity.getUniqueId();
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		
		if (map != null) {
			Integer cd = map.get(id);
			if (cd != null) {
				return cd > 0;
			}
			
			return false;
		}

		return false;
	}
	
	public boolean isInMap(LivingEntity entity, String id) {
		UUID uuid = entity.getUniqueId();
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		
		if (map != null) {
			return map.get(id) != null;
		}
		
		return false;
	}
	
	/**
	 * Returns the map's live key set, so removing keys from it removes cooldowns; returns null
	 * when the player has no map.
	 */
	public Set<String> getCooldowns(Player player) {
		HashMap<String, Integer> map = mCooldowns.get(player.getUniqueId());
		if (map != null) {
			return map.keySet();
		}
		
		return null;
	}
	
	public int getCooldown(Player player, String id) {
		UUID uuid = player.getUniqueId();
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		if (map != null) {
			Integer cd = map.get(id);
			if (cd != null) {
				return cd;
			}
			
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Returns true when the player has no map or the map ends up empty; only then does remove also
	 * drop the map from the outer map.
	 */
	public boolean updateCooldowns(Player player, int ticks, boolean remove) {
		UUID uuid = player.getUniqueId();
		HashMap<String, Integer> map = mCooldowns.get(uuid);
		if (map != null) {
			for (Iterator<String> cds = map.keySet().iterator(); cds.hasNext(); ) {
				String abil = cds.next();
				int cd = map.get(abil);
				cd += ticks;
				if (cd <= -50) {
					cds.remove();
				} else {
					map.put(abil, cd);
				}
			}
			
			if (map.keySet().size() <= 0) {
				if (remove) {
					mCooldowns.remove(uuid);
				}
				
				return true;
			}
			
			mCooldowns.put(uuid, map);
		} else {
			return true;
		}
		
		return false;
	}
	
	public void initiateRunnable() {
		if (!mInitialized) {
			Bukkit.getScheduler().scheduleSyncRepeatingTask(mPlugin, () -> {
				for (Iterator<UUID> it = mCooldowns.keySet().iterator(); it.hasNext(); ) {
					UUID uuid = it.next();
					Player player = Bukkit.getPlayer(uuid);
					if (player != null) {
						// Offline players are skipped, so their values do not change until they
						// are online. The empty map is removed through the iterator, because the
						// call passes remove as false.
						if (updateCooldowns(player, -10, false)) {
							it.remove();
						}
					}
				}
			}, 0, 10);
			
			mInitialized = true;
		}
	}
	
}
