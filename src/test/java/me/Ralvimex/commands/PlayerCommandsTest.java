/*
 * Checks the commands any player may use without a class, each run by a freshly joined player
 * whose received lines are then matched. PlayerData is looked up by UUID to check the state behind
 * each command: the item lock tag, the seat, the sidebar template and the damage recorder. Some
 * effects show only a tick later, so the seat test ticks once before checking that the seat is
 * gone.
 */
package me.Ralvimex.commands;

import java.util.List;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerData;
import org.bukkit.Material;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/** The commands any player may use without a class: help, itemlock, sit, sidebar, resetdps. */
class PlayerCommandsTest {

    private static Player join(String name) {
        Player player = TestServer.join(name);
        // Five ticks after joining pass before the test runs any command.
        TestServer.tick(5);
        return player;
    }

    private static PlayerData data(Player player) {
        return TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
    }

    @Test
    void helpListsThePlayerCommands() {
        join("PcHelp");
        List<String> lines = TestServer.received("PcHelp", "PcHelp /help");
        assertTrue(lines.get(0).endsWith("Commands:"), lines.toString());
        for (String command : new String[] {"/attributes", "/class", "/help", "/itemlock", "/party", "/playtime", "/sidebar", "/sit"}) {
            assertTrue(has(lines, command + " - "), command + " missing: " + lines);
        }
        // Nine lines: a header and one line for each of the eight commands checked above.
        assertEquals(9, lines.size(), lines.toString());
    }

    @Test
    void itemLockTogglesTheTagOnTheHeldItem() {
        Player player = join("PcLock");
        List<String> lines = TestServer.received("PcLock", "PcLock /itemlock");
        // With nothing held, /itemlock refuses.
        assertTrue(has(lines, "Invalid item!"), lines.toString());

        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        // /lock and /il are aliases; the first use adds the tag and the second removes it.
        lines = TestServer.received("PcLock", "PcLock /lock");
        assertTrue(has(lines, "Item Lock applied!"), lines.toString());
        assertTrue(has(lines, "sound: BLOCK_IRON_DOOR_OPEN"), lines.toString());
        ItemStack held = player.getInventory().getItemInMainHand();
        assertEquals(Material.IRON_SWORD, held.getType());
        // The item keeps its type; only the ItemLockNBTTag key is added.
        assertTrue(new NBTItem(held).hasKey("ItemLockNBTTag"));

        lines = TestServer.received("PcLock", "PcLock /il");
        assertTrue(has(lines, "Item Lock removed!"), lines.toString());
        assertTrue(has(lines, "sound: BLOCK_IRON_DOOR_CLOSE"), lines.toString());
        assertFalse(new NBTItem(player.getInventory().getItemInMainHand()).hasKey("ItemLockNBTTag"));
    }

    @Test
    void sitPutsThePlayerOnASeat() {
        Player player = join("PcSit");
        List<String> lines = TestServer.received("PcSit", "PcSit /sit");
        assertTrue(has(lines, "sound: ITEM_ARMOR_EQUIP_LEATHER"), lines.toString());
        // The seat is an AreaEffectCloud placed below the player.
        assertInstanceOf(AreaEffectCloud.class, player.getVehicle());
        assertTrue(player.getVehicle().getLocation().getY() < player.getLocation().getY());
    }

    @Test
    void sneakingOnASeatStandsUpAndRemovesTheSeat() {
        Player player = join("PcStand");
        TestServer.run("PcStand /sit");
        Entity seat = player.getVehicle();
        TestServer.run("PcStand sneak");
        // Sneaking does not dismount at once: the seat is still the vehicle in the same tick.
        assertSame(seat, player.getVehicle());
        TestServer.tick(1);
        assertNull(player.getVehicle());
        assertFalse(seat.isValid());
        // After the next tick the player is off, the seat entity is removed and mSeat is cleared.
        assertNull(data(player).mSeat);
    }

    @Test
    void sidebarSwitchesTemplatesAndClears() {
        Player player = join("PcSide");
        PlayerData data = data(player);

        List<String> lines = TestServer.received("PcSide", "PcSide /sidebar DPS");
        assertTrue(has(lines, "Sidebar changed successfully."), lines.toString());
        // The template name is matched regardless of case: "DPS" selects the template with id
        // "dps".
        assertEquals("dps", data.mScoreboard.mTemplate.mId);
        assertTrue(player.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName().contains("Your DPS"));

        // A template the player cannot use names the reason and keeps the current one.
        lines = TestServer.received("PcSide", "PcSide /sidebar party");
        assertTrue(has(lines, "You are not in a party!"), lines.toString());
        assertEquals("dps", data.mScoreboard.mTemplate.mId);

        lines = TestServer.received("PcSide", "PcSide /sidebar nothing");
        // An unknown name is refused and also leaves the current template.
        assertTrue(has(lines, "Invalid Sidebar Template!"), lines.toString());
        assertEquals("dps", data.mScoreboard.mTemplate.mId);

        lines = TestServer.received("PcSide", "PcSide /sidebar none");
        assertTrue(has(lines, "Sidebar cleared."), lines.toString());
        assertNull(data.mScoreboard.mTemplate);
        // "none" clears the template to null and removes the sidebar objective.
        assertNull(player.getScoreboard().getObjective(DisplaySlot.SIDEBAR));

        lines = TestServer.received("PcSide", "PcSide /sidebar");
        // With no argument the usage line is printed.
        assertTrue(has(lines, "Usage: /sidebar <sidebar>"), lines.toString());
    }

    @Test
    void resetDpsClearsTheRecorder() {
        Player player = join("PcDps");
        PlayerData data = data(player);
        data.mDamageRecorder.addDamage(40);
        // The recorder is given some damage and hits first, so the reset has something to clear.
        data.mDamageRecorder.addHits(3);
        List<String> lines = TestServer.received("PcDps", "PcDps /resetdps");
        assertTrue(has(lines, "DPS Recorder reset!"), lines.toString());
        assertEquals(0, data.mDamageRecorder.getDamage());
        assertEquals(0, data.mDamageRecorder.getHits());
    }
}
