/*
 * Tests loot from several sources. The sources are a fixed in-code LootTable, data-pack loot
 * tables written as JSON into a pack folder of the first world, loot tables named in mob files,
 * and loot chests loaded from YAML by /reloadlootchests. The file also tests LootChest.replenish
 * and the plugin's handling of LootGenerateEvent. pack and writeTable share one folder, which the
 * AfterAll step deletes once the class is done. A paper whose lore line reads "ITEM: <id>" is
 * expected to come out of loot as that RPG item.
 */
package me.Ralvimex.items;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.items.loot.LootChest;
import me.Ralvimex.items.loot.LootChests;
import me.Ralvimex.player.PlayerDataTest;
import me.Ralvimex.utils.Utils;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.items.ItemManagerTest.write;
import static me.Ralvimex.dependency.org.apache.commons.io.FileUtils.deleteDirectory;
import static org.junit.jupiter.api.Assertions.*;

/** Loot tables of data packs, mob loot, loot chests loaded by /reloadlootchests, their refill, and the loot listener. */
class LootTest {

    /** A loot table giving a paper that names an RPG item, and a plain bone. */
    static final LootTable TABLE = new LootTable() {
        @Override
        public NamespacedKey getKey() {
            // The table is known as lt:table.
            return new NamespacedKey("lt", "table");
        }

        @Override
        public Collection<ItemStack> populateLoot(Random random, LootContext context) {
            // Two papers whose lore names lt_gem. The last test expects them to become an lt_gem
            // diamond with the amount 2 kept.
            ItemStack paper = new ItemStack(Material.PAPER, 2);
            ItemMeta meta = paper.getItemMeta();
            meta.setLore(Arrays.asList("ITEM: lt_gem"));
            paper.setItemMeta(meta);
            // Wrapped in an ArrayList which, unlike List.of, can be changed by whoever receives
            // it.
            return new ArrayList<>(List.of(paper, new ItemStack(Material.BONE, 3)));
        }
    };

    /** The data pack these tests write loot tables into, in the world's folder where the server reads them. */
    static File pack() {
        // Located in the first world's folder under datapacks/lt_pack.
        return new File(TestServer.server().getWorlds().get(0).getWorldFolder(), "datapacks/lt_pack");
    }

    static void writeTable(String path, String json) throws Exception {
        // A path maps into the lt namespace. For example, "chests/lt_chest" is written to
        // data/lt/loot_tables/chests/lt_chest.json and named lt:chests/lt_chest.
        File file = new File(pack(), "data/lt/loot_tables/" + path + ".json");
        // Creates any missing folders of the table path; the boolean result is not checked.
        file.getParentFile().mkdirs();
        // Turns the single quotes used in the Java literals into the double quotes JSON requires.
        Files.writeString(file.toPath(), json.replace('\'', '"'));
    }

    @AfterAll
    static void deletePack() throws Exception {
        deleteDirectory(pack());
    }

    @Test
    void mobWhoseFileNamesALootTableDropsItsLootWhenKilled() throws Exception {
        // One pool with two rolls of rotten flesh, each 2 to 3 items, so a kill should leave two
        // stacks of 2 or 3.
        writeTable("entities/lt_grunt", "{'pools':[{'rolls':2,'entries':[{'type':'minecraft:item','name':'minecraft:rotten_flesh',"
            + "'functions':[{'function':'minecraft:set_count','count':{'type':'minecraft:uniform','min':2,'max':3}}]}]}]}");
        write("mobs/lt_grunt.json", "{'id':'lt_grunt','entityType':'ZOMBIE','chestLoc':'','name':'lt_grunt','health':5,'vision':12,"
            + "'speed':0.25,'level':5,'defense_values':{},'damage_values':{'physical_damage':4},'tags':[],'quest_components':[],"
            + "'sounds':{'soundAmbient':[],'soundHurt':[],'soundDeath':[]},'loottable':'lt:entities/lt_grunt'}");
        // The mob file's loottable field names the table written just above.
        TestServer.run("/reloadmobs");
        PlayerDataTest.login("LtKiller");
        TestServer.run("op LtKiller");
        TestServer.run("LtKiller tp -690 80 250");
        TestServer.run("LtKiller /spawnrpgmob lt_grunt");
        // Moves the player two blocks off the spawn point, to attack from there.
        TestServer.run("LtKiller tp -690 80 252");
        // Finds the spawned zombie by its exact spawn coordinates in the console entity list.
        String grunt = TestServer.console("entities").stream().filter(l -> l.contains(" ZOMBIE ") && l.contains(" at world -690.0 80.0 250.0"))
            .findFirst().orElseThrow();
        World world = TestServer.server().getWorlds().get(0);
        Location at = new Location(world, -690, 80, 250);

        // The grunt has 5 health, and the next assertion expects the console to show it at 0.0/5.0
        // after this one attack.
        TestServer.run("LtKiller attack " + grunt.substring(1, grunt.indexOf(' ')));
        assertTrue(TestServer.console("entities").contains(grunt.replaceAll("health .*", "health 0.0/5.0")));
        // Only item entities within 3 blocks of the spawn point count as this mob's drops.
        List<ItemStack> drops = world.getEntities().stream()
            .filter(e -> e instanceof Item && e.getLocation().distance(at) < 3).map(e -> ((Item) e).getItemStack()).toList();
        assertEquals(2, drops.size(), drops.toString());
        for (ItemStack drop : drops) {
            assertEquals(Material.ROTTEN_FLESH, drop.getType());
            assertTrue(drop.getAmount() >= 2 && drop.getAmount() <= 3, drop.toString());
        }
    }

