/*
 * Keeps one prototype of each known enchantment and the list of altars read from JSON files. The
 * prototypes are built with no item or player. getEnchantment(id, level, item, player) creates a
 * fresh instance of the matching prototype's class by reflection and sets its level, and altar
 * loading uses it to turn file entries into enchantment keys. getAltar finds nothing until
 * loadAltars has run, and each run replaces the whole altar list.
 */
package me.Ralvimex.items.enchantments.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.enchantments.CorpseExplosion;
import me.Ralvimex.items.enchantments.HardenedBones;
import me.Ralvimex.items.enchantments.SwayingSea;
import me.Ralvimex.items.enchantments.WaveSlash;
import me.Ralvimex.utils.Utils;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EnchantmentManager {
    private final Core mPlugin;
    /**
     * Holds the prototypes, looked up by mId; if two share an id, the first in this list wins.
     */
    private final List<RPGEnchantment> mEnchantments;
    private final List<EnchantAltar> mAltars;

    public EnchantmentManager(Core plugin) {
        mPlugin = plugin;

        mEnchantments = new ArrayList<>();
        mAltars = new ArrayList<>();

        mEnchantments.addAll(Arrays.asList(
                new HardenedBones(plugin, null, null),
                new CorpseExplosion(plugin, null, null),
                new WaveSlash(plugin, null, null),
                new SwayingSea(plugin, null, null)
        ));
    }

    public List<RPGEnchantment> getEnchantments() {
        return mEnchantments;
    }

    /**
     * Matches the id ignoring case, and the first altar in load order wins.
     */
    public EnchantAltar getAltar(String id) {
        for (EnchantAltar altar : mAltars) {
            if (altar.mId.equalsIgnoreCase(id)) {
                return altar;
            }
        }
        return null;
    }

    /**
     * The altar standing on the block, or null.
     */
    public EnchantAltar getAltar(Block block) {
        // Compares blocks and not Locations, so the match ignores fractional coordinates, yaw and
        // pitch.
        for (EnchantAltar altar : mAltars) {
            if (altar.mLoc.getBlock().equals(block)) {
                return altar;
            }
        }
        return null;
    }

    public void loadAltars() {
        // Clears the list first, so a reload drops altars whose files were removed.
        mAltars.clear();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "altars");
        if (!folder.exists()) {
            // Creating the folder lets listFiles return an empty array on a first run.
            folder.mkdirs();
        }

        for (File file : folder.listFiles()) {
            loadAltarFiles(file);
        }
    }

    // Loads and parses the .JSON files
    public void loadAltarFiles(File file) {
        // Recurses into subfolders and skips any file whose name does not end in .json, in any
        // case.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadAltarFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();
            try (FileReader reader = new FileReader(file)) {
                // Each file is one object with id, name, location and an enchantments array. Each
                // entry of that array holds enchantment, level and an ingredients array of
                // item_name and amount objects.
                JsonObject json = parser.parse(reader).getAsJsonObject();
                JsonArray enchantArray = json.get("enchantments").getAsJsonArray();
                Map<RPGEnchantment, List<EnchantIngredient>> enchantments = new HashMap<>();

                for (JsonElement element : enchantArray) {
                    JsonObject object = element.getAsJsonObject();

                    // Gives each entry its own enchantment instance at the given level, with no
                    // item or player attached.
                    RPGEnchantment enchantment = getEnchantment(object.get("enchantment").getAsString(), object.get("level").getAsInt(), null, null);
                    List<EnchantIngredient> ingredients = new ArrayList<>();

                    JsonArray ingredientArray = object.get("ingredients").getAsJsonArray();
                    for (JsonElement ingredientElement : ingredientArray) {
                        JsonObject ingredientObject = ingredientElement.getAsJsonObject();

                        EnchantIngredient ingredient = new EnchantIngredient(ingredientObject.get("item_name").getAsString(), ingredientObject.get("amount").getAsInt());
                        ingredients.add(ingredient);
                    }

                    enchantments.put(enchantment, ingredients);
                }

                // Adds the altar only after the whole file has parsed. Any exception, such as a
                // missing key, prints a trace and skips just this file, while other files still
                // load.
                mAltars.add(new EnchantAltar(json.get("id").getAsString(), json.get("name").getAsString(), mPlugin, Utils.getLocation(json.get("location").getAsString(), false), enchantments));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new object instead of handing out the prototype, so the level, item and player
     * belong to this instance alone. Each registered class needs a (Core, ItemStack, Player)
     * constructor; a reflection failure prints a trace and yields null, as does an unknown id.
     */
    public RPGEnchantment getEnchantment(String id, int level, ItemStack item, Player player) {
        try {
            for (RPGEnchantment enchantment : mEnchantments) {
                if (enchantment.mId.equals(id)) {
                    RPGEnchantment clone = enchantment.getClass().getDeclaredConstructor(Core.class, ItemStack.class, Player.class).newInstance(mPlugin, item, player);
                    clone.mLevel = level;
                    return clone;
                }
            }
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Returns the shared prototype itself, not a copy, so its mLevel is the prototype's. The id
     * match is case-sensitive, unlike altar ids.
     */
    public RPGEnchantment getEnchantment(String id) {
        for (RPGEnchantment enchantment : mEnchantments) {
            if (enchantment.mId.equals(id)) {
                return enchantment;
            }
        }
        return null;
    }
}
