package me.Ralvimex.items;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.items.loot.LootChest;
import me.Ralvimex.items.loot.LootChests;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Loot chests loaded by /reloadlootchests, their refill, and the loot listener. */
class LootTest {

    /** A loot table giving a paper that names an RPG item, and a plain bone. */
    static final LootTable TABLE = new LootTable() {
        @Override
        public NamespacedKey getKey() {
            return new NamespacedKey("lt", "table");
        }

        @Override
        public Collection<ItemStack> populateLoot(Random random, LootContext context) {
            ItemStack paper = new ItemStack(Material.PAPER, 2);
            ItemMeta meta = paper.getItemMeta();
            meta.setLore(Arrays.asList("ITEM: lt_gem"));
            paper.setItemMeta(meta);
            return new ArrayList<>(List.of(paper, new ItemStack(Material.BONE, 3)));
        }
    };

    static void write(String path, String text) throws Exception {
        File file = new File(TestServer.dataFolder(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text.replace('\'', '"'));
    }

    @Test
    void reloadKeepsChestsWhoseLootTableIsMissingEmpty() throws Exception {
        TestServer.join("LtOp").setOp(true);
        write("lootchests/lt/chests.yml", "id: lt_chests\nchests:\n  - loottable: 'lt:nothing'\n    world: world\n    locs:\n      - '5 64 5'\n");
        List<String> lines = TestServer.received("LtOp", "/reloadlootchests");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All loot chests reloaded!"), lines.toString());
        LootChests chests = TestServer.plugin().mLootChestManager.getLootChests().stream()
                .filter(c -> c.mId.equals("lt_chests")).findFirst().orElseThrow();
        assertEquals(1, chests.mGroups.size());
        assertTrue(chests.mGroups.get(0).getLootChests().isEmpty());
        World world = TestServer.server().getWorlds().get(0);
        assertNull(TestServer.plugin().mLootChestManager.getLootChest(new Location(world, 5, 64, 5)));
    }

    @Test
    void chestRefillsAndItsLootBecomesRpgItems() throws Exception {
        write("items/lt/gem.json", "{'name':'lt_gem','displayName':'LtGem','material':'diamond'}");
        TestServer.run("/reloaditems");
        World world = TestServer.server().getWorlds().get(0);
        Location loc = new Location(world, -713, 70, 229);
        LootChest chest = new LootChest(loc);
        chest.mLooted = true;
        chest.replenish(TABLE);
        assertFalse(chest.mLooted);
        assertFalse(chest.mReplenish);
        assertEquals(Material.CHEST, loc.getBlock().getType());
        assertSame(TABLE, ((Chest) loc.getBlock().getState()).getLootTable());

        LootGenerateEvent event = new LootGenerateEvent(world, null, TABLE, new LootContext.Builder(loc).build(), List.of());
        TestServer.server().getPluginManager().callEvent(event);
        List<ItemStack> loot = event.getLoot();
        assertEquals(2, loot.size());
        assertEquals(Material.DIAMOND, loot.get(0).getType());
        assertEquals(2, loot.get(0).getAmount());
        assertTrue(new NBTItem(loot.get(0)).getString("ItemJsonNBTTag").contains("lt_gem"));
        assertEquals(new ItemStack(Material.BONE, 3), loot.get(1));
    }
}
