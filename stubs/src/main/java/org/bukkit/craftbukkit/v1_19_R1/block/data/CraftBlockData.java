// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.block.data;

import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.block.data.BlockData;

/** Block data that holds only the material (no state values). */
public class CraftBlockData implements BlockData {
	private final Material mMaterial;

	public CraftBlockData(Material material) {
		mMaterial = material;
	}

	@Override
	public Material getMaterial() {
		return mMaterial;
	}

	@Override
	public String getAsString() {
		// Never adds state values, unlike CraftBukkit for blocks that have them, as in
		// minecraft:oak_log[axis=y].
		return "minecraft:" + mMaterial.name().toLowerCase(Locale.ROOT);
	}

	/** The block's sound group, named from its material (stone unless the name says wood, glass, ...). */
	@Override
	public SoundGroup getSoundGroup() {
		String name = mMaterial.name();
		String group = "STONE";
		String[][] groups = {{"_PLANKS", "WOOD"}, {"_LOG", "WOOD"}, {"_WOOD", "WOOD"}, {"GLASS", "GLASS"},
			{"GRAVEL", "GRAVEL"}, {"SAND", "SAND"}, {"DIRT", "GRAVEL"}, {"GRASS", "GRASS"}, {"WOOL", "WOOL"},
			{"DEEPSLATE", "DEEPSLATE"}, {"SNOW", "SNOW"}, {"SLIME", "SLIME_BLOCK"}};
		for (String[] pair : groups) {
			if (name.contains(pair[0])) {
				group = pair[1];
				break;
			}
		}
		String prefix = "BLOCK_" + group + "_";
		return new SoundGroup() {
			@Override
			public float getVolume() {
				return 1.0f;
			}

			@Override
			public float getPitch() {
				return 1.0f;
			}

			@Override
			public Sound getStepSound() {
				return sound(prefix + "STEP");
			}
		};
	}

	/** The sound of that name; Sound has the five of each group named above. */
	private static Sound sound(String name) {
		for (Sound sound : Sound.values()) {
			if (sound.name().equals(name)) {
				return sound;
			}
		}
		return null;
	}

	@Override
	public CraftBlockData clone() {
		return new CraftBlockData(mMaterial);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CraftBlockData other && other.mMaterial == mMaterial;
	}

	@Override
	public int hashCode() {
		return mMaterial.hashCode();
	}

	@Override
	public String toString() {
		return "CraftBlockData{" + getAsString() + "}";
	}
}
