/*
 * Loads item, modifier, affix and affix group definitions from JSON files under the plugin's data
 * folder into in-memory lists, and answers lookups against them. Each load method clears its list,
 * walks its folder recursively and builds one object per .json file, with constructItem choosing
 * the item class from the JSON "type" field. The same constructItem rebuilds an item from the JSON
 * string stored in an ItemStack's NBT, so inventory searches compare the rebuilt item's id.
 * Lookups are linear scans that return the first match or null, so item, currency, modifier, affix
 * and group lookups find nothing until the matching load method has run.
 */
package me.Ralvimex.items;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.items.affixes.AffixGroup;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.refinements.RPGRefineMaterial;
import me.Ralvimex.items.reforges.Reforge;
import me.Ralvimex.items.reforges.ReforgeEquipment;
import me.Ralvimex.items.reforges.ReforgeGlobal;
import me.Ralvimex.items.reforges.ReforgeWeapon;
import me.Ralvimex.items.types.RPGBoat;
import me.Ralvimex.items.types.RPGBook;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGCurrency;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGOrb;
import me.Ralvimex.items.types.RPGOrnament;
import me.Ralvimex.items.types.RPGRecipe;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.items.types.RPGSkillbook;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGAccessory;
import me.Ralvimex.items.types.accessories.RPGBracelet;
import me.Ralvimex.items.types.accessories.RPGNecklace;
import me.Ralvimex.items.types.accessories.RPGRing;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemManager {
    /**
     * Owning plugin; supplies the data folder and is passed to the item types that take it (boats
     * and recipes).
     */
    private Core mPlugin;

    /**
     * Every loaded item, currencies included; replaced on each loadItems.
     */
    private List<RPGItem> mItems = new ArrayList<>();
    /**
     * Only currencies whose mCommon flag is set; a subset of mItems, rebuilt by the same load.
     */
    private List<RPGCurrency> mCurrencies = new ArrayList<>();

    private List<RPGAffix> mAffixes = new ArrayList<>();
    private List<AffixGroup> mAffixGroups = new ArrayList<>();
    private List<RPGModifier> mModifiers = new ArrayList<>();
    /**
     * Searched by getReforge and filtered by getBaseReforges; getReforges hands out this list
     * itself.
     */
    private List<Reforge> mReforges = new ArrayList<>();

    public ItemManager(Core core) {
        mPlugin = core;
    }

    /* -------------------------------- Getters --------------------------------- */

    public List<RPGCurrency> getCurrencies() {
        // Returns the backing list, not a copy, so a caller's changes alter the manager's state;
        // getItems and getReforges do the same.
        return mCurrencies;
    }

    public List<RPGItem> getItems() {
        return mItems;
    }

    public List<Reforge> getBaseReforges() {
        // Builds a new list on each call, holding only reforges with mBase set, in their stored
        // order.
        List<Reforge> reforges = new ArrayList<>();
        for (Reforge reforge : mReforges) {
            if (reforge.mBase) {
                reforges.add(reforge);
            }
        }

        return reforges;
    }

    /**
     * Keeps the reforges that fit the item's kind: weapons take global and weapon reforges,
     * RPGEquipment takes global and equipment ones, and accessories take only global ones. A null
     * item or any other item type gives an empty list. The branches are tried in this order, so an
     * item that passes several instanceof tests uses the first.
     */
    public List<Reforge> filterReforges(List<Reforge> availableReforges, RPGItem item) {
        List<Reforge> filtered = new ArrayList<>();
        if (item != null) {
            if (item instanceof RPGWeapon) {
                for (Reforge reforge : availableReforges) {
                    if (reforge instanceof ReforgeGlobal || reforge instanceof ReforgeWeapon) {
                        filtered.add(reforge);
                    }
                }
            } else if (item instanceof RPGEquipment) {
                for (Reforge reforge : availableReforges) {
                    if (reforge instanceof ReforgeGlobal || reforge instanceof ReforgeEquipment) {
                        filtered.add(reforge);
                    }
                }
            } else if (item instanceof RPGAccessory) {
                for (Reforge reforge : availableReforges) {
                    if (reforge instanceof ReforgeGlobal) {
                        filtered.add(reforge);
                    }
                }
            }
        }

        return filtered;
    }

    public List<Reforge> getReforges() {
        return mReforges;
    }

    /**
     * Matches mId ignoring case and returns the first hit, or null. The argument is dereferenced,
     * so a null itemId throws NullPointerException; getReforge and getModifier behave the same
     * way.
     */
    public RPGItem getItem(String itemId) {
        for (RPGItem item : mItems) {
            if (item.mId.equalsIgnoreCase(itemId.toLowerCase())) {
                return item;
            }
        }

        return null;
    }

    public Reforge getReforge(String reforgeId) {
        for (Reforge reforge : mReforges) {
            if (reforge.mId.equalsIgnoreCase(reforgeId.toLowerCase())) {
                return reforge;
            }
        }

        return null;
    }

    /**
     * Compares against the modifier's mName, not an id field, ignoring case.
     */
    public RPGModifier getModifier(String modifierId) {
        for (RPGModifier modifier : mModifiers) {
            if (modifier.mName.equalsIgnoreCase(modifierId.toLowerCase())) {
                return modifier;
            }
        }

        return null;
    }

    /**
     * Nothing is called on the argument here, so a null affixId finds nothing and returns null;
     * getAffixGroup behaves the same way.
     */
    public RPGAffix getAffix(String affixId) {
        for (RPGAffix affix : mAffixes) {
            if (affix.mId.equalsIgnoreCase(affixId)) {
                return affix;
            }
        }

        return null;
    }

    public AffixGroup getAffixGroup(String affixGroupId) {
        for (AffixGroup affixGroup : mAffixGroups) {
            if (affixGroup.mId.equalsIgnoreCase(affixGroupId)) {
                return affixGroup;
            }
        }

        return null;
    }

    /* -------------------------------- Item Handling --------------------------------- */

    public ItemStack findRPGItem(String id, Inventory inventory) {
        // Form with no skipped slots and no record of which slot matched.
        return findRPGItem(id, inventory, null);
    }

    /**
     * Scans every slot of inventory.getContents() in index order and returns the first non-empty
     * stack whose stored item JSON rebuilds to an item with the given id (ignoring case), or null.
     * Slots listed in exceptions are skipped, and the matching slot index is appended to that same
     * list, so repeated calls with one list return a different stack each time. Example: matching
     * stacks in slots 3 and 7 give slot 3, then slot 7, then null.
     */
    public ItemStack findRPGItem(String id, Inventory inventory, List<Integer> exceptions) {
        JsonParser parser = new JsonParser();

        ItemStack[] armor = inventory.getContents();
        for (int i = 0; i < armor.length; i++) {
            if (exceptions == null || !exceptions.contains(i)) {
                ItemStack item = armor[i];
                // getContents yields null or AIR for empty slots, and zero-amount stacks are
                // ignored as well.
                if (item != null && item.getType() != Material.AIR && item.getAmount() > 0) {
                    NBTItem nbti = new NBTItem(item);
                    // Only stacks that carry the item JSON tag count as RPG items; any other stack
                    // is passed over without parsing.
                    if (nbti.hasKey("ItemJsonNBTTag")) {
                        // The whole item is rebuilt just to read its id, so a tag whose JSON fails
                        // to parse or build throws out of this method instead of being skipped.
                        RPGItem RPG = constructItem(parser.parse(nbti.getString("ItemJsonNBTTag")).getAsJsonObject());
                        if (RPG.mId.equalsIgnoreCase(id)) {
                            if (exceptions != null) {
                                exceptions.add(i);
                            }

                            return item;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Picks the item class from the case-sensitive "type" string; a missing type becomes the empty
     * string and, like any unknown type, falls to the last branch.
     */
    public RPGItem constructItem(JsonObject item) {
        String type = "";
        if (item.has("type")) {
            type = item.get("type").getAsString();
        }

        RPGItem rpgItem;
        if (type.equals("weapon")) {
            rpgItem = new RPGWeapon(this, item);
        } else if (type.equals("equipment")) {
            // Equipment becomes a shield when either the block key or the shieldType key is
            // present.
            if (item.has("block") || item.has("shieldType")) {
                rpgItem = new RPGShield(this, item);
            } else {
                rpgItem = new RPGEquipment(this, item);
            }
        } else if (type.equals("consumable")) {
            rpgItem = new RPGConsumable(this, item);
        } else if (type.equals("currency")) {
            rpgItem = new RPGCurrency(item);
        } else if (type.equals("mount")) {
            // A mount must carry mountType: if the key is absent, Gson's get returns null and
            // getAsString throws. Only "boat" (in any case) gets its own class; other mounts
            // become a plain RPGItem.
            String mountType = item.get("mountType").getAsString();
            if (mountType.equalsIgnoreCase("boat")) {
                rpgItem = new RPGBoat(this.mPlugin, item);
            } else {
                rpgItem = new RPGItem(item);
            }
        } else if (type.equals("necklace")) {
            rpgItem = new RPGNecklace(this, item);
        } else if (type.equals("ring")) {
            rpgItem = new RPGRing(this, item);
        } else if (type.equals("bracelet")) {
            rpgItem = new RPGBracelet(this, item);
        } else if (type.equals("ornament")) {
            rpgItem = new RPGOrnament(this, item);
        } else if (type.equals("skillbook")) {
            rpgItem = new RPGSkillbook(item);
        } else if (type.equals("book")) {
            rpgItem = new RPGBook(item);
        } else if (type.equals("recipe")) {
            rpgItem = new RPGRecipe(mPlugin, item);
        } else if (type.equals("refineMaterial")) {
            rpgItem = new RPGRefineMaterial(item);
        } else if (type.equals("imbueMaterial")) {
            rpgItem = new RPGImbuementMaterial(this, item);
        } else if (type.equals("orb")) {
            rpgItem = new RPGOrb(this, item);
        } else {
            // Untyped or unrecognised items that have a stats key become stat items; all others
            // are a plain RPGItem. Example: {"type":"Weapon","stats":{}} lands here because the
            // type comparison is case-sensitive.
            if (item.has("stats")) {
                rpgItem = new RPGStatItem(this, item);
            } else {
                rpgItem = new RPGItem(item);
            }
        }

        return rpgItem;
    }

    /**
     * Gives the player every loaded item whose display name contains searchString, ignoring case;
     * an empty search string matches every item.
     */
    public void findItems(Player player, String searchString) {
        List<RPGItem> allItems = new ArrayList<>(mItems);
        List<ItemStack> foundItems = new ArrayList<>();
        for (RPGItem rpgItem : allItems) {
            if (rpgItem.mDisplayName.toLowerCase().contains(searchString.toLowerCase())) {
                foundItems.add(rpgItem.getItemStack());
            }
        }

        // With no match the method ends here with an error, and no success message is sent.
        if (foundItems.size() <= 0) {
            player.sendMessage(ChatColor.RED + "No items found under that search!");
            return;
        } else if (foundItems.size() == 1) {
            // A single hit goes straight into the player's own inventory.
            player.getInventory().addItem(foundItems.get(0));
        } else {
            // Several hits open a six-row (54-slot) view whose title shows the search text and the
            // match count.
            Inventory inventory = Bukkit.createInventory(player, 6 * 9, "Found Items [" + searchString + ", " + foundItems.size() + "]");
            for (ItemStack foundItem : foundItems) {
                inventory.addItem(foundItem);
            }

            player.openInventory(inventory);
        }

        // Reached for one or more matches; the count is the number of matching items, not of
        // stacks added.
        player.sendMessage(ChatColor.GREEN + "Found " + foundItems.size() + " item(s)!");
    }

    /* -------------------------------- Reforge Handling --------------------------------- */

    public Reforge constructReforge(JsonObject reforge) {
        // Maps "weapon" to weapon reforges and "armor" to equipment reforges; any other type, a
        // missing one or one in different case becomes a global reforge.
        String type = "";
        if (reforge.has("type")) {
            type = reforge.get("type").getAsString();
        }

        if (type.equals("weapon")) {
            return new ReforgeWeapon(reforge);
        } else if (type.equals("armor")) {
            return new ReforgeEquipment(reforge);
        } else {
            return new ReforgeGlobal(reforge);
        }
    }

    /* -------------------------------- Item Resources --------------------------------- */

    public void loadItems() {
        // Both lists are cleared first so a reload replaces instead of appending; mCurrencies is
        // cleared together with mItems because it holds a subset of it.
        mItems.clear();
        mCurrencies.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Items...");

        JsonParser parser = new JsonParser();

        // Items are read from an items folder inside the plugin data folder, created empty on
        // first run so the listing below has a directory to read.
        File folder = new File(mPlugin.getDataFolder() + File.separator + "items");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        int count = 0;
        // Each top-level entry may be a file or a subfolder; loadItemFiles returns how many items
        // it added from that entry.
        for (File file : folder.listFiles()) {
            count += loadItemFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + count + " Items!");
    }

    /**
     * Recurses into subfolders and loads every file whose name ends in .json (case-sensitive);
     * other files add nothing. Returns the number of items added, so failed files are left out of
     * the total.
     */
    private int loadItemFiles(JsonParser parser, File file) {
        int count = 0;
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                count += loadItemFiles(parser, subFile);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                // A bad definition or malformed JSON is logged with its path and skipped, so one
                // broken file does not stop the whole load.
                try {
                    JsonObject rpgItem = parser.parse(reader).getAsJsonObject();
                    RPGItem item = constructItem(rpgItem);
                    // Common currencies are stored twice: once in mCurrencies and once in mItems
                    // below.
                    if (item instanceof RPGCurrency && ((RPGCurrency) item).mCommon) {
                        mCurrencies.add(((RPGCurrency) item));
                    }
                    mItems.add(item);
                    count += 1;
                } catch (Exception ex) {
                    Bukkit.getLogger().log(Level.WARNING, "An error occured in file " + file.getAbsolutePath() + "! Skipping.");
                    ex.printStackTrace();
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return count;
    }

    /* -------------------------------- Modifier Resources --------------------------------- */

    public void loadModifiers() {
        // Cleared first so reloading does not duplicate modifiers.
        mModifiers.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Modifiers...");

        JsonParser parser = new JsonParser();

        // Modifiers come from a modifiers folder next to items, created if absent.
        File folder = new File(mPlugin.getDataFolder() + File.separator + "modifiers");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        int count = 0;
        for (File file : folder.listFiles()) {
            count += loadModifierFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + count + " Modifiers!");
    }
    /**
     * As with item loading, malformed JSON or a bad field in a file is printed and that file
     * skipped, so the rest still load.
     */
    private int loadModifierFiles(JsonParser parser, File file) {
        int count = 0;
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                count += loadModifierFiles(parser, subFile);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject modifierObject = parser.parse(reader).getAsJsonObject();
                RPGModifier modifier = new RPGModifier(modifierObject);
                mModifiers.add(modifier);
                // The count rises only after the modifier is added, so a file that fails does not
                // count.
                count += 1;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Affix definitions come from affixes/affixes; groups are read separately from affixes/groups
     * by loadAffixGroups.
     */
    public void loadAffixes() {
        mAffixes.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Affixes...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "affixes" + File.separator + "affixes");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        int count = 0;
        for (File file : folder.listFiles()) {
            count += loadAffixFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + count + " Affixes!");
    }
    /**
     * Same recursive walk as the modifier loader: subfolders are followed, each .json file yields
     * one affix, and a file that fails to open, parse or build is printed and skipped without
     * counting.
     */
    private int loadAffixFiles(JsonParser parser, File file) {
        int count = 0;
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                count += loadAffixFiles(parser, subFile);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject affixObject = parser.parse(reader).getAsJsonObject();
                RPGAffix affix = new RPGAffix(affixObject);
                mAffixes.add(affix);
                count += 1;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Clears and reloads groups from affixes/groups; each group is built with this manager passed
     * in.
     */
    public void loadAffixGroups() {
        mAffixGroups.clear();

        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Affix Groups...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "affixes" + File.separator + "groups");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        int count = 0;
        for (File file : folder.listFiles()) {
            count += loadAffixGroupFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + count + " Affix Groups!");
    }
    /**
     * Recursive like the other loaders; a file that throws while parsing or building its group is
     * printed and not counted.
     */
    private int loadAffixGroupFiles(JsonParser parser, File file) {
        int count = 0;
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                count += loadAffixGroupFiles(parser, subFile);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject affixGroupObject = parser.parse(reader).getAsJsonObject();
                AffixGroup affixGroup = new AffixGroup(this, affixGroupObject);
                mAffixGroups.add(affixGroup);
                count += 1;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return count;
    }

}
