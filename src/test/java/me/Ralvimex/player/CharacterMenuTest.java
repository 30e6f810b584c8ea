/*
 * Drives the character menus through TestServer's scripted clicks and checks what each click
 * opens, changes or refuses. Each test logs in its own player and opens the Character Menu with a
 * click on slot 13. It then moves into the attributes page or the equipment page, or clicks a
 * filler slot. Raw slot numbers past a menu's size reach the player's own inventory, which is how
 * items are put on the cursor. Assertions read both the lines the player received and the live
 * inventory, cursor and PlayerData state.
 */
package me.Ralvimex.player;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CharacterMenuTest {

    @Test
    void attributePointsAreSpentOneOrFiveAtATimeAndReset() {
        // Player names differ between tests, so each test's points, menus and saved data stay
        // apart.
        CraftPlayer player = PlayerDataTest.login("T5CmSpender");
        PlayerData data = PlayerDataTest.data(player);
        // Slots 19 and 20 of the attributes page are expected to act on the first two attributes
        // in enum order.
        AttributeStat first = AttributeStat.values()[0];
        AttributeStat second = AttributeStat.values()[1];

        List<String> lines = TestServer.received("T5CmSpender", "T5CmSpender click 13");
        assertTrue(lines.contains("inventory: open \"Character Menu\" (45 slots)"), lines.toString());
        lines = TestServer.received("T5CmSpender", "T5CmSpender click 31");
        // The title carries the unspent points, so each assertion on it checks the running total,
        // which starts at 5 for a fresh player.
        assertTrue(lines.contains("inventory: open \"Attributes Menu [5 points]\" (36 slots)"), lines.toString());

        lines = TestServer.received("T5CmSpender", "T5CmSpender click 19");
        // A plain click on slot 19 spends one point on the first attribute, so 5 becomes 4.
        assertTrue(lines.contains("inventory: open \"Attributes Menu [4 points]\" (36 slots)"), lines.toString());
        // A right click adds five, but stops at the points left.
        lines = TestServer.received("T5CmSpender", "T5CmSpender click 20 right");
        assertTrue(lines.contains("inventory: open \"Attributes Menu [0 points]\" (36 slots)"), lines.toString());
        // Trace: 5 - 1 on the first attribute leaves 4, and the right click asks for 5 but gets
        // only those 4. The second attribute ends at 4 and the pool at 0.
        assertEquals(1, data.getAllocatedAttributes(first, false));
        assertEquals(4, data.getAllocatedAttributes(second, false));
        // With the pool at 0, both a single click and a five-point click on slot 21 are refused
        // with a message, and the pool stays at 0.
        assertTrue(TestServer.received("T5CmSpender", "T5CmSpender click 21").stream().anyMatch(l -> l.contains("You do not have enough points remaining!")));
        assertTrue(TestServer.received("T5CmSpender", "T5CmSpender click 21 right").stream().anyMatch(l -> l.contains("You do not have enough points remaining!")));

        // On the attributes page slot 13 refunds the spent points: the pool is back to 5 and the
        // second attribute's 4 are gone.
        lines = TestServer.received("T5CmSpender", "T5CmSpender click 13");
        assertTrue(lines.contains("inventory: open \"Attributes Menu [5 points]\" (36 slots)"), lines.toString());
        assertEquals(0, data.getAllocatedAttributes(second, false));

        // Slot 31 leads back to the Character Menu, the same slot that opened the attributes page
        // from it.
        lines = TestServer.received("T5CmSpender", "T5CmSpender click 31");
        assertTrue(lines.contains("inventory: open \"Character Menu\" (45 slots)"), lines.toString());
    }

    @Test
    void menuItemsStayPutWhileTheOwnInventoryStaysUsable() {
        CraftPlayer player = PlayerDataTest.login("T5CmClicker");
        TestServer.run("T5CmClicker click 13");
        // Top slot 0 holds a filler pane, an item with no click action.
        ItemStack filler = player.getOpenInventory().getTopInventory().getItem(0);
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, filler.getType());

        // A menu slot, with or without an action, never moves to the cursor.
        List<String> lines = TestServer.received("T5CmClicker", "T5CmClicker click 0");
        // No message and no cursor item: the click does not pick up the pane.
        assertTrue(lines.isEmpty(), lines.toString());
        assertTrue(player.getItemOnCursor() == null || player.getItemOnCursor().getType() == Material.AIR);
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, player.getOpenInventory().getTopInventory().getItem(0).getType());

        // The player's own slots below the menu still take clicks.
        player.getInventory().setItem(1, new ItemStack(Material.STONE));
        // The Character Menu has 45 slots, so raw slot 46 lies past it, in the player's own slot
        // holding the stone. Picking the stone up shows those clicks are not blocked.
        TestServer.run("T5CmClicker click " + (45 + 1));
        assertEquals(Material.STONE, player.getItemOnCursor().getType());
    }

    @Test
    void menuSlotsTakeOnlyFittingItemsAndPauseAfterEachClick() {
        CraftPlayer player = PlayerDataTest.login("T5CmDresser");
        player.getInventory().setItem(1, new ItemStack(Material.STONE));
        player.getInventory().setItem(2, new ItemStack(Material.ZOMBIE_HEAD));
        TestServer.run("T5CmDresser click 13");
        // Slot 21 of the Character Menu opens the 54-slot equipment page, so raw slots 55 and 56
        // reach the stone and the zombie head set in own slots 1 and 2.
        List<String> lines = TestServer.received("T5CmDresser", "T5CmDresser click 21");
        assertTrue(lines.contains("inventory: open \"Equipment Menu\" (54 slots)"), lines.toString());

        TestServer.run("T5CmDresser click 55");
        // Slot 10 is the helmet slot: the stone is refused and stays on the cursor.
        assertTrue(TestServer.received("T5CmDresser", "T5CmDresser click 10").stream().anyMatch(l -> l.contains("This item is not a Helmet.")));
        assertEquals(Material.STONE, player.getItemOnCursor().getType());
        // A second click at once hits the per-click pause. Three ticks later clicks work again and
        // the stone goes back to its own slot.
        assertTrue(TestServer.received("T5CmDresser", "T5CmDresser click 10").stream().anyMatch(l -> l.contains("Slow down!")));
        TestServer.tick(3);
        TestServer.run("T5CmDresser click 55");

        // The head goes to the cursor and then onto slot 10, which puts it on the player's helmet
        // and empties the cursor.
        TestServer.run("T5CmDresser click 56");
        TestServer.run("T5CmDresser click 10");
        assertEquals(Material.ZOMBIE_HEAD, player.getInventory().getHelmet().getType());
        assertTrue(player.getItemOnCursor() == null || player.getItemOnCursor().getType() == Material.AIR);
        TestServer.tick(3);
        // Clicking the filled slot again takes the helmet off onto the cursor.
        TestServer.run("T5CmDresser click 10");
        assertEquals(Material.ZOMBIE_HEAD, player.getItemOnCursor().getType());
        assertTrue(player.getInventory().getHelmet() == null || player.getInventory().getHelmet().getType() == Material.AIR);
        TestServer.tick(3);

        // A shift-click in the player's own inventory fills the first slot that takes the item.
        TestServer.run("T5CmDresser click 56");
        // The plain click before this one dropped the head from the cursor back into own slot 2.
        // The shift-click then moves it from there to the helmet slot, and slot 2 ends empty.
        TestServer.run("T5CmDresser click 56 shift_left");
        assertEquals(Material.ZOMBIE_HEAD, player.getInventory().getHelmet().getType());
        assertTrue(player.getInventory().getItem(2) == null || player.getInventory().getItem(2).getType() == Material.AIR);
    }

    @Test
    void closingTheEquipmentMenuPutsTheItemOnTheCursorBack() {
        CraftPlayer player = PlayerDataTest.login("T5CmCloser");
        player.getInventory().setItem(1, new ItemStack(Material.STONE));
        TestServer.run("T5CmCloser click 13");
        TestServer.run("T5CmCloser click 21");
        // The stone is taken onto the cursor from own slot 1 while the equipment page is open.
        TestServer.run("T5CmCloser click 55");
        assertEquals(Material.STONE, player.getItemOnCursor().getType());
        // Closing must not leave the item on the cursor; it ends up back in the player's
        // inventory.
        TestServer.run("T5CmCloser close");
        assertEquals(Material.AIR, player.getItemOnCursor().getType());
        assertTrue(player.getInventory().contains(Material.STONE));
    }
}
