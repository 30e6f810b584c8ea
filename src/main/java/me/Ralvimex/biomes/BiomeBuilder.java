package me.Ralvimex.biomes;

import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeFog;

/**
 * Builds a custom biome from the colour strings of its JSON file. A colour is "#RRGGBB" or
 * "0xRRGGBB" in hex, or a plain decimal number; an empty grass or foliage colour keeps the
 * default colouring of the blocks.
 */
public class BiomeBuilder {

    /**
     * None of the strings may be null, since isEmpty or trim is called on each.
     */
    public BiomeBase build(String fogColor, String waterColor, String waterFogColor, String skyColor, String grassColor, String foliageColor) {
        BiomeFog.a effects = new BiomeFog.a()
                .fogColor(parseColor(fogColor))
                .waterColor(parseColor(waterColor))
                .waterFogColor(parseColor(waterFogColor))
                .skyColor(parseColor(skyColor));

        // The test is not trimmed. A colour of only spaces reaches parseColor, trims to empty and
        // throws.
        if (!grassColor.isEmpty()) {
            effects.grassColorOverride(parseColor(grassColor));
        }
        if (!foliageColor.isEmpty()) {
            effects.foliageColorOverride(parseColor(foliageColor));
        }

        return new BiomeBase.a().specialEffects(effects.build()).build();
    }

    /**
     * Parses one colour; a malformed string throws NumberFormatException, which BiomeManager
     * catches and prints, skipping that biome file.
     */
    private static int parseColor(String color) {
        String s = color.trim();
        if (s.startsWith("#")) {
            // "#1E90FF" gives 2003199. More than eight hex digits, or a value above 7FFFFFFF,
            // throws.
            return Integer.parseInt(s.substring(1), 16);
        }
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return Integer.parseInt(s.substring(2), 16);
        }
        // A decimal such as "2003199" gives the same colour as "#1E90FF".
        return Integer.parseInt(s);
    }
}
