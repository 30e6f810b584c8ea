/*
 * Tests profession recipes and the /professions command. The setup step writes items and recipe
 * JSON built by recipe(), including one recipe whose result item does not exist, one with the
 * unknown profession type SMITH, and a scroll that teaches a recipe, then reloads items and checks
 * the success message. Tests send commands and clicks through TestServer.received and match the
 * returned lines, either exactly with PREFIX or, after stripping colours, with chatHas.
 * fillCraftingMenu prepares a learned profession with ores in its crafting menu for the two
 * crafting tests. One test restarts the server to show that recipes are built at start without a
 * reload.
 */
package me.Ralvimex.items;

import java.util.List;

import me.Ralvimex.TestServer;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.items.ItemManagerTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** Profession recipes loaded by /reloaditems and the /professions command. */
class ProfessionTest {

    /**
     * The "&" colour codes are turned into real colour codes, so this prefix matches chat lines
     * exactly, colours included.
     */
    static final String PREFIX = "chat: " + ChatColor.translateAlternateColorCodes('&', "&6[&eProfessions&6] > ");

    /**
     * Every recipe is level 1, gives one result and needs two pr_ore. isDefault decides whether
     * learning the profession grants it; for example pr_blade_recipe is granted on learning and
     * pr_axe_recipe is not.
     */
    static String recipe(String id, String type, String result, boolean isDefault) {
        return "{'id':'" + id + "','professionType':'" + type + "','result':'" + result + "','professionLevel':1,'resultAmount':1,"
                + "'ingredients':[{'ingredient_id':'pr_ore','ingredientAmount':2}],'default':" + isDefault + "}";
    }

    @BeforeAll
    static void load() throws Exception {
        write("items/pr/ore.json", "{'name':'pr_ore','displayName':'PrOre','material':'iron_ingot'}");
        write("items/pr/blade.json", "{'name':'pr_blade','displayName':'PrBlade','material':'iron_sword','type':'weapon'}");
        write("items/pr/hide.json", "{'name':'pr_hide','displayName':'PrHide','material':'leather'}");
        write("professions/recipes/pr/hide.json", recipe("pr_hide_recipe", "SKINNING", "pr_hide", true));
        write("items/pr/axe.json", "{'name':'pr_axe','displayName':'PrAxe','material':'iron_axe','type':'weapon'}");
        write("professions/recipes/pr/blade.json", recipe("pr_blade_recipe", "BLACKSMITH", "pr_blade", true));
        write("professions/recipes/pr/axe.json", recipe("pr_axe_recipe", "BLACKSMITH", "pr_axe", false));
        // The result item pr_no_item is never written, and this recipe is later expected not to be
        // loaded.
        write("professions/recipes/pr/ghost.json", recipe("pr_ghost_recipe", "BLACKSMITH", "pr_no_item", false));
        // SMITH is no profession type, and this recipe is later expected not to be loaded.
        write("professions/recipes/pr/badtype.json", recipe("pr_bad_recipe", "SMITH", "pr_axe", false));
        // A recipe-type item pointing at pr_axe_recipe, which a right-click teaches.
        write("items/pr/scroll.json", "{'name':'pr_scroll','displayName':'PrScroll','material':'paper','type':'recipe','recipe':'pr_axe_recipe'}");
        TestServer.join("PrOp");
        TestServer.run("op PrOp");
        List<String> lines = TestServer.received("PrOp", "/reloaditems");
        assertTrue(lines.contains("chat: " + ChatColor.GREEN + "All items, modifiers, and recipes reloaded!"), lines.toString());
    }

    static boolean chatHas(List<String> lines, String text) {
        // Compares colour-stripped lines against the plain prefix, so the colours around the text
        // do not matter.
        return lines.stream().anyMatch(l -> ChatColor.stripColor(l).equals("chat: [Professions] > " + text));
    }

