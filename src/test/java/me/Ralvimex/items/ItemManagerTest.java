/*
 * Tests item loading and item building through the plugin's own commands. A single @BeforeAll
 * writes every definition, good and broken, under the data folder and runs /reloaditems once.
 * Tests then fetch items with /getitem into the same operator's inventory and read back display
 * names, lore and NBT, with colour codes stripped. Several tests write more files and reload
 * again; nothing is deleted, so every reload also rereads all earlier files, and each broken file
 * must be skipped without stopping the rest. The manager is queried directly for state the stack
 * does not show.
 */
package me.Ralvimex.items;

import java.util.ArrayList;
import java.util.List;

import de.tr7zw.nbtapi.NBTItem;
import me.Ralvimex.TestServer;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGShield;
import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Items, affixes, modifiers and shields loaded by /reloaditems and handed out by /getitem. */
class ItemManagerTest {

    /** Writes the file under the data folder, with ' for " in the JSON. */
    static void write(String path, String json) throws Exception {
        // Every ' becomes a double quote, so JSON passed here cannot hold an apostrophe inside a
        // value.
        TestServer.write(path, json.replace('\'', '"'));
    }

    static ItemManager manager() {
        return TestServer.plugin().mItemManager;
    }

    /** Gives the one item /getitem finds for the search and returns it (plain text name, lore). */
    static ItemStack get(String player, String search) {
        // The search must hit exactly one item, which /getitem then gives; several hits open a
        // menu instead, as a later test shows.
        List<String> lines = TestServer.received(player, player + " /getitem " + search);
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "Found 1 item(s)!"), lines.toString());
        ItemStack[] contents = TestServer.player(player).getInventory().getContents();
        // Scans from the last slot back and returns the first stack whose stripped name contains
        // the search. Earlier calls leave copies behind, so the match may be an older copy of the
        // same item.
        for (int i = contents.length - 1; i >= 0; i--) {
            if (contents[i] != null && ChatColor.stripColor(contents[i].getItemMeta().getDisplayName()).contains(search)) {
                return contents[i];
            }
        }
        // fail always throws; its generic return type lets it stand in the return statement.
        return fail("no item " + search);
    }

    static List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        for (String line : item.getItemMeta().getLore()) {
            lore.add(ChatColor.stripColor(line));
        }
        return lore;
    }

    @BeforeAll
    static void load() throws Exception {
        TestServer.join("ImOp");
        TestServer.run("op ImOp");
        write("items/im/blade.json", "{'name':'im_blade','displayName':'ImBlade','material':'iron_sword','type':'weapon','level':5,'tier':'rare','lore':['Cuts deep']}");
        write("items/im/twin1.json", "{'name':'im_twin1','displayName':'ImTwin One','material':'paper'}");
        write("items/im/twin2.json", "{'name':'im_twin2','displayName':'ImTwin Two','material':'paper'}");
        write("items/im/note.json", "{'name':'im_note','displayName':'ImNote','material':'paper','tier':'epic','level':10,"
                + "'lore':['A long line of lore that must wrap around'],'stats':{'health':25,'critChance':0.5,'noSuchStat':3}}");
        write("items/im/rated.json", "{'name':'im_rated','displayName':'ImRated','material':'iron_boots','type':'equipment','level':10,'itemLevel':40,'tier':'epic','armor':7}");
        write("items/im/shield.json", "{'name':'im_shield','displayName':'ImShield','material':'shield','type':'equipment','block':40,'blockRecharge':6}");
        write("items/im/buckler.json", "{'name':'im_buckler','displayName':'ImBuckler','material':'shield','type':'equipment','shieldType':'round'}");
        write("items/im/coin.json", "{'name':'im_coin','displayName':'ImCoin','material':'sunflower','type':'currency','worth':7}");
        write("items/im/keenblade.json", "{'name':'im_keenblade','displayName':'ImKeenBlade','material':'iron_sword','type':'weapon','affixGroup':'im_group','affixAmount':10}");
        write("items/im/mighty.json", "{'name':'im_mighty','displayName':'ImMighty','material':'iron_chestplate','type':'equipment','stats':{'health':3},'modifiers':['im_might','im_nomod']}");
        write("affixes/affixes/im_keen.json", "{'id':'im_keen','prefix':'Keen','suffix':'of Im','stats':{'strength':0.5}}");
        // Groups come in two forms, a map from affix id to weight and a plain list, and each names
        // one affix that no file defines.
        write("affixes/groups/im_group.json", "{'id':'im_group','affixes':{'im_keen':2,'im_unknown':3}}");
        write("affixes/groups/im_list.json", "{'id':'im_list','affixes':['im_keen','im_unknown']}");
        write("modifiers/im_might.json", "{'name':'im_might','displayName':'Im Might','description':'Hits very hard','stats':{'health':10}}");
        write("affixes/affixes/im_sharp.json", "{'id':'im_sharp','prefix':'Sharp','stats':{'critChance':0.5}}");
        write("affixes/groups/im_sharps.json", "{'id':'im_sharps','affixes':['im_sharp']}");
        // One definition per item type; eachItemTypeBuildsItsOwnStack checks each through its last
        // lore line.
        write("items/im/types/potion.json", "{'name':'im_potion','displayName':'ImTypePotion','material':'experience_bottle','type':'consumable',"
                + "'potionMeta':{'action':'DRINK','duration':20,'restoration':{'health':50,'tickRate':5}}}");
        write("items/im/types/ring.json", "{'name':'im_ring','displayName':'ImTypeRing','material':'gold_ingot','type':'ring','mainStats':{'health':5},'affixGroup':'im_sharps'}");
        write("items/im/types/necklace.json", "{'name':'im_neck','displayName':'ImTypeNeck','material':'gold_ingot','type':'necklace','mainStats':{'health':5}}");
        write("items/im/types/bracelet.json", "{'name':'im_brace','displayName':'ImTypeBrace','material':'gold_ingot','type':'bracelet','mainStats':{'health':5}}");
        write("items/im/types/ornament.json", "{'name':'im_orn','displayName':'ImTypeOrn','material':'nether_star','type':'ornament','mainStats':{'health':5},'mainAffixGroup':'im_sharps'}");
        write("items/im/types/refine.json", "{'name':'im_refine','displayName':'ImTypeRefine','material':'flint','type':'refineMaterial'}");
        write("items/im/types/boat.json", "{'name':'im_boat','displayName':'ImTypeBoat','material':'oak_boat','type':'mount','mountType':'boat','woodType':'GENERIC'}");
        write("items/im/types/book.json", "{'name':'im_book','displayName':'ImTypeBook','material':'written_book','type':'book','author':'Im','pages':[['Hello','there']]}");
        write("items/im/types/orb.json", "{'name':'im_orb','displayName':'ImTypeOrb','material':'ender_eye','type':'orb','ability':'im_no_ability'}");
        // Broken definitions: each is skipped while the others load.
        write("items/im/bad_tier.json", "{'name':'im_badtier','displayName':'ImBad','material':'paper','tier':'shiny'}");
        // A currency without worth and a mount without mountType are rejected, along with an
        // unknown tier, a file without name and a .txt file. All share the display name ImBad, so
        // one search shows that none of them loaded.
        write("items/im/bad_coin.json", "{'name':'im_badcoin','displayName':'ImBad','material':'paper','type':'currency'}");
        write("items/im/bad_mount.json", "{'name':'im_badmount','displayName':'ImBad','material':'saddle','type':'mount'}");
        write("items/im/bad_noname.json", "{'displayName':'ImBad','material':'paper'}");
        write("items/im/ignored.txt", "{'name':'im_txt','displayName':'ImBad','material':'paper'}");
        // The success message must appear even though broken files are present.
        List<String> lines = TestServer.received("ImOp", "/reloaditems");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All items, modifiers, and recipes reloaded!"), lines.toString());
    }

    @Test
    void getItemGivesTheItemWithItsTagAndLore() {
        ItemStack item = get("ImOp", "ImBlade");
        // The stack carries the item's JSON in the ItemJsonNBTTag string, and the regex pulls out
        // the name field to tie the stack to its definition.
        assertEquals("im_blade", new NBTItem(item).getString("ItemJsonNBTTag").replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"));
        assertTrue(item.getItemMeta().getDisplayName().startsWith(ItemRarity.RARE.getColor() + "ImBlade"));
        List<String> lore = lore(item);
        // The rating is level plus a rarity share. Level 5 plus 3 for Rare gives 8, just as level
        // 10 plus 5 for Epic gives 15 below.
        assertEquals("Item Rating 8", lore.get(0));
        assertTrue(lore.contains("Cuts deep"), lore.toString());
        // The lore ends with the required level and then the tier and kind; later tests read those
        // lines from the end.
        assertEquals("[Rare Sword]", lore.get(lore.size() - 1));
        assertEquals("[Required Level 5]", lore.get(lore.size() - 2));
    }

    @Test
    void getItemWithSeveralOrNoHitsOpensAMenuOrSaysSo() {
        TestServer.join("ImMenu");
        TestServer.run("op ImMenu");
        // The lower-case search finds both twins, so a 54-slot menu titled with the search and the
        // hit count opens.
        List<String> lines = TestServer.received("ImMenu", "ImMenu /getitem imtwin");
        assertTrue(lines.contains("inventory: open \"Found Items [imtwin, 2]\" (54 slots)"), lines.toString());
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "Found 2 item(s)!"), lines.toString());
        // Counts the filled slots in that menu: the total slots minus the null ones must equal the
        // 2 hits.
        assertEquals(2, TestServer.player("ImMenu").getOpenInventory().getTopInventory().getContents().length
                - java.util.Collections.frequency(java.util.Arrays.asList(TestServer.player("ImMenu").getOpenInventory().getTopInventory().getContents()), null));
        lines = TestServer.received("ImMenu", "ImMenu /getitem ImNoSuchThing");
        assertTrue(lines.contains("chat: " + ChatColor.RED + "No items found under that search!"), lines.toString());
        // With no argument the command replies with its usage.
        lines = TestServer.received("ImMenu", "ImMenu /getitem");
        assertTrue(lines.stream().anyMatch(l -> l.contains("Usage: /getitem <item_name>")), lines.toString());
    }

    @Test
    void rarityLevelStatsAndLoreShowOnTheItem() {
        ItemStack note = get("ImOp", "ImNote");
        assertEquals(ItemRarity.EPIC.getColor() + "ImNote", note.getItemMeta().getDisplayName());
        List<String> lore = lore(note);
        // A plain stat item shows its lore wrapped at 25 characters and its tier; level 10 + Epic 5 rates 15.
        assertEquals(List.of("A long line of lore that", "must wrap around", "[Epic Item]"), lore);
        // The manager finds the item under its name in upper case too.
        assertEquals(15, manager().getItem("IM_NOTE").getItemLevel());
        ItemStack rated = get("ImOp", "ImRated");
        lore = lore(rated);
        // An itemLevel of 40 in the file wins over the 15 that level 10 and Epic would give.
        assertEquals("Item Rating 40", lore.get(0));
        // The armor field shows as its own lore line, and iron_boots is named Mail Boots.
        assertTrue(lore.contains("7 Armor"), lore.toString());
        assertEquals("[Epic Mail Boots]", lore.get(lore.size() - 1));
    }

    @Test
    void shieldsShowStrengthAndRecovery() {
        RPGItem shield = manager().getItem("im_shield");
        assertTrue(shield instanceof RPGShield);
        // blockRecharge in the file is read back as the shield's recovery.
        assertEquals(6, ((RPGShield) shield).getBlockRecovery());
        List<String> lore = lore(get("ImOp", "ImShield"));
        assertTrue(lore.containsAll(List.of("40 Shield Strength", "6 Shield Recovery")), lore.toString());
        assertEquals("[Common Mail Shield]", lore.get(lore.size() - 1));
        // A shield material makes an RPGShield even without block values, and this one then has no
        // strength line.
        assertTrue(manager().getItem("im_buckler") instanceof RPGShield);
        lore = lore(get("ImOp", "ImBuckler"));
        assertFalse(lore.stream().anyMatch(l -> l.contains("Shield Strength")), lore.toString());
        assertFalse(manager().getItem("im_rated") instanceof RPGShield);
    }

    @Test
    void affixesAndModifiersNameAndStatTheItem() {
        // Group lookup ignores case. The map form keeps both of its entries and the list form
        // keeps one.
        assertEquals(2, manager().getAffixGroup("IM_GROUP").mAffixes.size());
        assertEquals(1, manager().getAffixGroup("im_list").mAffixes.size());
        ItemStack blade = get("ImOp", "ImKeenBlade");
        // The affix puts its prefix before the display name and its suffix after it, and its id is
        // stored under the modifier NBT key.
        assertEquals("Keen ImKeenBlade of Im", ChatColor.stripColor(blade.getItemMeta().getDisplayName()));
        assertEquals("im_keen", new NBTItem(blade).getString("modifier"));
        assertTrue(lore(blade).contains("  +1 Strength"), lore(blade).toString());
        List<String> lore = lore(get("ImOp", "ImMighty"));
        // The lore lists the item's own stats, then each modifier with its display name and,
        // indented further, its description.
        assertTrue(lore.containsAll(List.of("  +3 Health", "  + Im Might", "    Hits very hard")), lore.toString());
    }

    @Test
    void currencyShowsItsWorthAndBrokenFilesAreSkipped() {
        ItemStack coin = get("ImOp", "ImCoin");
        // A currency's only lore line is its worth.
        assertEquals(List.of("Worth: 7 Silver Coins per"), lore(coin));
        // None of the broken definitions is registered, and the .txt file is not read as an item.
        for (String id : new String[]{"im_badtier", "im_badcoin", "im_badmount", "im_txt"}) {
            assertNull(manager().getItem(id), id);
        }
        List<String> lines = TestServer.received("ImOp", "ImOp /getitem ImBad");
        assertTrue(lines.contains("chat: " + ChatColor.RED + "No items found under that search!"), lines.toString());
    }

    @Test
    void aCutOffItemFileIsSkippedAndTheReloadGoesOn() throws Exception {
        // Truncated JSON: the reload must still report success and keep items from valid files.
        write("items/im/cut.json", "{'name':'im_cut','displayName':'ImCut'");
        List<String> lines = TestServer.received("ImOp", "/reloaditems");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All items, modifiers, and recipes reloaded!"), lines.toString());
        assertNotNull(manager().getItem("im_blade"));
    }

    @Test
    void aWeaponShowsTheDamageRangeOfItsFile() throws Exception {
        write("items/im/ranged.json", "{'name':'im_ranged','displayName':'ImRangedBlade','material':'iron_sword','type':'weapon','damage':'10-20'}");
        TestServer.run("/reloaditems");
        List<String> lore = lore(get("ImOp", "ImRangedBlade"));
        // A damage range of 10-20 is shown as its midpoint, (10 + 20) / 2 = 15.
        assertTrue(lore.contains("15 Weapon Damage"), lore.toString());
    }

    @Test
    void eachItemTypeBuildsItsOwnStack() {
        // Each pair is a display name and the last lore line it must end with. A consumable shows
        // as Food and refineMaterial as Refinement Material.
        String[][] cases = {{"ImTypePotion", "[Common Food]"}, {"ImTypeRing", "[Common Ring]"}, {"ImTypeNeck", "[Common Necklace]"},
            {"ImTypeBrace", "[Common Bracelet]"}, {"ImTypeOrn", "[Common Ornament]"}, {"ImTypeRefine", "[Common Refinement Material]"},
            {"ImTypeBoat", "[Common Boat]"}, {"ImTypeOrb", "[Common Orb]"}};
        for (String[] c : cases) {
            List<String> lore = lore(get("ImOp", c[0]));
            assertEquals(c[1], lore.get(lore.size() - 1), c[0] + " " + lore);
        }
        // The ring takes its affix from affixGroup and the ornament from mainAffixGroup. Both use
        // im_sharps, which holds only Sharp, so the prefix is certain.
        assertEquals("Sharp ImTypeRing", ChatColor.stripColor(get("ImOp", "ImTypeRing").getItemMeta().getDisplayName()));
        assertEquals("Sharp ImTypeOrn", ChatColor.stripColor(get("ImOp", "ImTypeOrn").getItemMeta().getDisplayName()));
        // An orb whose ability is unknown still builds and says so in its lore.
        assertTrue(lore(get("ImOp", "ImTypeOrb")).stream().anyMatch(l -> l.contains("The Ability for this orb does not exist.")));
        ItemStack book = get("ImOp", "ImTypeBook");
        // A book item gets book meta built from its author and pages.
        assertTrue(book.getItemMeta() instanceof BookMeta);
        assertEquals("[Common Book]", lore(book).get(lore(book).size() - 1));
    }

    @Test
    void aBrokenModifierFileIsSkippedAndTheReloadGoesOn() throws Exception {
        // Four broken files go in: a cut modifier, a modifier without stats, a cut affix and a cut
        // group. The asserts show that valid files of each kind still load, and the new item file
        // loads as well.
        write("modifiers/im_cut.json", "{'name':'im_cut','stats':");
        write("modifiers/im_nostats.json", "{'name':'im_nostats'}");
        write("affixes/affixes/im_cut.json", "{'id':'im_cut','stats':");
        write("affixes/groups/im_cut.json", "{'id':'im_cutgroup'");
        write("items/im/late.json", "{'name':'im_late','displayName':'ImLate','material':'paper'}");
        List<String> lines = TestServer.received("ImOp", "/reloaditems");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All items, modifiers, and recipes reloaded!"), lines.toString());
        assertNotNull(manager().getModifier("im_might"));
        assertNotNull(manager().getAffix("im_keen"));
        assertNotNull(manager().getAffixGroup("im_group"));
        assertNotNull(manager().getItem("im_late"));
    }
}
