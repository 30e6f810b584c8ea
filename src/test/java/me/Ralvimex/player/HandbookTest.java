/*
 * Tests handbook entries loaded from JSON files under the data folder, and how players learn them.
 * Each entry maps to a recipe key in this plugin's namespace, and learning an entry makes the
 * player discover that key. Joining rebuilds the discovered set from the saved guidebook_entries.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.handbook.HandbookEntry;

import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HandbookTest {

    /**
     * The key under which a learned t5hb_lantern entry is expected to appear in the player's
     * discovered recipes.
     */
    private static final NamespacedKey LANTERN = new NamespacedKey(TestServer.plugin(), "t5hb_lantern");

    @BeforeAll
    static void writeEntries() throws Exception {
        File folder = new File(TestServer.dataFolder(), "handbook/t5hb");
        folder.mkdirs();
        Files.writeString(new File(folder, "t5hb_lantern.json").toPath(),
            "{\"id\":\"t5hb_lantern\",\"name\":\"Lanterns\",\"material\":\"minecraft:paper\",\"description\":[\"&eLight &fyour way\"]}");
        // A file that is not JSON shares the folder, and the reload still reports success.
        Files.writeString(new File(folder, "notes.txt").toPath(), "not an entry");
    }

    @Test
    void reloadLoadsEntriesAndLearningOneAnnouncesItOnce() {
        CraftPlayer player = TestServer.join("T5HbReader");
        TestServer.run("op T5HbReader");
        List<String> lines = TestServer.received("T5HbReader", "/reloadhandbook");
        assertTrue(lines.contains("chat: §aAll handbook entries reloaded!"), lines.toString());
        // The lookup uses a different case than the id, so it must ignore case.
        HandbookEntry entry = TestServer.plugin().mHandbookManager.getEntry("T5HB_Lantern");
        assertNotNull(entry);
        assertEquals("Lanterns", entry.mName);
        assertEquals("PAPER", entry.mItem.getType().name());
        // The &e code in the description becomes a section-sign color code in the item lore.
        assertTrue(entry.mItem.getItemMeta().getLore().get(0).contains("§eLight"), entry.mItem.getItemMeta().getLore().toString());
        TestServer.tick(20);

        lines = TestServer.received("T5HbReader", "T5HbReader /learnhandbook t5hb_lantern");
        assertTrue(lines.stream().anyMatch(l -> l.contains("New Handbook Entry: ") && l.contains("Lanterns")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("It seems this is your first")), lines.toString());
        assertTrue(lines.contains("sound: BLOCK_NOTE_BLOCK_CHIME 1.0 1.0"), lines.toString());
        assertTrue(player.getDiscoveredRecipes().contains(LANTERN));

        // A second learn of a known entry stays silent, with no announcement and no chime.
        lines = TestServer.received("T5HbReader", "T5HbReader /learnhandbook t5hb_lantern");
        assertTrue(lines.stream().noneMatch(l -> l.contains("New Handbook Entry") || l.contains("CHIME")), lines.toString());
        assertTrue(TestServer.received("T5HbReader", "T5HbReader /learnhandbook t5hb_missing").contains("chat: §cEntry not found..."));
    }

    @Test
    void joiningRediscoversOnlyTheSavedEntriesThatStillExist() throws Exception {
        // Reloads on its own, so it does not rely on the other test's reload.
        TestServer.run("/reloadhandbook");
        // This is the UUID an offline-mode server derives from the name, so the join finds this
        // file.
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:T5HbReturner".getBytes(StandardCharsets.UTF_8));
        File file = new File(TestServer.dataFolder(), "players/" + uuid + ".json");
        file.getParentFile().mkdirs();
        // guidebook_entries lists one real entry and one id that no longer exists.
        Files.writeString(file.toPath(), "{\"uuid\":\"" + uuid + "\",\"name\":\"T5HbReturner\",\"previousNames\":[\"T5HbReturner\"],"
            + "\"options\":{},\"classes\":[],\"guidebook_entries\":[\"t5hb_lantern\",\"t5hb_gone\"]}");

        CraftPlayer player = TestServer.join("T5HbReturner");
        // A recipe discovered after joining, outside the saved list.
        player.discoverRecipe(new NamespacedKey(TestServer.plugin(), "t5hb_stale"));
        TestServer.tick(20);
        // After 20 ticks only the lantern remains: the stale recipe is dropped and the missing
        // entry adds nothing.
        assertEquals(java.util.Set.of(LANTERN), player.getDiscoveredRecipes());
    }
}