    @Test
    void learningTheProfessionGrantsItsDefaultRecipes() {
        TestServer.join("PrSmith");
        TestServer.run("op PrSmith");
        // learnprofession first opens a 36-slot confirmation menu, and clicking slot 24 there
        // confirms.
        List<String> lines = TestServer.received("PrSmith", "PrSmith /professions learnprofession BLACKSMITH");
        assertTrue(lines.contains("inventory: open \"Learn the Blacksmith Profession?\" (36 slots)"), lines.toString());
        lines = TestServer.received("PrSmith", "PrSmith click 24");
        assertTrue(lines.contains(PREFIX + ChatColor.GREEN + "You have learned the Blacksmith Profession!"), lines.toString());
        assertTrue(chatHas(lines, "New Blacksmith Recipe: [PrBlade]"), lines.toString());
        // The axe recipe is not default, so learning the profession alone does not grant it.
        assertFalse(chatHas(lines, "New Blacksmith Recipe: [PrAxe]"), lines.toString());
        lines = TestServer.received("PrSmith", "PrSmith /professions learnrecipe pr_axe_recipe");
        assertTrue(chatHas(lines, "New Blacksmith Recipe: [PrAxe]"), lines.toString());
        // Learning a recipe a second time produces no line mentioning "Recipe".
        assertTrue(TestServer.received("PrSmith", "PrSmith /professions learnrecipe pr_axe_recipe").stream().noneMatch(l -> l.contains("Recipe")));
        lines = TestServer.received("PrSmith", "PrSmith /professions menu BLACKSMITH");
        assertTrue(lines.contains("inventory: open \"Blacksmith Crafting Menu\" (54 slots)"), lines.toString());
        // Slot 15 of the crafting menu lists the ingredients, here two PrOre.
        List<String> result = TestServer.player("PrSmith").getOpenInventory().getTopInventory().getItem(15).getItemMeta().getLore();
        assertTrue(result.stream().map(ChatColor::stripColor).anyMatch(l -> l.equals("  - [PrOre] x2")), result.toString());
        lines = TestServer.received("PrSmith", "PrSmith /professions learnprofession BLACKSMITH");
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "You have already learned this profession!"), lines.toString());
    }

    @Test
    void aStartBuildsTheRecipesWithoutReloadingItems() {
        // After a restart, learning the profession still grants its default recipe without
        // /reloaditems being run first.
        TestServer.restart();
        TestServer.join("PrStart");
        TestServer.run("op PrStart");
        TestServer.run("PrStart /professions learnprofession BLACKSMITH");
        List<String> lines = TestServer.received("PrStart", "PrStart click 24");
        assertTrue(chatHas(lines, "New Blacksmith Recipe: [PrBlade]"), lines.toString());
    }

    @Test
    void unknownNamesAndMissingProfessionsAreRefused() {
        TestServer.join("PrNew");
        TestServer.run("op PrNew");
        assertNull(TestServer.plugin().mRecipeManager.getRecipe("pr_ghost_recipe"));
        assertNull(TestServer.plugin().mRecipeManager.getRecipe("pr_bad_recipe"));
        List<String> lines = TestServer.received("PrNew", "PrNew /professions learnrecipe pr_axe_recipe");
        // A known recipe is refused while its profession is unlearned, and the message names that
        // profession.
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "You have not learned the profession for this recipe, Blacksmith"), lines.toString());
        lines = TestServer.received("PrNew", "PrNew /professions learnrecipe pr_ghost_recipe");
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "Invalid Profession Recipe!"), lines.toString());
        // Lower-case "blacksmith" is refused even though BLACKSMITH works elsewhere in these
        // tests.
        lines = TestServer.received("PrNew", "PrNew /professions learnprofession blacksmith");
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "Invalid Profession!"), lines.toString());
        lines = TestServer.received("PrNew", "PrNew /professions menu BLACKSMITH");
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "You have not learned this profession."), lines.toString());
    }

    @Test
    void onlyTwoProfessionsCanBeLearned() {
        TestServer.join("PrBusy");
        TestServer.run("op PrBusy");
        // Learns MINING and COOKING, confirming each in the menu, which fills the limit of two.
        for (String type : new String[]{"MINING", "COOKING"}) {
            TestServer.run("PrBusy /professions learnprofession " + type);
            TestServer.run("PrBusy click 24");
        }
        List<String> lines = TestServer.received("PrBusy", "PrBusy /professions learnprofession FISHING");
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "You can only learn 2 Professions at a time!"), lines.toString());
        lines = TestServer.received("PrBusy", "PrBusy /professions menu MINING");
        // No MINING recipe is written, so a learned profession without recipes still cannot open
        // its menu.
        assertTrue(lines.contains(PREFIX + ChatColor.RED + "You need to learn recipes first."), lines.toString());
    }

    @Test
    void recipeScrollTeachesItsRecipeOnRightClick() {
        CraftPlayer player = TestServer.join("PrScroll");
        TestServer.run("op PrScroll");
        player.getInventory().setItem(0, TestServer.plugin().mItemManager.getItem("pr_scroll").getItemStack());
        List<String> lore = player.getInventory().getItem(0).getItemMeta().getLore();
        // The second-to-last lore line states the required level, 1, taken from the recipe's
        // professionLevel.
        assertEquals("[Required Blacksmith Level: 1]", ChatColor.stripColor(lore.get(lore.size() - 2)));
        List<String> lines = TestServer.received("PrScroll", "PrScroll use");
        // Without the profession, using the scroll sends a red chat line without PREFIX.
        assertTrue(lines.contains("chat: " + ChatColor.RED + "You have not learned this profession."), lines.toString());
        TestServer.run("PrScroll /professions learnprofession BLACKSMITH");
        TestServer.run("PrScroll click 24");
        lines = TestServer.received("PrScroll", "PrScroll use");
        assertTrue(chatHas(lines, "New Blacksmith Recipe: [PrAxe]"), lines.toString());
        ItemStack left = player.getInventory().getItem(0);
        // The scroll is used up, so slot 0 is empty or air.
        assertTrue(left == null || left.getType() == Material.AIR, String.valueOf(left));
    }

    /**
     * An op joins, learns the profession with its default recipe, is given the ores and puts them
     * into the profession's crafting menu.
     */
    static CraftPlayer fillCraftingMenu(String name, String profession, int ores) {
        CraftPlayer player = TestServer.join(name);
        TestServer.run("op " + name);
        TestServer.run(name + " /professions learnprofession " + profession);
        TestServer.run(name + " click 24");
        // The ore stack is sized to the given count before it goes into inventory slot 0.
        ItemStack ore = TestServer.plugin().mItemManager.getItem("pr_ore").getItemStack();
        ore.setAmount(ores);
        player.getInventory().setItem(0, ore);
        TestServer.run(name + " /professions menu " + profession);
        // Inventory slot 0 is raw slot 54 under the 54 menu slots; it goes to the first ingredient slot.
        TestServer.run(name + " click 54 shift_left");
        return player;
    }

    @Test
    void craftingUsesTheIngredientsAndGivesTheResult() {
        CraftPlayer player = fillCraftingMenu("PrCraft", "BLACKSMITH", 3);
        ItemStack button = player.getOpenInventory().getTopInventory().getItem(24);
        // Slot 24 is the craft button; with three ores against a cost of two, its lore does not
        // say "Invalid Ingredients".
        assertFalse(button.getItemMeta().getLore().stream().anyMatch(l -> l.contains("Invalid Ingredients")), button.toString());
        TestServer.run("PrCraft click 24");
        // Lets 200 ticks pass and gathers the chat lines they produce, among them the reward
        // message.
        List<String> lines = TestServer.received("PrCraft", "tick 200");
        assertTrue(lines.stream().anyMatch(l -> ChatColor.stripColor(l).equals("chat: [+1 PrBlade]")), lines.toString());
        assertTrue(player.getInventory().contains(Material.IRON_SWORD));
        // Two of the three ores were used; the third comes back with the menu.
        int ores = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            // Sums iron ingots across the inventory: 3 given minus 2 used leaves 1.
            ores += stack != null && stack.getType() == Material.IRON_INGOT ? stack.getAmount() : 0;
        }
        assertEquals(1, ores);
    }

    @Test
    void aGatheringCraftGivesItsResultOnceAndEnds() {
        fillCraftingMenu("PrSkinner", "SKINNING", 4);
        TestServer.run("PrSkinner click 24");
        List<String> lines = TestServer.received("PrSkinner", "tick 100");
        // Four ores could pay for two crafts, yet exactly one hide comes in 100 ticks, so this
        // craft ends after one result.
        assertEquals(1, lines.stream().filter(l -> ChatColor.stripColor(l).equals("chat: [+1 PrHide]")).count(), lines.toString());
        // The profession crafts again with the other two ores.
        TestServer.run("PrSkinner /professions menu SKINNING");
        TestServer.run("PrSkinner click 54 shift_left");
        lines = TestServer.received("PrSkinner", "PrSkinner click 24");
        // Adds the lines of one further tick, so a reward sent just after the click is caught as
        // well.
        lines.addAll(TestServer.received("PrSkinner", "tick 1"));
        assertTrue(lines.stream().anyMatch(l -> ChatColor.stripColor(l).equals("chat: [+1 PrHide]")), lines.toString());
    }
}
