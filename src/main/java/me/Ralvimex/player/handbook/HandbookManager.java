/*
 * Loads handbook entries from JSON files under the plugin's handbook folder and builds a display
 * item for each. Each item is registered as a one-ingredient shapeless recipe keyed by the entry
 * id, so the recipe book shows the handbook. A player's discovered recipes are kept in step with
 * their guidebook ids by refreshEntries and learnEntries. loadEntries clears all server recipes
 * and entries first, and recipe registration and the player refresh both run on delayed ticks.
 */
package me.Ralvimex.player.handbook;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class HandbookManager {
    /**
     * Looked up by a linear, case-insensitive scan in getEntry.
     */
    private List<HandbookEntry> mEntries = new ArrayList<>();
    private Core mPlugin;


    public HandbookManager(Core plugin) {
        mPlugin = plugin;
    }

    public List<HandbookEntry> getEntries() {
        return mEntries;
    }

    public void refreshEntries(Player player, PlayerData data) {
        // Undiscovering everything first leaves only current entries visible; stored ids with no
        // loaded entry are skipped.
        player.undiscoverRecipes(player.getDiscoveredRecipes());
        List<NamespacedKey> keys = new ArrayList<>();
        for (String id : data.getGuidebookEntries()) {
            HandbookEntry entry = getEntry(id);
            if (entry != null)
                keys.add(new NamespacedKey(mPlugin, entry.mId));
        }
        player.discoverRecipes(keys);
    }

    public void learnEntries(Player player, HandbookEntry... entries) {
        learnEntries(player, Arrays.asList(entries));
    }

    /**
     * Every key is discovered, even for entries already known; learn then messages only the new
     * ones, and the sounds play once if at least one was new.
     */
    public void learnEntries(Player player, List<HandbookEntry> entries) {
        List<NamespacedKey> keys = new ArrayList<>();
        for (HandbookEntry entry : entries) {
            keys.add(new NamespacedKey(mPlugin, entry.mId));
        }
        player.discoverRecipes(keys);
        boolean learned = false;
        // No early exit, so every entry is learned even after the first success.
        for (HandbookEntry entry : entries)
            if (entry.learn(mPlugin, player))
                learned = true;

        if (learned) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1, 1);
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
        }
    }

    /**
     * The first match wins if ids differ only by case; returns null when nothing matches.
     */
    public HandbookEntry getEntry(String id) {
        for (HandbookEntry entry : mEntries) {
            if (entry.mId.equalsIgnoreCase(id)) {
                return entry;
            }
        }
        return null;
    }

    public void loadEntries() {
        mEntries.clear();
        Bukkit.getServer().clearRecipes(); // So we don't have multiple of the same recipe on our guidebook
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Handbook Entries...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "handbook");
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        int loaded = 0;
        for (File file : folder.listFiles()) {
            loaded += loadEntryFiles(parser, file);
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Handbook Entries!");
        // The 20-tick delay outlasts the 10-tick recipe tasks queued during loading, so online
        // players are refreshed after their recipes exist.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    refreshEntries(player, mPlugin.mPlayerManager.getPlayerData(player.getUniqueId()));
                }
            }
        }.runTaskLater(mPlugin, 20);
    }


    private int loadEntryFiles(JsonParser parser, File file) {
        int loaded = 0;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadEntryFiles(parser, f);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();

                // A missing id, name, material or description field throws here, and the
                // handlers below then skip this file.
                String id = json.get("id").getAsString();
                HandbookEntry entry = new HandbookEntry(id);
                String name = json.get("name").getAsString();
                Material material = Material.matchMaterial(json.get("material").getAsString());
                entry.mName = name;
                entry.mMaterial = material;
                for (JsonElement element : json.get("description").getAsJsonArray()) {
                    entry.mDescription.add(element.getAsString());
                }
                // One item serves both as entry.mItem for chat hovers and as the recipe result.
                final ItemStack item = new ItemStack(material);
                ItemMeta meta = item.getItemMeta();
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_DYE);
                meta.setDisplayName(Utils.getColor("#fdff87") + entry.mName);
                List<String> lore = new ArrayList<>();
                for (String str : entry.mDescription) {
                    String last = null;
                    // Each description line has its & colour codes translated and is then split by
                    // getSplitLore with a limit of 26.
                    for (String s : Utils.getSplitLore(ChatColor.translateAlternateColorCodes('&', str), 26)) {
                        // Wrapped pieces after the first get gray plus the last colour codes of
                        // the previous piece, so a colour carries across a wrap; the first piece
                        // gets only gray.
                        lore.add(ChatColor.GRAY + (last != null ? ChatColor.getLastColors(last) : "") + s);
                        last = s;
                    }
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
                entry.mItem = item;
                mEntries.add(entry);
                // Registration is deferred 10 ticks and captures this file's id and item; the key
                // matches the one used for discovery.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        NamespacedKey key = new NamespacedKey(mPlugin, id);
                        ShapelessRecipe recipe = new ShapelessRecipe(key, item);
                        recipe.addIngredient(Material.AIR);
                        Bukkit.addRecipe(recipe);
                    }
                }.runTaskLater(mPlugin, 10);

                loaded++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
