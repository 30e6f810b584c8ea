// Stand-in for NBT-API: only what the plug-in calls.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The tag of an item stack as a compound. It works on a copy: the edits reach an item only
 * through the stack getItem() returns. display.Name, display.Lore and CustomModelData map to the
 * item's meta; every other key is kept in the meta by ItemTagStore.
 */
public class NBTItem extends NBTCompound {
	private final ItemStack mItem;

	public NBTItem(ItemStack item) {
		super(new LinkedHashMap<>());
		if (item == null || item.getType() == Material.AIR) {
			throw new NullPointerException("ItemStack can't be null or air");
		}
		mItem = item.clone();
		setData(readTag(mItem));
	}

	/** A copy of the item with this tag written into it. */
	public ItemStack getItem() {
		ItemStack out = mItem.clone();
		applyTag(out, getData());
		return out;
	}

	/** The tag a stack carries, with its name, lore and model data in NBT form. */
	static Map<String, Object> readTag(ItemStack item) {
		Map<String, Object> tag = ItemTagStore.read(item);
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return tag;
		}
		// Keys of display other than Name and Lore (if any) were stored with the rest.
		Map<String, Object> display = asMap(tag.get("display"));
		if (meta.hasDisplayName()) {
			display.put("Name", toJson(meta.getDisplayName()));
		}
		if (meta.hasLore()) {
			List<Object> lore = new ArrayList<>();
			for (String line : meta.getLore()) {
				lore.add(toJson(line));
			}
			display.put("Lore", lore);
		}
		if (!display.isEmpty()) {
			tag.put("display", display);
		}
		if (meta.hasCustomModelData()) {
			tag.put("CustomModelData", meta.getCustomModelData());
		}
		return tag;
	}

	/**
	 * Writes a tag into the stack: name, lore and model data to its meta (only where they
	 * changed, so that text is not re-encoded needlessly), the rest to the store.
	 */
	@SuppressWarnings("unchecked")
	static void applyTag(ItemStack item, Map<String, Object> source) {
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return;
		}
		Map<String, Object> current = readTag(item);
		Map<String, Object> tag = (Map<String, Object>) NBTText.copy(source);
		Map<String, Object> display = asMap(tag.get("display"));
		Map<String, Object> currentDisplay = asMap(current.get("display"));
		Object name = display.remove("Name");
		if (!Objects.equals(name, currentDisplay.get("Name"))) {
			meta.setDisplayName(name instanceof String ? fromJson((String) name) : null);
		}
		Object lore = display.remove("Lore");
		if (!Objects.equals(lore, currentDisplay.get("Lore"))) {
			List<String> lines = null;
			if (lore instanceof List) {
				lines = new ArrayList<>();
				for (Object line : (List<Object>) lore) {
					lines.add(fromJson(String.valueOf(line)));
				}
			}
			meta.setLore(lines);
		}
		if (display.isEmpty()) {
			tag.remove("display");
		} else {
			tag.put("display", display);
		}
		Object model = tag.remove("CustomModelData");
		if (!Objects.equals(model, current.get("CustomModelData"))) {
			meta.setCustomModelData(model instanceof Number ? ((Number) model).intValue() : null);
		}
		ItemTagStore.write(meta, tag);
		item.setItemMeta(meta);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	/** The stack as {id:"minecraft:...",Count:Nb,tag:{...}}. */
	static Map<String, Object> toCompound(ItemStack item) {
		Map<String, Object> out = new LinkedHashMap<>();
		Material type = item == null ? Material.AIR : item.getType();
		out.put("id", "minecraft:" + type.name().toLowerCase(Locale.ROOT));
		out.put("Count", (byte) (item == null ? 0 : item.getAmount()));
		if (item != null && type != Material.AIR) {
			Map<String, Object> tag = readTag(item);
			if (!tag.isEmpty()) {
				out.put("tag", tag);
			}
		}
		return out;
	}

	/** The stack a compound from toCompound describes; air for an unknown id. */
	@SuppressWarnings("unchecked")
	static ItemStack fromCompound(Map<String, Object> compound) {
		Object id = compound.get("id");
		Material type = Material.AIR;
		if (id instanceof String) {
			String name = (String) id;
			name = name.substring(name.indexOf(':') + 1).toUpperCase(Locale.ROOT);
			try {
				type = Material.valueOf(name);
			} catch (IllegalArgumentException e) {
				type = Material.AIR;
			}
		}
		Object count = compound.get("Count");
		ItemStack item = new ItemStack(type, count instanceof Number ? ((Number) count).intValue() : 1);
		Object tag = compound.get("tag");
		if (type != Material.AIR && tag instanceof Map) {
			applyTag(item, (Map<String, Object>) tag);
		}
		return item;
	}

	/** Section-sign text, with hex colours written the way Bukkit writes them (§x§r§r§g§g§b§b). */
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
			.character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

	private static String toJson(String legacy) {
		return GsonComponentSerializer.gson().serialize(LEGACY.deserialize(legacy));
	}

	/** JSON text (a string that is no JSON being plain text) as section-sign text; the server's loot tables read names and lore with it too. */
	public static String fromJson(String json) {
		Component component;
		try {
			component = GsonComponentSerializer.gson().deserialize(json);
		} catch (RuntimeException e) {
			component = Component.text(json);
		}
		return LEGACY.serialize(component);
	}
}
