/*
 * Drives a simulated server through TestServer commands to check the plug-in's trades from data
 * file to merchant window to purchase. Before any test runs, load writes three items and four
 * trades, then reloads items before trades, because trade entries name items by id. Each test logs
 * in its own player and calls trade, which writes a merchant NPC at its own z, reloads the NPCs
 * and right-clicks the one found at that spot. The lore and item helpers read and build stacks
 * through the plug-in's item manager, so expected lore lines can be compared as plain text.
 */
package me.Ralvimex.items;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.items.trades.Trade;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerDataTest;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.items.ItemManagerTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** Trades loaded by /reloadtrades: the merchant menu, buybacks and a purchase. */
class TradeManagerTest {

    /**
     * Collects the item's lore lines with colour codes stripped; an item without lore gives an
     * empty list rather than failing.
     */
    static List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        if (item.getItemMeta().hasLore()) {
            for (String line : item.getItemMeta().getLore()) {
                lore.add(ChatColor.stripColor(line));
            }
        }
        return lore;
    }

    /**
     * Builds a stack of a loaded item by id with the given count; buyback tests compare its lore
     * against an inventory item to see that added lines were removed.
     */
    static ItemStack item(String id, int amount) {
        ItemStack stack = TestServer.plugin().mItemManager.getItem(id).getItemStack();
        stack.setAmount(amount);
        return stack;
    }

    /** A new merchant NPC of the trade stands at z; the logged-in player goes beside it and right-clicks it. */
    static void trade(String name, String tradeId, int z) throws Exception {
        // The NPC stands at x -920 and the player is moved to x -922 on the same z, two blocks
        // off, before the NPCs are reloaded.
        write("npcs/" + name + ".yml", "mob: VILLAGER\nname: " + name + "\nsubName: Merchant\nsqName: " + name + "\nprofession: NONE\ntype: MERCHANT\ntrade: "
                + tradeId + "\nloc: world,-920,80," + z + "\n");
        TestServer.run(name + " tp -922 80 " + z);
        TestServer.run("/reloadnpcs");
        TestServer.tick(35);
        // Finds the entities listing line for the NPC's exact spot and fails the test if none
        // spawned; the id is read from the second character up to the first space.
        String npc = TestServer.console("entities").stream().filter(l -> l.contains(" at world -920.0 80.0 " + z + ".0")).findFirst().orElseThrow();
        TestServer.run(name + " use entity " + npc.substring(1, npc.indexOf(' ')));
    }

    @BeforeAll
    static void load() throws Exception {
        // The gem has value 12 and the junk value 0, which the buyback lore shows as a value and
        // as "[No Value]"; the prize has a tier but no value.
        write("items/tm/gem.json", "{'name':'tm_gem','displayName':'TmGem','material':'diamond','value':12}");
        write("items/tm/junk.json", "{'name':'tm_junk','displayName':'TmJunk','material':'rotten_flesh','value':0}");
        write("items/tm/prize.json", "{'name':'tm_prize','displayName':'TmPrize','material':'nether_star','tier':'rare'}");
        // The first entry costs 2 gems with an empty second ingredient and gives the prize; the
        // second gives 3 gems for a plain number priced in coins; buybacks adds a third recipe.
        write("trades/tm/shop.json", "{'id':'tm_shop','title':'&aTm Shop','buybacks':true,'trades':["
                + "{'item_1':{'amount':2,'item':'tm_gem'},'item_2':'','result':'tm_prize'},"
                + "{'item_1':12345,'item_2':0,'result':{'amount':3,'item':'tm_gem'}}]}");
        // With an empty trades list this one is not registered, so getTrade returns null for it.
        write("trades/tm/bad.json", "{'id':'tm_bad','title':'Bad','trades':[]}");
        // Costs 50 coins with no buybacks; the NPC purchase test gives its buyer 80 coins and
        // expects 30 left.
        write("trades/tm/npc.json", "{'id':'tm_npc','title':'Tm Npc','buybacks':false,'trades':[{'item_1':50,'item_2':0,'result':'tm_prize'}]}");
        TestServer.join("TmOp");
        TestServer.run("op TmOp");
        TestServer.run("/reloaditems");
        List<String> lines = TestServer.received("TmOp", "/reloadtrades");
        // The reload reports success in green to the player who ran it.
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All trades reloaded!"), lines.toString());
    }

    @Test
    void tradeOpensAMerchantWithItsRecipes() throws Exception {
        Player player = PlayerDataTest.login("TmShow");
        trade("TmShow", "tm_shop", 310);
        assertNull(TestServer.plugin().mTradeManager.getTrade("tm_bad"));
        assertEquals(ChatColor.GREEN + "Tm Shop", player.getOpenInventory().getTitle());
        Merchant merchant = ((MerchantInventory) player.getOpenInventory().getTopInventory()).getMerchant();
        // Two recipes come from the file and the third is the buyback recipe that buybacks adds.
        assertEquals(3, merchant.getRecipeCount());
        MerchantRecipe first = merchant.getRecipe(0);
        assertEquals(Material.NETHER_STAR, first.getResult().getType());
        // The last lore line marks an item as the traded result, and marks ingredients as
        // "[Required Item]".
        assertEquals("[Traded Item]", lore(first.getResult()).get(lore(first.getResult()).size() - 1));
        ItemStack gems = first.getIngredients().get(0);
        assertEquals(2, gems.getAmount());
        assertEquals("[Required Item]", lore(gems).get(lore(gems).size() - 1));
        // The empty string given as item_2 becomes an air ingredient.
        assertEquals(Material.AIR, first.getIngredients().get(1).getType());
        MerchantRecipe second = merchant.getRecipe(1);
        // 12345 coins: 1 platinum, 23 gold, 45 silver.
        assertEquals(List.of("1p, 23g, 45s"), lore(second.getIngredients().get(0)));
        assertEquals(3, second.getResult().getAmount());
        assertEquals(Material.SUNFLOWER, merchant.getRecipe(2).getResult().getType());
        assertEquals("Buyback Coins", ChatColor.stripColor(merchant.getRecipe(2).getResult().getItemMeta().getDisplayName()));
    }

    @Test
    void buybacksShowValuesUntilTheTradeIsLeft() throws Exception {
        Player player = PlayerDataTest.login("TmSell");
        // The items are placed before the window opens, so the buyback lore is added to them on
        // opening.
        player.getInventory().setItem(0, item("tm_gem", 1));
        player.getInventory().setItem(1, item("tm_junk", 1));
        trade("TmSell", "tm_shop", 320);
        List<String> gem = lore(player.getInventory().getItem(0));
        // The value is appended after a separator line, as the last two lore lines.
        assertEquals(List.of("---------------", "[Value: 12]"), gem.subList(gem.size() - 2, gem.size()));
        List<String> junk = lore(player.getInventory().getItem(1));
        assertEquals("[No Value]", junk.get(junk.size() - 1));
        // Closing the window must strip the added lore back to that of a fresh stack and clear the
        // player's current trade.
        TestServer.run("TmSell close");
        assertEquals(lore(item("tm_gem", 1)), lore(player.getInventory().getItem(0)));
        assertNull(TestServer.plugin().mTradeManager.getTrade(player));
    }

    @Test
    void buyingTakesTheIngredientsOrSaysWhatIsMissing() throws Exception {
        Player player = PlayerDataTest.login("TmBuy");
        trade("TmBuy", "tm_shop", 330);
        // Slot 2 is the merchant window's result slot; with no gems the click only sends the red
        // message.
        List<String> lines = TestServer.received("TmBuy", "TmBuy click 2");
        assertTrue(lines.contains("chat: " + ChatColor.RED + "You do not have the items required!"), lines.toString());
        // Three gems against a price of two leaves one in slot 5.
        player.getInventory().setItem(5, item("tm_gem", 3));
        TestServer.run("TmBuy click 2");
        assertEquals(1, player.getInventory().getItem(5).getAmount());
        TestServer.tick(1);
        // One tick after the purchase the result slot shows the prize again, so another click can
        // buy again.
        assertEquals(Material.NETHER_STAR, player.getOpenInventory().getTopInventory().getItem(2).getType());
        // Two gems in two stacks are counted and taken together.
        player.getInventory().setItem(6, item("tm_gem", 1));
        TestServer.run("TmBuy click 2");
        assertFalse(player.getInventory().contains(Material.DIAMOND));
    }

    @Test
    void aPlainPriceIsTakenFromALargerStack() throws Exception {
        // Chest slot 0 holds the price and slot 18, two rows lower, the result, the same pairing
        // as slots 3 and 21 in the chest test below.
        TestServer.run("setblock -733 64 292 chest");
        Inventory chest = ((Chest) TestServer.server().getWorlds().get(0).getBlockAt(-733, 64, 292).getState()).getInventory();
        chest.setItem(0, new ItemStack(Material.DIAMOND, 2));
        chest.setItem(18, new ItemStack(Material.NETHER_STAR));
        // A YAML trade with no entries of its own reads them from the chest at the listed
        // coordinates.
        write("trades/tm/plain.yml", "id: tm_plain\ntitle: Tm Plain\nbuybacks: false\ntradeChests:\n  - '-733 64 292'\n");
        TestServer.run("/reloadtrades");
        Player player = PlayerDataTest.login("TmPlain");
        // Five plain diamonds against a price of two should leave three in the same stack.
        player.getInventory().setItem(5, new ItemStack(Material.DIAMOND, 5));
        trade("TmPlain", "tm_plain", 360);
        List<String> lines = TestServer.received("TmPlain", "TmPlain click 2");
        assertFalse(lines.contains("chat: " + ChatColor.RED + "You do not have the items required!"), lines.toString());
        assertEquals(3, player.getInventory().getItem(5).getAmount());
    }

    @Test
    void clickingTheBuybackResultBuysNothingWithoutAnError() throws Exception {
        Player player = PlayerDataTest.login("TmBack");
        trade("TmBack", "tm_shop", 350);
        // Selects recipe index 2, the buyback recipe, before clicking its result.
        TestServer.run("TmBack trade 2");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured so a stack trace naming the click event fails the test; the
        // finally block puts the stream back even if the command throws.
        System.setErr(new PrintStream(printed, true));
        try {
            TestServer.run("TmBack click 2");
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("InventoryClickEvent"), printed.toString());
        // An empty cursor shows that nothing was bought.
        assertEquals(Material.AIR, player.getItemOnCursor().getType());
    }

    @Test
    void rightClickingAMerchantNpcOpensItsTradeAndBuyingTakesThePrice() throws Exception {
        // This NPC stands at x -900; the player is put two blocks west of it.
        write("npcs/tm_seller.yml", "mob: VILLAGER\nname: Tm Seller\nsubName: Merchant\nsqName: tm_seller\n"
                + "profession: NONE\ntype: MERCHANT\ntrade: tm_npc\nloc: world,-900,80,300\n");
        Player player = TestServer.join("TmNpcBuyer");
        TestServer.tick(40);
        TestServer.plugin().mPanning.removePlayer(player);
        player.teleport(new Location(player.getWorld(), -902, 80, 300));
        TestServer.run("/reloadnpcs");
        TestServer.tick(35);
        // Only a valid villager at x -900 counts, which leaves out entities already removed.
        Entity seller = player.getWorld().getEntities().stream()
                .filter(e -> e instanceof Villager && e.isValid() && e.getLocation().getX() == -900).findFirst().get();
        PlayerData data = TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
        // 80 coins against the 50 the trade costs; the assertion after buying expects 30.
        data.mCoins = 80;
        List<String> lines = TestServer.received("TmNpcBuyer", "TmNpcBuyer use entity " + seller.getEntityId());
        // The window has three slots: two ingredients and the result.
        assertTrue(lines.contains("inventory: open \"Tm Npc\" (3 slots)"), lines.toString());
        // Picking the recipe fills the window's slots; a left click on the result buys it onto the cursor.
        TestServer.run("TmNpcBuyer trade 0");
        TestServer.run("TmNpcBuyer click 2");
        assertEquals(30, data.mCoins);
        assertEquals(Material.NETHER_STAR, player.getItemOnCursor().getType());
        assertTrue(player.getItemOnCursor().getItemMeta().getDisplayName().contains("TmPrize"));
    }

    @Test
    void yamlTradeReadsItsEntriesFromAChestAnOpFilledInCreative() throws Exception {
        TestServer.run("setblock -731 64 292 chest");
        Player player = PlayerDataTest.login("TmChest");
        TestServer.run("op TmChest");
        // The server's /give makes the papers: a lore line as JSON text, or a plain one.
        List<String> lines = TestServer.console("/give TmChest paper{display:{Lore:['{\"text\":\"COIN:5\"}']}}");
        assertTrue(lines.contains("Gave 1 [Paper] to TmChest"), lines.toString());
        // The second paper, given by the player as operator, names the item tm_gem, which is a
        // diamond, as the result.
        TestServer.run("TmChest /give TmChest paper{display:{Name:'\"Tm Gem Paper\"',Lore:['ITEM: tm_gem']}}");
        TestServer.run("TmChest tp -731 65 290");
        // Outside creative the plug-in keeps the chest shut.
        TestServer.run("TmChest use block -731 64 292");
        // "Crafting" is the player's own inventory view, showing the chest did not open.
        assertEquals("Crafting", player.getOpenInventory().getTitle());
        lines = TestServer.received("TmChest", "TmChest /gamemode creative");
        assertTrue(lines.contains("chat: Set own game mode to Creative Mode"), lines.toString());
        // The chest's 27 slots come first, then the inventory's from the hotbar: the papers go to chest slot 3 (price) and 21 (result).
        for (String line : new String[] {"use block -731 64 292", "click 27", "click 3", "click 28", "click 21", "close"}) {
            TestServer.run("TmChest " + line);
        }
        write("trades/tm/chest.yml", "id: tm_chest\ntitle: Tm Chest\nbuybacks: false\ntradeChests:\n  - '-731 64 292'\n");
        // The trade file is written only after the chest is filled, so the reload reads the
        // papers.
        lines = TestServer.console("TmChest /reloadtrades");
        // JSON and YAML trades are counted alike.
        int loaded = TestServer.plugin().mTradeManager.getTrades().size();
        assertTrue(lines.contains(ChatColor.GREEN + "Loaded " + loaded + " Trades!"), lines.toString());
        Trade trade = TestServer.plugin().mTradeManager.getTrade("tm_chest");
        // The one price and result pair in the chest makes one entry.
        assertEquals(1, trade.getTrades().size());
        trade("TmChest", "tm_chest", 340);
        Merchant merchant = ((MerchantInventory) player.getOpenInventory().getTopInventory()).getMerchant();
        assertEquals(1, merchant.getRecipeCount());
        assertEquals(List.of("5s"), lore(merchant.getRecipe(0).getIngredients().get(0)));
        assertEquals(Material.DIAMOND, merchant.getRecipe(0).getResult().getType());
        PlayerData data = TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
        // A 5-coin price taken from 20 leaves 15.
        data.mCoins = 20;
        TestServer.run("TmChest trade 0");
        TestServer.run("TmChest click 2");
        assertEquals(15, data.mCoins);
        assertEquals(Material.DIAMOND, player.getItemOnCursor().getType());
    }
}