    @Test
    void lootChestGetsItsLootWhenOpened() throws Exception {
        write("items/lt/ore.json", "{'name':'lt_ore','displayName':'LtOre','material':'iron_ingot'}");
        TestServer.run("/reloaditems");
        // The first pool's stone has weight 0, so the bone (4, named "Lt Bone") is drawn. The
        // second pool adds a paper whose first lore line names lt_ore, followed by a plain line.
        writeTable("chests/lt_chest", "{'pools':[{'rolls':{'min':1,'max':1},'entries':[{'type':'minecraft:item','name':'minecraft:bone',"
            + "'weight':1,'functions':[{'function':'minecraft:set_count','count':4},{'function':'minecraft:set_name','name':'Lt Bone'}]},"
            + "{'type':'minecraft:item','name':'minecraft:stone','weight':0}]},{'rolls':1,'entries':[{'type':'minecraft:item','name':'minecraft:paper',"
            + "'functions':[{'function':'minecraft:set_lore','lore':[{'text':'ITEM: lt_ore'},'a plain line']}]}]}]}");
        // One group with a single chest at -700 70 240 using the table above.
        write("lootchests/lt/opened.yml", "id: lt_opened\nchests:\n  - loottable: 'lt:chests/lt_chest'\n    world: world\n    locs:\n      - '-700 70 240'\n");
        PlayerDataTest.login("LtLooter");
        TestServer.run("op LtLooter");
        // Stands the player beside the chest before the reload.
        TestServer.run("LtLooter tp -700 71 243");
        TestServer.run("LtLooter /reloadlootchests");
        TestServer.tick(41);

        World world = TestServer.server().getWorlds().get(0);
        Location loc = new Location(world, -700, 70, 240);
        // The chest holds nothing until it is opened.
        assertTrue(((Chest) loc.getBlock().getState()).getInventory().isEmpty());
        // Using the chest block generates its loot.
        TestServer.run("LtLooter use block -700 70 240");
        // the paper whose first lore line names an RPG item comes out as that item
        List<ItemStack> loot = Arrays.stream(((Chest) loc.getBlock().getState()).getInventory().getContents()).filter(Objects::nonNull).toList();
        // Two stacks: the named bones and the paper turned into lt_ore.
        assertEquals(2, loot.size(), loot.toString());
        assertTrue(loot.stream().anyMatch(i -> i.getAmount() == 4 && i.getItemMeta().getDisplayName().equals("Lt Bone")), loot.toString());
        assertTrue(loot.stream().anyMatch(i -> Utils.getRPGItem(i) != null && Utils.getRPGItem(i).mId.equals("lt_ore")), loot.toString());
        // Once the chest is opened its loot table is cleared, and the manager marks it looted.
        assertNull(((Chest) loc.getBlock().getState()).getLootTable());
        assertTrue(TestServer.plugin().mLootChestManager.getLootChest(loc).mLooted);
    }

    @Test
    void reloadKeepsChestsWhoseLootTableIsMissingEmpty() throws Exception {
        TestServer.join("LtOp");
        TestServer.run("op LtOp");
        // No table lt:nothing is written, so this chest's loot table cannot be found.
        write("lootchests/lt/chests.yml", "id: lt_chests\nchests:\n  - loottable: 'lt:nothing'\n    world: world\n    locs:\n      - '5 64 5'\n");
        List<String> lines = TestServer.received("LtOp", "/reloadlootchests");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All loot chests reloaded!"), lines.toString());
        LootChests chests = TestServer.plugin().mLootChestManager.getLootChests().stream()
                .filter(c -> c.mId.equals("lt_chests")).findFirst().orElseThrow();
        // The group is still created, but the chest with the unfound table is not put in it.
        assertEquals(1, chests.mGroups.size());
        assertTrue(chests.mGroups.get(0).getLootChests().isEmpty());
        World world = TestServer.server().getWorlds().get(0);
        // The manager knows no chest at that spot.
        assertNull(TestServer.plugin().mLootChestManager.getLootChest(new Location(world, 5, 64, 5)));
    }

    @Test
    void chestRefillsAndItsLootBecomesRpgItems() throws Exception {
        write("items/lt/gem.json", "{'name':'lt_gem','displayName':'LtGem','material':'diamond'}");
        TestServer.run("/reloaditems");
        World world = TestServer.server().getWorlds().get(0);
        Location loc = new Location(world, -713, 70, 229);
        // Starting the chest as looted shows that replenish resets the flag.
        LootChest chest = new LootChest(loc);
        chest.mLooted = true;
        // Replenishing places a chest block carrying TABLE and clears both mLooted and mReplenish.
        chest.replenish(TABLE);
        assertFalse(chest.mLooted);
        assertFalse(chest.mReplenish);
        assertEquals(Material.CHEST, loc.getBlock().getType());
        assertSame(TABLE, ((Chest) loc.getBlock().getState()).getLootTable());

        // Fires the event with no entity and an empty loot list. The loot read back afterwards is
        // what the plugin's listener left in the event.
        LootGenerateEvent event = new LootGenerateEvent(world, null, TABLE, new LootContext.Builder(loc).build(), List.of());
        TestServer.server().getPluginManager().callEvent(event);
        List<ItemStack> loot = event.getLoot();
        assertEquals(2, loot.size());
        assertEquals(Material.DIAMOND, loot.get(0).getType());
        assertEquals(2, loot.get(0).getAmount());
        // The paper became lt_gem: a diamond with the same amount 2, whose ItemJsonNBTTag holds
        // the item id.
        assertTrue(new NBTItem(loot.get(0)).getString("ItemJsonNBTTag").contains("lt_gem"));
        // The bone names no RPG item and passes through unchanged.
        assertEquals(new ItemStack(Material.BONE, 3), loot.get(1));
    }
}
