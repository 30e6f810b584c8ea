/*
 * Tests imbuement materials and the Imbuement Menu of a reforger NPC. The setup step writes a
 * chestplate, a shield and four imbuement materials, plus an NPC YAML file that places a REFORGER
 * villager at -940 80 500, then reloads items and NPCs. open logs in a new player, puts the item
 * and the material in slots 0 and 1, finds the NPC's entity id in the console entity list by its
 * coordinates, uses that entity and shift-clicks both stacks into the menu. Tests then click slot
 * 31 and read either the result in slot 24 or the chat lines the click produces.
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

/** Imbuement materials and the imbuement menu of a reforger NPC. */
class ImbuementTest {

    static List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        // Strips colour codes from each lore line so lines compare as plain text. The item must
        // carry lore.
        for (String line : item.getItemMeta().getLore()) {
            lore.add(ChatColor.stripColor(line));
        }
        return lore;
    }

    static ItemStack item(String id) {
        // Returns the registered stack for id at its own size, so open offers whatever amount the
        // item defines.
        return TestServer.plugin().mItemManager.getItem(id).getItemStack();
    }

    /**
     * A new player, logged in, right-clicks the reforger NPC and offers the item (inventory slot 0)
     * and material (slot 1) in the menu it opens.
     */
    static Player open(String name, String itemId, String materialId) {
        Player player = PlayerDataTest.login(name);
        player.getInventory().setItem(0, item(itemId));
        player.getInventory().setItem(1, item(materialId));
        TestServer.run(name + " tp -942 80 500");
        // Picks the first entity line at the NPC's exact coordinates. orElseThrow fails the test
        // at once if the reforger is not there.
        String npc = TestServer.console("entities").stream().filter(l -> l.contains(" at world -940.0 80.0 500.0")).findFirst().orElseThrow();
        // The entity id is the text from the second character up to the first space of that line.
        TestServer.run(name + " use entity " + npc.substring(1, npc.indexOf(' ')));
        assertEquals("Imbuement Menu", player.getOpenInventory().getTitle());
        // Inventory slots 0 and 1 are raw slots 45 and 46, under the 45 slots of the menu.
        TestServer.run(name + " click 45 shift_left");
        TestServer.run(name + " click 46 shift_left");
        return player;
    }

    @BeforeAll
    static void load() throws Exception {
        // The chestplate is level 5 with 3 health, which is the base that the imbued stats add to.
        write("items/ib/chest.json", "{'name':'ib_chest','displayName':'IbChest','material':'iron_chestplate','type':'equipment','level':5,'value':0,'stats':{'health':3}}");
        // The vial gives no types, so its lore lacks "Can be applied to:". Its 5 health on the
        // chestplate's 3 gives "+8 Health (+5)".
        write("items/ib/vial.json", "{'name':'ib_vial','displayName':'IbVial','material':'experience_bottle','type':'imbueMaterial','tier':'rare','value':0,'stats':{'health':5}}");
        // The edge lists 'weapon' and the unknown 'nosuchtype', yet only "Weapon" shows in its
        // lore. With no tier given, its last line reads "[Common Imbuement Material]".
        write("items/ib/edge.json", "{'name':'ib_edge','displayName':'IbEdge','material':'flint','type':'imbueMaterial','value':0,'types':['weapon','nosuchtype'],'stats':{'health':2}}");
        // Level 9 is above the chestplate's level 5, which the menu refuses as "too high".
        write("items/ib/heavy.json", "{'name':'ib_heavy','displayName':'IbHeavy','material':'scute','type':'imbueMaterial','level':9,'value':0,'stats':{'health':2}}");
        write("items/ib/shield.json", "{'name':'ib_shield','displayName':'IbShield','material':'shield','type':'equipment','level':5,'value':0,'block':30}");
        // The ward accepts only shields, so it fits ib_shield and not the chestplate.
        write("items/ib/ward.json", "{'name':'ib_ward','displayName':'IbWard','material':'flint','type':'imbueMaterial','value':0,'types':['shield'],'stats':{'health':4}}");
        write("npcs/ib_smith.yml", "mob: VILLAGER\nname: Ib Smith\nsubName: Reforger\nsqName: ib_smith\nprofession: NONE\ntype: REFORGER\nloc: world,-940,80,500\n");
        PlayerDataTest.login("IbOp");
        TestServer.run("op IbOp");
        TestServer.run("/reloaditems");
        // The operator is placed two blocks from the NPC's spot before the NPCs are reloaded, and
        // 35 ticks pass before any test looks for the entity.
        TestServer.run("IbOp tp -942 80 500");
        TestServer.run("/reloadnpcs");
        TestServer.tick(35);
    }

    @Test
    void materialListsWhatItGivesAndWhereItApplies() {
        List<String> lore = lore(item("ib_edge"));
        assertTrue(lore.containsAll(List.of("When Applied:", "  +2 Health", "Can be applied to:", "  Weapon", "Consumed upon use")), lore.toString());
        assertEquals("[Common Imbuement Material]", lore.get(lore.size() - 1));
        assertFalse(lore(item("ib_vial")).contains("Can be applied to:"));
    }

    @Test
    void imbuingAddsTheMaterialStatsToTheItem() {
        Player player = open("IbSmith", "ib_chest", "ib_vial");
        // Slot 31 is the imbue button, and the imbued item appears in slot 24.
        TestServer.run("IbSmith click 31");
        ItemStack imbued = player.getOpenInventory().getTopInventory().getItem(24);
        assertEquals("ib_vial", new NBTItem(imbued).getString("imbuement"));
        List<String> lore = lore(imbued);
        // 3 base health plus 5 from the vial gives 8, with the vial's share shown in brackets.
        assertTrue(lore.contains("  +8 Health (+5)"), lore.toString());
        assertTrue(lore.contains("Imbued Using: [IbVial]"), lore.toString());
        // A material made for shields imbues a shield.
        player = open("IbGuard", "ib_shield", "ib_ward");
        TestServer.run("IbGuard click 31");
        assertEquals("ib_ward", new NBTItem(player.getOpenInventory().getTopInventory().getItem(24)).getString("imbuement"));
        // The one material is used up, so its slot shows its icon again.
        assertEquals(Material.ORANGE_STAINED_GLASS_PANE, player.getOpenInventory().getTopInventory().getItem(20).getType());
    }

    @Test
    void wrongTypeOrTooHighMaterialIsRefused() {
        // The chestplate is equipment while the edge applies to weapons, so the click is refused
        // for item type.
        open("IbWrong", "ib_chest", "ib_edge");
        List<String> lines = TestServer.received("IbWrong", "IbWrong click 31");
        // endsWith allows for whatever prefix comes before the red message in the received line.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(ChatColor.RED + "Invalid Item Type...")), lines.toString());
        open("IbHigh", "ib_chest", "ib_heavy");
        lines = TestServer.received("IbHigh", "IbHigh click 31");
        // The heavy material's level 9 exceeds the chestplate's level 5.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(ChatColor.RED + "The Imbuement Material is too high...")), lines.toString());
    }
}
