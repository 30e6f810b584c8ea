// Stand-in for CraftBukkit 1.19.2: a loot table read from a data pack in the world's folder.
package org.bukkit.craftbukkit.v1_19_R1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.tr7zw.nbtapi.NBTItem;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;

/**
 * A loot table of the vanilla layout, WORLD/datapacks/PACK/data/NAMESPACE/loot_tables/PATH.json: pools with a
 * number of rolls, each roll picking one entry by weight; an item entry gives its item, set_count setting the
 * count, set_name its name and set_lore lines added to its lore (each a JSON text component, a plain string being
 * plain text). A number is a plain number or a uniform range {min, max}.
 */
public class CraftLootTable implements LootTable {
	private record Range(int mMin, int mMax) {
		int roll(Random random) {
			return mMin + random.nextInt(Math.max(0, mMax - mMin) + 1);
		}
	}

	/**
	 * An entry of a pool; an entry that is no item (minecraft:empty) has no material and gives nothing. The name
	 * (null for none) and lore lines are section-sign text.
	 */
	private record Entry(Material mMaterial, int mWeight, Range mCount, String mName, List<String> mLore) {
	}

	private record Pool(Range mRolls, List<Entry> mEntries) {
	}

	private final NamespacedKey mKey;
	private final List<Pool> mPools = new ArrayList<>();

	private CraftLootTable(NamespacedKey key, JsonObject json) {
		mKey = key;
		if (!json.has("pools")) {
			return;
		}
		for (JsonElement poolElement : json.getAsJsonArray("pools")) {
			JsonObject pool = poolElement.getAsJsonObject();
			List<Entry> entries = new ArrayList<>();
			for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
				JsonObject entry = entryElement.getAsJsonObject();
				Material material = null;
				// Only item entries give loot here; vanilla tag and loot_table entries, which do
				// give items, give nothing in this stub.
				if (entry.get("type").getAsString().replace("minecraft:", "").equals("item")) {
					material = Material.matchMaterial(entry.get("name").getAsString());
					if (material == null) {
						throw new IllegalArgumentException("Unknown item " + entry.get("name").getAsString());
					}
				}
				Range count = new Range(1, 1);
				String name = null;
				List<String> lore = new ArrayList<>();
				if (entry.has("functions")) {
					for (JsonElement function : entry.getAsJsonArray("functions")) {
						String type = function.getAsJsonObject().get("function").getAsString().replace("minecraft:", "");
						if (type.equals("set_count")) {
							count = range(function.getAsJsonObject().get("count"));
						} else if (type.equals("set_name")) {
							name = NBTItem.fromJson(function.getAsJsonObject().get("name").toString());
						} else if (type.equals("set_lore")) {
							for (JsonElement line : function.getAsJsonObject().getAsJsonArray("lore")) {
								lore.add(NBTItem.fromJson(line.toString()));
							}
						}
					}
				}
				entries.add(new Entry(material, entry.has("weight") ? entry.get("weight").getAsInt() : 1, count, name, lore));
			}
			mPools.add(new Pool(range(pool.get("rolls")), entries));
		}
	}

	private static Range range(JsonElement number) {
		if (number.isJsonPrimitive()) {
			int value = (int) Math.round(number.getAsDouble());
			return new Range(value, value);
		}
		JsonObject uniform = number.getAsJsonObject();
		return new Range((int) Math.floor(uniform.get("min").getAsDouble()), (int) Math.floor(uniform.get("max").getAsDouble()));
	}

	/** The table of that key in the data packs of the world folder (the last pack by name wins), or null. */
	static CraftLootTable load(File worldFolder, NamespacedKey key) {
		File[] packs = new File(worldFolder, "datapacks").listFiles();
		if (packs == null) {
			return null;
		}
		Arrays.sort(packs);
		File found = null;
		for (File pack : packs) {
			File file = new File(pack, "data/" + key.getNamespace() + "/loot_tables/" + key.getKey() + ".json");
			if (file.isFile()) {
				found = file;
			}
		}
		if (found == null) {
			return null;
		}
		try {
			return new CraftLootTable(key, JsonParser.parseString(Files.readString(found.toPath())).getAsJsonObject());
		} catch (Exception e) {
			Bukkit.getLogger().warning("Couldn't parse loot table " + key + " (" + found + "): " + e);
			return null;
		}
	}

	/** Rolls the holder's loot table (a chest's, a mob's) with its seed, or a random one for seed 0. */
	public static Collection<ItemStack> populate(Lootable holder, LootContext context) {
		Random random = holder.getSeed() == 0 ? new Random() : new Random(holder.getSeed());
		return holder.getLootTable().populateLoot(random, context);
	}

	@Override
	public NamespacedKey getKey() {
		return mKey;
	}

	@Override
	public Collection<ItemStack> populateLoot(Random random, LootContext context) {
		List<ItemStack> loot = new ArrayList<>();
		// Conditions, the context's luck and looting, and functions other than set_count, set_name
		// and set_lore are ignored here, though vanilla loot tables apply them.
		for (Pool pool : mPools) {
			int total = pool.mEntries().stream().mapToInt(Entry::mWeight).sum();
			for (int roll = pool.mRolls().roll(random); roll > 0 && total > 0; roll--) {
				int pick = random.nextInt(total);
				for (Entry entry : pool.mEntries()) {
					pick -= entry.mWeight();
					if (pick < 0) {
						int count = entry.mCount().roll(random);
						if (entry.mMaterial() != null && count > 0) {
							ItemStack item = new ItemStack(entry.mMaterial(), count);
							if (entry.mName() != null || !entry.mLore().isEmpty()) {
								ItemMeta meta = item.getItemMeta();
								if (entry.mName() != null) {
									meta.setDisplayName(entry.mName());
								}
								if (!entry.mLore().isEmpty()) {
									meta.setLore(entry.mLore());
								}
								item.setItemMeta(meta);
							}
							loot.add(item);
						}
						break;
					}
				}
			}
		}
		return loot;
	}
}
