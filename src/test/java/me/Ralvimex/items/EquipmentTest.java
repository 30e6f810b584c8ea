/*
 * Tests putting on items through the character menu. The setup step writes two armour pieces worth
 * 20 health each, an ornament with 5 main-stat health and a dagger, then reloads items. dresser
 * logs in a Warrior, hands out the items with /getitem into inventory slots 0, 1 and so on, and
 * clicks menu slot 13 and then slot 21 to reach the Equipment Menu. Each test shift-clicks
 * inventory raw slots into that menu, closes it, and checks worn items, max health or dual
 * wielding.
 */
package me.Ralvimex.items;

import me.Ralvimex.TestServer;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.items.ItemManagerTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** Armour and weapons from item files, put on through the Equipment Menu of the character menu. */
class EquipmentTest {

    @BeforeAll
    static void load() throws Exception {
        // Each armour piece adds 20 health, so wearing both raises max health by 40.
        write("items/eq/helm.json", "{'name':'eq_helm','displayName':'EqHelm','material':'iron_helmet','type':'equipment','health':20}");
        write("items/eq/legs.json", "{'name':'eq_legs','displayName':'EqLegs','material':'iron_leggings','type':'equipment','health':20}");
        // An ornament's health is given under mainStats; the last test expects all 5 of it once
        // the ornament is in the off hand.
        write("items/eq/charm.json", "{'name':'eq_charm','displayName':'EqCharm','material':'nether_star','type':'ornament','mainStats':{'health':5}}");
        // The dagger is a weapon with subWeapon DAGGER on shears. Two of them are the case for
        // dual wielding.
        write("items/eq/dagger.json", "{'name':'eq_dagger','displayName':'EqDagger','material':'shears','type':'weapon','subWeapon':'DAGGER'}");
        TestServer.join("EqOp");
        TestServer.run("op EqOp");
        TestServer.run("/reloaditems");
    }

    /** A new Warrior, an operator, gets the items (inventory slots 0, 1, ...) and opens the Equipment Menu. */
    static CraftPlayer dresser(String name, String... items) {
        CraftPlayer player = TestServer.login(name, 10);
        TestServer.run("op " + name);
        for (String item : items) {
            TestServer.run(name + " /getitem " + item);
        }
        // Slot 13 is the character menu item and slot 21 is Manage Equipment in the menu it opens.
        TestServer.run(name + " click 13");
        TestServer.run(name + " click 21");
        return player;
    }

    @Test
    void helmetAndLeggingsGoOnTheirSlots() {
        CraftPlayer player = dresser("EqDresser", "EqHelm", "EqLegs");
        // Max health is taken before anything is put on, as the baseline for the +40 check.
        double health = player.getMaxHealth();
        // Inventory slots 0 and 1 are raw slots 54 and 55, under the 54 slots of the menu.
        TestServer.run("EqDresser click 54 shift_left");
        TestServer.tick(3);
        TestServer.run("EqDresser click 55 shift_left");
        TestServer.run("EqDresser close");
        assertEquals("IRON_HELMET", player.getInventory().getHelmet().getType().name());
        assertEquals("IRON_LEGGINGS", player.getInventory().getLeggings().getType().name());
        // 20 from the helmet plus 20 from the leggings gives the baseline plus 40.
        assertEquals(health + 40, player.getMaxHealth());
    }

    @Test
    void twoDaggersAreWieldedOneInEachHand() {
        CraftPlayer player = dresser("EqTwin", "EqDagger", "EqDagger");
        // The second dagger goes into the off hand slot, the first is held.
        TestServer.run("EqTwin click 55 shift_left");
        // Closed twice, once for each of the two menus dresser opened.
        TestServer.run("EqTwin close");
        TestServer.run("EqTwin close");
        // Moves the held slot away and back to slot 0, where the first dagger is, before dual
        // wielding is checked.
        TestServer.run("EqTwin slot 1");
        TestServer.run("EqTwin slot 0");
        assertEquals(Material.SHEARS, player.getInventory().getItemInOffHand().getType());
        assertTrue(TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId()).isDualWielding());
    }

    @Test
    void anOrnamentInTheOffHandGivesItsMainStats() {
        CraftPlayer player = dresser("EqCharmer", "EqCharm");
        double health = player.getMaxHealth();
        // The lone ornament sits in inventory slot 0, that is raw slot 54, and the shift-click
        // puts it in the off hand.
        TestServer.run("EqCharmer click 54 shift_left");
        TestServer.run("EqCharmer close");
        assertEquals(health + 5, player.getMaxHealth());
    }
}
