/*
 * Tests enchantment altars end to end on the test server. The setup step writes item and altar
 * JSON files, places an enchanting table at the altar's coordinates, and reloads items and then
 * altars as an operator. Each test calls open, which logs a fresh player in, puts the item in
 * hotbar slot 0 and the bone offering in slot 1, opens the altar by using its block and
 * shift-clicks both stacks into the menu. The tests then read the menu's slots, chiefly the button
 * in slot 21, whose last lore line gives the verdict. The helpers rely on load having run first,
 * because item looks ids up in the item manager that /reloaditems filled.
 */
package me.Ralvimex.items;

import java.util.ArrayList;
import java.util.List;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerDataTest;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.items.ItemManagerTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** Enchantment altars loaded by /reloadaltars: their menu, offerings and enchanting. */
class AltarTest {

    /**
     * Builds a colour-free copy of the lore so assertions compare plain text. It iterates getLore
     * directly, so the item must have meta with lore.
     */
    static List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        for (String line : item.getItemMeta().getLore()) {
            lore.add(ChatColor.stripColor(line));
        }
        return lore;
    }

    /**
     * Takes the stack of the RPG item registered under id and sets its size. For example,
     * open(..., 3) gives a stack of three ea_bone.
     */
    static ItemStack item(String id, int amount) {
        ItemStack stack = TestServer.plugin().mItemManager.getItem(id).getItemStack();
        stack.setAmount(amount);
        return stack;
    }

    /**
     * A new player, logged in, with the item in hotbar slot 0 and the offering in slot 1
     * right-clicks the altar's block with an empty hand.
     */
    static Player open(String name, String itemId, int bones) {
        Player player = PlayerDataTest.login(name);
        player.getInventory().setItem(0, item(itemId, 1));
        player.getInventory().setItem(1, item("ea_bone", bones));
        // Stands the player two blocks along z from the altar block at -860 64 -860, within reach
        // of it.
        TestServer.run(name + " tp -860 64 -858");
        // Selects hotbar slot 2, which open leaves empty, so the block is used with an empty hand
        // and not with the item or bones.
        TestServer.run(name + " slot 2");
        TestServer.run(name + " use block -860 64 -860");
        // Inventory slots 0 and 1 are raw slots 54 and 55, under the 54 slots of the altar.
        TestServer.run(name + " click 54 shift_left");
        TestServer.run(name + " click 55 shift_left");
        return player;
    }

    static List<String> button(Player player) {
        // Slot 21 of the altar menu is the enchant button. Its last lore line is "Click to
        // enchant!", "Invalid offerings..." or "Incompatible item type.", depending on what was
        // offered.
        return lore(player.getOpenInventory().getTopInventory().getItem(21));
    }

    /**
     * Runs once before all tests. The file ea_broken gives no location, and the reload must still
     * report success while leaving that altar unregistered, as the last assertion checks.
     */
    @BeforeAll
    static void load() throws Exception {
        write("items/ea/bone.json", "{'name':'ea_bone','displayName':'EaBone','material':'bone','tier':'uncommon'}");
        write("items/ea/boots.json", "{'name':'ea_boots','displayName':'EaBoots','material':'iron_boots','type':'equipment'}");
        write("items/ea/sword.json", "{'name':'ea_sword','displayName':'EaSword','material':'iron_sword','type':'weapon'}");
        // The altar's location matches the enchanting table placed below. Its one enchantment,
        // Hardened Bones level 2 (shown as "II"), asks for two ea_bone.
        write("altars/ea/altar.json", "{'id':'ea_altar','name':'EaAltar','location':'-860 64 -860','enchantments':["
                + "{'enchantment':'Hardened Bones','level':2,'ingredients':[{'item_name':'ea_bone','amount':2}]}]}");
        write("altars/ea/broken.json", "{'id':'ea_broken','name':'EaBroken','enchantments':[]}");
        TestServer.run("setblock -860 64 -860 enchanting_table");
        TestServer.join("EaOp");
        TestServer.run("op EaOp");
        // Items are reloaded before the altars, whose ingredient names the ea_bone item written
        // above.
        TestServer.run("/reloaditems");
        List<String> lines = TestServer.received("EaOp", "/reloadaltars");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All altars reloaded!"), lines.toString());
        assertNull(TestServer.plugin().mEnchantmentManager.getAltar("ea_broken"));
    }

    @Test
    void altarEnchantsAnItemForItsOfferings() {
        // Three bones are offered against a cost of two, so the offering is enough.
        Player player = open("EaSmith", "ea_boots", 3);
        assertEquals("EaAltar", player.getOpenInventory().getTitle());
        ItemStack icon = player.getOpenInventory().getTopInventory().getItem(16);
        assertEquals("Hardened Bones II", ChatColor.stripColor(icon.getItemMeta().getDisplayName()));
        // The icon lists the offerings and the item kinds the enchantment accepts. The boots, of
        // type equipment, fall under "Armor".
        assertTrue(lore(icon).containsAll(List.of("Required Offerings:", "   - [EaBone] x2", "  Shields, Armor")), lore(icon).toString());
        assertEquals(Material.WHITE_STAINED_GLASS_PANE, player.getOpenInventory().getTopInventory().getItem(25).getType());
        assertEquals("Click to enchant!", button(player).get(button(player).size() - 1));
        TestServer.run("EaSmith click 21");
        // Waits 40 ticks and then scans the whole inventory for the boots by material, without
        // assuming which slot they come back to.
        TestServer.tick(40);
        ItemStack boots = null;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() == Material.IRON_BOOTS) {
                boots = stack;
            }
        }
        assertNotNull(boots);
        // The enchantment is stored as a JSON string under the EnchantmentJson NBT key, holding
        // its id and level.
        assertEquals("{\"id\":\"Hardened Bones\",\"level\":2}", new NBTItem(boots).getString("EnchantmentJson"));
        assertTrue(lore(boots).contains("Hardened Bones II"), lore(boots).toString());
        // The altar stays on its block and opens from it again.
        TestServer.run("EaSmith use block -860 64 -860");
        assertEquals("EaAltar", player.getOpenInventory().getTitle());
    }

    @Test
    void wrongOfferingsOrItemTypeAreRefused() {
        // One bone is less than the two required, so the button reports invalid offerings.
        Player player = open("EaShort", "ea_boots", 1);
        assertEquals("Invalid offerings...", button(player).get(button(player).size() - 1));
        // A sword of type weapon is outside "Shields, Armor", so enough bones still give a
        // refusal.
        player = open("EaBlade", "ea_sword", 2);
        assertEquals("Incompatible item type.", button(player).get(button(player).size() - 1));
        TestServer.run("EaBlade click 21");
        // Clicking the button for a refused item leaves the altar menu open, with the same title.
        assertEquals("EaAltar", player.getOpenInventory().getTitle());
    }
}
