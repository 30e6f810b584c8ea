/*
 * Writes custom biome JSON into the plugin's biomes folder and reloads it to check that each biome
 * is registered in the server's biome registry under the swag namespace. The checks cover the
 * parsed colours, the mapping between a custom biome and the vanilla biome it replaces, and how
 * that mapping reports ids both ways. A reload with changed files must replace the biome in place
 * under the same numeric id.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import me.Ralvimex.TestServer;
import me.Ralvimex.biomes.BiomeManager;
import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeFog;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BiomeTest {

    private static void write(String path, String json) throws Exception {
        File file = new File(TestServer.dataFolder(), "biomes/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    private static String biome(String name, String fog, String grass) {
        // The colours use three notations: 0x hex, a plain decimal number and # hex. The fog and
        // grass values come from the arguments.
        return "{\"name\":\"" + name + "\",\"fogColor\":\"" + fog + "\",\"waterColor\":\"0x445566\",\"waterFogColor\":\"7829367\","
                + "\"skyColor\":\"#ABCDEF\",\"grassColor\":\"" + grass + "\",\"foliageColor\":\"#00ff00\"}";
    }

    @SuppressWarnings("unchecked")
    private static IRegistry<BiomeBase> registry() {
        // The value reached through the server handle is cast to the biome registry, which is used
        // both to look up a biome by key and to turn a biome into its numeric id.
        return (IRegistry<BiomeBase>) TestServer.server().getHandle().b().aX().a(IRegistry.aR).get();
    }

    @Test
    void customBiomeIsRegisteredAndReplacesTheMappedVanillaBiome() throws Exception {
        write("custom_biomes/biometest_glow.json", biome("biometest_glow", "#112233", ""));
        // A fog colour that does not parse keeps the whole biome out of the registry.
        write("custom_biomes/biometest_bad.json", biome("biometest_bad", "#zz", ""));
        // Maps vanilla desert to the custom biome; a second entry maps from a name that is not a
        // vanilla biome.
        write("minecraft_biomes.json", "{\"biomes\":{\"desert\":\"biometest_glow\",\"biometest_none\":\"biometest_glow\"}}");
        TestServer.join("BiomeA");
        List<String> lines = TestServer.received("BiomeA", "/reloadbiomes");
        assertTrue(lines.stream().anyMatch(l -> l.contains("All Biomes reloaded!")), lines.toString());

        BiomeBase glow = registry().a(new MinecraftKey("swag", "biometest_glow"));
        assertNull(registry().a(new MinecraftKey("swag", "biometest_bad")));
        BiomeFog effects = glow.getSpecialEffects();
        assertEquals(0x112233, effects.getFogColor());
        assertEquals(0x445566, effects.getWaterColor());
        // The decimal string 7829367 parses to 0x777777.
        assertEquals(0x777777, effects.getWaterFogColor());
        assertEquals(0xABCDEF, effects.getSkyColor());
        // An empty grass string gives no override, while a set foliage colour becomes one.
        assertEquals(Optional.empty(), effects.getGrassColorOverride());
        assertEquals(Optional.of(0x00ff00), effects.getFoliageColorOverride());

        BiomeManager manager = TestServer.plugin().mBiomeManager;
        BiomeBase desert = registry().a(new MinecraftKey("desert"));
        BiomeBase plains = registry().a(new MinecraftKey("plains"));
        int glowId = registry().a(glow);
        assertTrue(manager.isCustomBiome(glow));
        assertFalse(manager.isCustomBiome(desert));
        assertEquals(glowId, manager.getBiomeReplacementId(registry().a(desert)));
        // The replacement ids work both ways between desert and the custom biome, and an unmapped
        // biome such as plains maps to itself.
        assertEquals(registry().a(desert), manager.getBiomeReplacementId(glowId));
        assertEquals(registry().a(plains), manager.getBiomeReplacementId(registry().a(plains)));
        assertSame(glow, manager.getBiomeReplacement(desert));

        // reloading a changed file replaces the biome under the same id
        write("custom_biomes/biometest_glow.json", biome("biometest_glow", "#010203", "#040506"));
        TestServer.run("/reloadbiomes");
        BiomeBase reloaded = registry().a(new MinecraftKey("swag", "biometest_glow"));
        // The rebuilt biome keeps its old numeric id, takes the new colours, and is what desert
        // now maps to.
        assertEquals(glowId, registry().a(reloaded));
        assertEquals(0x010203, reloaded.getSpecialEffects().getFogColor());
        assertEquals(Optional.of(0x040506), reloaded.getSpecialEffects().getGrassColorOverride());
        assertSame(reloaded, manager.getBiomeReplacement(desert));
    }
}
