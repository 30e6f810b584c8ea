/*
 * Models a potion or food item whose potionMeta JSON sets an action, a duration, an optional
 * classification and cooldown, and optional health restored per tick interval. applyEffects looks
 * up the player's data and starts a ConsumableStatus unless one with the same classification is
 * already active. getItemStack and updateItemStack render identical lore: action, total and
 * per-interval health, duration, stat changes, addLore lines, required level and a Potion or Food
 * tag chosen by the meta type; updateItemStack also writes the JSON into the stack's NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.ConsumableAction;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.ConsumableStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class RPGConsumable extends RPGStatItem {

    /**
     * Raw potionMeta object kept for getPotionMeta, so callers can read keys this class does not
     * parse itself.
     */
    private final JsonObject mMeta;
    private ConsumableAction mAction;
    /**
     * Empty by default, meaning ungrouped; applyEffects uses it to stop two consumables of one
     * group running at once.
     */
    private String mClassification = "";
    private int mDuration;
    private int mCooldown;
    private int mHealth;
    private int mTickRate;
    public RPGConsumable(ItemManager manager, JsonObject json) {
        super(manager, json);
        mType = ItemType.CONSUMABLE;

        // Parse json
        JsonObject meta = json.get("potionMeta").getAsJsonObject();
        // action and duration are required; action must match a ConsumableAction constant name
        // exactly or valueOf throws.
        mAction = ConsumableAction.valueOf(meta.get("action").getAsString());
        if (meta.has("classification"))
            mClassification = meta.get("classification").getAsString();
        mDuration = meta.get("duration").getAsInt();
        if (meta.has("cooldown"))
            mCooldown = meta.get("cooldown").getAsInt();
        if (meta.has("restoration")) {
            JsonObject restoration = meta.get("restoration").getAsJsonObject();
            if (restoration.has("health"))
                mHealth = restoration.get("health").getAsInt();

            // Inside restoration, health is optional and stays 0, but tickRate is required.
            mTickRate = restoration.get("tickRate").getAsInt();
        }

        mMeta = meta;
    }

    public JsonObject getPotionMeta() {
        return mMeta;
    }

    public ConsumableAction getAction() {
        return mAction;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Applies the potions effects to the player
     * @return false if the potion can't be consumed yet
     */
    public boolean applyEffects(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // First make sure we don't already have a potion effect with the same classification
        boolean active = false;
        // Blocks only when an active ConsumableStatus has a non-empty classification equal,
        // ignoring case, to this one; an unclassified consumable is therefore never blocked, and
        // an unclassified status never blocks anything.
        for (TemporaryStatus status : data.mStatuses) {
            if (status instanceof ConsumableStatus) {
                ConsumableStatus cStatus = (ConsumableStatus) status;
                if (!cStatus.getClassification().isEmpty() && cStatus.getClassification().equalsIgnoreCase(mClassification)) {
                    active = true;
                    break;
                }
            }
        }

        if (!active) {
            // The status is added to the player's status list before run() starts it.
            ConsumableStatus status = new ConsumableStatus(plugin, player, mDisplayName, this);
            data.mStatuses.add(status);
            // Run the status
            status.run();
            return true;
        }

        return false;
    }

    public ItemStack getItemStack() {
        ItemStack item = super.getItemStack();
        Map<Stat, Double> stats = getStats();
        ItemMeta meta = item.getItemMeta();
        // Hides the vanilla potion effect text so only the custom lore below describes the
        // effects.
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        // We get our total health
        int iterations = 1;
        if (mTickRate > 0)
            iterations = mDuration / mTickRate;
        int health = mHealth * iterations;
        // Now make the lore
        List<String> lore = new ArrayList<>();
        lore.add(Utils.getColor("#d1d1d1") + mAction.getName());
        if (health > 0) {
            lore.add(Utils.getColor("#ff5c5c") + "+" + health + Utils.getColor("#ff0000") + " Health");
            // The per-interval line is shown only for consumables with a positive duration.
            if (mDuration > 0) {
                lore.add(Utils.getColor("#c46e6e") + " (" + mHealth + " health per " + Utils.getTime(mTickRate) + "s)");
            }

        }

        // The duration line is left out when the duration is 0 or less.
        if (mDuration > 0)
            lore.add("" + ChatColor.WHITE + Utils.getTime(mDuration) + "s" + Utils.getColor("#fff175") + " Duration");

        if (getStats().size() > 0) {
            lore.add("");
            lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "Stats Given:");
            for (Stat stat : stats.keySet()) {
                double amt = stats.get(stat);
                String addon = Utils.getColor("#66ff82") + "+";
                // Negative amounts lose the plus and rely on the number's own minus sign; the cast
                // truncates toward zero, so 2.7 shows as 2 and -2.7 as -2.
                if (amt < 0) {
                    addon = Utils.getColor("#ff7070");
                }
                lore.add("  " + addon + (int) amt + stat.getAddon() + Utils.getColor("#e09eff") + " " + stat.getName());
            }
        }

        lore.add("");

        addLore(lore);

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
        // The tag line follows the stack's meta: a PotionMeta gives Potion, any other meta gives
        // Food.
        if (meta instanceof PotionMeta) {
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Potion" + mTier.getColor() + "]");
        } else {
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Food" + mTier.getColor() + "]");
        }
        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    public ItemStack updateItemStack(ItemStack item) {
        // Unlike getItemStack, this works on the given stack itself instead of a parent-built one,
        // then rebuilds the same name and lore on it.
        Map<Stat, Double> stats = getStats();
        // First we make a copy of the items meta
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        // We get our total health
        int iterations = 1;
        if (mTickRate > 0)
            iterations = mDuration / mTickRate;
        int health = mHealth * iterations;
        // Now make the lore
        List<String> lore = new ArrayList<>();
        lore.add(Utils.getColor("#d1d1d1") + mAction.getName());
        if (health > 0) {
            lore.add(Utils.getColor("#ff5c5c") + "+" + health + Utils.getColor("#ff0000") + " Health");
            if (mDuration > 0) {
                lore.add(Utils.getColor("#c46e6e") + " (" + mHealth + " health per " + Utils.getTime(mTickRate) + "s)");
            }
        }

        if (mDuration > 0)
            lore.add("" + ChatColor.WHITE + Utils.getTime(mDuration) + "s" + Utils.getColor("#fff175") + " Duration");

        if (getStats().size() > 0) {
            lore.add("");
            lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "Stats Given:");
            for (Stat stat : stats.keySet()) {
                double amt = stats.get(stat);
                String addon = Utils.getColor("#66ff82") + "+";
                if (amt < 0) {
                    addon = Utils.getColor("#ff7070");
                }
                lore.add("  " + addon + (int) amt + stat.getAddon() + Utils.getColor("#e09eff") + " " + stat.getName());
            }
        }

        lore.add("");

        addLore(lore);

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
        if (meta instanceof PotionMeta) {
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Potion" + mTier.getColor() + "]");
        } else {
            lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Food" + mTier.getColor() + "]");
        }
        meta.setLore(lore);
        item.setItemMeta(meta);

        // We update our json in the item's data
        NBTItem nbt = new NBTItem(item);
        // Writes this item's JSON under ItemJsonNBTTag; the returned stack comes from the NBTItem
        // wrapper.
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        return nbt.getItem();
    }
}
