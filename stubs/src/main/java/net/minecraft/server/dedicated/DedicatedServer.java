// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.server.dedicated;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.IRegistry;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeFog;

/**
 * The dedicated server, around the Bukkit server. It holds the registries; the biome registry
 * starts with the vanilla biomes and is frozen.
 */
public class DedicatedServer {
    private static final String[] VANILLA_BIOMES = {
        "the_void", "plains", "sunflower_plains", "snowy_plains", "ice_spikes", "desert", "swamp", "mangrove_swamp",
        "forest", "flower_forest", "birch_forest", "dark_forest", "old_growth_birch_forest", "old_growth_pine_taiga",
        "old_growth_spruce_taiga", "taiga", "snowy_taiga", "savanna", "savanna_plateau", "windswept_hills",
        "windswept_gravelly_hills", "windswept_forest", "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle",
        "badlands", "eroded_badlands", "wooded_badlands", "meadow", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks",
        "stony_peaks", "river", "frozen_river", "beach", "snowy_beach", "stony_shore", "warm_ocean", "lukewarm_ocean",
        "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean", "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean",
        "mushroom_fields", "dripstone_caves", "lush_caves", "deep_dark", "nether_wastes", "warped_forest", "crimson_forest",
        "soul_sand_valley", "basalt_deltas", "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens"
    };

    private final org.bukkit.Server server;
    private final IRegistryCustom.Dimension registryAccess = new IRegistryCustom.Dimension();

    public DedicatedServer(org.bukkit.Server server) {
        this.server = server;
        RegistryMaterials<BiomeBase> biomes = new RegistryMaterials<>(IRegistry.aR);
        for (String name : VANILLA_BIOMES) {
            // Every biome gets the same fog, water and sky colours here, unlike Minecraft, where
            // these colours differ from biome to biome.
            BiomeFog colours = new BiomeFog.a().fogColor(0xC0D8FF).waterColor(0x3F76E4).waterFogColor(0x050533)
                    .skyColor(0x78A7FF).build();
            biomes.a(ResourceKey.a(IRegistry.aR, new MinecraftKey(name)), new BiomeBase.a().specialEffects(colours).build(),
                    Lifecycle.stable());
        }
        biomes.freeze();
        // Only the biome registry is added, so a lookup by any other registry key gives an empty
        // Optional, unlike Minecraft's server, which holds many registries.
        registryAccess.put(IRegistry.aR, biomes);
    }

    /**
     * The server's registries.
     */
    public IRegistryCustom aX() {
        return registryAccess;
    }
}
