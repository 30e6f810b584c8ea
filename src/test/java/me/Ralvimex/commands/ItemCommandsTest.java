/*
 * Writes three item JSON files under items/itc in the plug-in's data folder once before all tests,
 * then reloads items. Every test can then fetch an item by display name with /getitem. Each test
 * joins its own operator. It checks the refusals for an empty hand and for a plain vanilla item
 * before using a real RPG item. count maps each inventory stack to its RPG item through
 * Utils.getRPGItem and counts those with a matching id, which lets the enchant test see a second
 * copy appear.
 */
package me.Ralvimex.commands;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.utils.Utils;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/** getitem, iteminfo and enchantrpgitem, on items loaded from the plug-in's item files. */
class ItemCommandsTest {

    @BeforeAll
    static void loadItems() throws IOException {
        write("itc_blade", "Itc Glimmer Blade", "IRON_SWORD");
        write("itc_shard", "Itc Glimmer Shard", "DIAMOND");
        write("itc_lone", "Itc Lonely Relic", "GOLD_INGOT");
        TestServer.run("/reloaditems");
    }

    private static void write(String id, String name, String material) throws IOException {
        // Only the id, display name and material are written; the parent folders are created first
        // because items/itc may not exist yet.
        File file = new File(TestServer.dataFolder(), "items/itc/" + id + ".json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "{\"name\":\"" + id + "\",\"displayName\":\"" + name + "\",\"material\":\"" + material + "\"}",
                StandardCharsets.UTF_8);
    }

    private static Player op(String name) {
        // The player is given five ticks after joining before being made an operator.
        Player player = TestServer.join(name);
        TestServer.tick(5);
        TestServer.run("op " + name);
        return player;
    }

    private static long count(Player player, String id) {
        // Empty slots are filtered out before lookup, and stacks that are not RPG items map to
        // null and are dropped.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .map(Utils::getRPGItem).filter(i -> i != null && i.mId.equals(id)).count();
    }

    @Test
    void itemInfoNamesTheHeldRpgItem() {
        Player player = op("ItcInfo");
        // An empty hand and a plain iron sword get different refusals, so both paths are checked.
        assertTrue(has(TestServer.received("ItcInfo", "ItcInfo /iteminfo"), "Invalid item!"));
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        assertTrue(has(TestServer.received("ItcInfo", "ItcInfo /iteminfo"), "That is not a valid RPG Item!"));
        // The lower-case name still finds "Itc Glimmer Blade". With the plain sword in the held
        // slot, the blade is expected in hotbar slot 1, which the next command selects.
        TestServer.run("ItcInfo /getitem itc glimmer blade");
        TestServer.run("ItcInfo slot 1");
        List<String> lines = TestServer.received("ItcInfo", "ItcInfo /iteminfo");
        assertTrue(has(lines, "RPG Item ID: §fitc_blade"), lines.toString());
    }

    @Test
    void enchantRpgItemHandsBackAnEnchantedCopy() {
        Player player = op("ItcEnchanter");
        assertTrue(has(TestServer.received("ItcEnchanter", "ItcEnchanter /enchantrpgitem \"Hardened Bones\" 2"), "Invalid item!"));
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        assertTrue(has(TestServer.received("ItcEnchanter", "ItcEnchanter /enchantrpgitem \"Hardened Bones\" 2"), "This is not an RPG Item!"));

        TestServer.run("ItcEnchanter /getitem itc glimmer blade");
        TestServer.run("ItcEnchanter slot 1");
        // An unknown name and a partial name such as "hardened" are both refused; names with
        // spaces need quotes.
        assertTrue(has(TestServer.received("ItcEnchanter", "ItcEnchanter /enchantrpgitem \"No Such\" 2"), "Invalid Enchantment!"));
        assertTrue(has(TestServer.received("ItcEnchanter", "ItcEnchanter /enchantrpgitem hardened 2"), "Invalid Enchantment!"));

        TestServer.run("ItcEnchanter /enchantrpgitem \"Hardened Bones\" 2");
        // The copy is not handed over right away, so only the original blade is present.
        assertEquals(1, count(player, "itc_blade"), "given only when the animation ends");
        TestServer.tick(80);
        // After 80 ticks the original blade and the enchanted copy are both in the inventory.
        assertEquals(2, count(player, "itc_blade"));
        ItemStack enchanted = Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(i -> new NBTItem(i).hasKey("EnchantmentJson")).findFirst().orElse(null);
        assertNotNull(enchanted);
        String json = new NBTItem(enchanted).getString("EnchantmentJson");
        assertTrue(json.contains("Hardened Bones") && json.contains("2"), json);
        // The enchantment data sits on the new copy only; the held original has no EnchantmentJson
        // key.
        assertFalse(new NBTItem(player.getInventory().getItemInMainHand()).hasKey("EnchantmentJson"), "the held item is unchanged");
    }
}
