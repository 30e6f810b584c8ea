/*
 * Builds an equippable item's stat profile from its JSON config (base stats, an affix group, an
 * affix amount and named modifiers) and turns it into lore lines and player stat totals. Equipping
 * may first rescale the attribute stats to a synced level, then refreshes the tooltip, adds the
 * summed base, affix, modifier and imbuement stats to the player data, and registers an
 * enchantment unless the slot is the off hand. adjustToGPAD and levelSync both rewrite the
 * attribute entries of mStats and mAffixAmount, so they change what later lore and equip calls
 * produce for this instance.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.affixes.AffixGroup;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;

/**
 * An Item that provides stats to a player when attached to them.
 *
 */
public class RPGStatItem extends RPGItem {

    /**
     * Insertion-ordered, so lore lines and the point-budget loops walk stats in config order,
     * which decides which stats get points first.
     */
    private Map<Stat, Double> mStats = new LinkedHashMap<>();
    /**
     * Returned by getJsonStats as the same object, not a copy.
     */
    private JsonObject mJsonStats = new JsonObject();
    public ItemManager mManager;
    public AffixGroup mAffixGroup;
    /**
     * Zero means affix stats scale by mLevel instead.
     */
    public int mAffixAmount = 0;
    public boolean mHideAffix = false;
    public List<RPGModifier> mModifiers = new ArrayList<>();

    public RPGStatItem(ItemManager manager, JsonObject config) {
        super(config);
        mManager = manager;

        if (config.has("stats")) {
            JsonObject statJson = config.get("stats").getAsJsonObject();
            mStats = constructStats(statJson);
            mJsonStats = statJson;
        }


        if(config.has("affixGroup")) {
            mAffixGroup = manager.getAffixGroup(config.get("affixGroup").getAsString());
        }

        if (config.has("affixAmount")) {
            mAffixAmount = config.get("affixAmount").getAsInt();
        }


        if(config.has("modifiers")) {

            JsonArray array = config.get("modifiers").getAsJsonArray();
            for(JsonElement element : array) {
                // Names for which getModifier returns null are skipped.
                RPGModifier modifier = manager.getModifier(element.getAsString());
                if(modifier != null) {
                    mModifiers.add(modifier);
                }
            }

        }
    }

    /**
     * @return { () -> Map<Stat, Double> } A copy of the stats map.
     */
    public Map<Stat, Double> getStats() {
        // A copy, so callers cannot change mStats through it; the rescaling loops iterate this
        // copy while setStat writes the original.
        return new LinkedHashMap<>(mStats);
    }


    /**
     * @return { () -> JsonObject } the raw json stat object.
     */
    public JsonObject getJsonStats() {
        return mJsonStats;
    }


    /**
     * Returns an amount for a given stat.
     * @param stat -> The {@link Stat} to check.
     * @return { (double) amount } the amount for the stat.
     */
    public double getStat(Stat stat) {
        Double amt = mStats.get(stat);
        if (amt != null) {
            return amt;
        }

        // A stat absent from the map reads as 0.
        return 0;
    }

    /**
     * Sets a stat in the stats map.
     * @param stat -> the {@link Stat} to set.
     * @param amt -> The amount to set. (double)
     */
    protected void setStat(Stat stat, double amt) {
        mStats.put(stat, amt);
    }

    /**
     * Construction function that will create a stats object form the json data.
     * @param json -> JsonObject that is the configuration for stats.
     * @return { Map<Stat, Double> } stats map.
     */
    public static Map<Stat, Double> constructStats(JsonObject json) {
        Map<Stat, Double> stats = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> key : json.entrySet()) {
            // Keys that Stat.getStat maps to null are ignored; a non-numeric value makes
            // getAsDouble throw.
            Stat stat = Stat.getStat(key.getKey());

            if (stat != null) {
                stats.put(stat, key.getValue().getAsDouble());
            }

        }
        return stats;
    }

    /**
     * Function to render the extra stat lore component to an {@link ItemStack}.
     * @param lore -> List<String> that is the items lore array.
     */
    protected void addStatInfo(List<String> lore, RPGImbuementMaterial material, RPGAffix affix) {
        // Works on a copy, so the imbue and affix additions appear only in the lore and never in
        // mStats.
        Map<Stat, Double> stats = new LinkedHashMap<>(mStats);
        if (material != null) {
            Map<Stat, Double> imbueStats = material.getStats();
            for (Stat stat : imbueStats.keySet()) {
                stats.put(stat, getStat(stat) + imbueStats.get(stat));
            }
        }

        if (affix != null && !mHideAffix) {
            Map<Stat, Double> modifierStats = affix.getStats();
            // Affix points share one budget. Example: mAffixAmount 0, mLevel 10, affix {A: 0.6, B:
            // 0.6}. A gets round(6) = 6, leaving 4. B would get 6, is capped to 4, and any later
            // stats are skipped.
            int affixScale = mAffixAmount != 0 ? mAffixAmount : mLevel;
            int affixAmt = affixScale;
            for(Stat stat : modifierStats.keySet()) {
                if(affixAmt <= 0) break;

                int amt = (int) Math.round(modifierStats.get(stat) * affixScale);
                if(affixAmt - amt < 0) amt = affixAmt;
                affixAmt -= amt;
                stats.put(stat, stats.getOrDefault(stat, 0.0) + amt);
            }
        }

        // stats already holds the imbue and affix additions, so the section appears if any of
        // them, or any modifier, exists.
        if (stats.size() > 0 || mModifiers.size() > 0) {
            lore.add("");
            lore.add(Constants.STAT_NUMBER_COLOR + ChatColor.BOLD + "Stats:");

            for(Stat stat: stats.keySet()) {

                double amt = stats.get(stat);
                // Values strictly between 0 and 1 get no line; zero and negative values still do.
                if (amt > 0 && amt < 1) continue;

                String addon = Constants.STAT_NUMBER_COLOR + "+";
                String reforgeMod = "";

                if(material != null) {
                    Map<Stat, Double> imbueStats = material.getStats();
                    if (imbueStats.containsKey(stat)) {
                        double reforgeAmt = imbueStats.get(stat);
                        // Double.toString through BigDecimal drops trailing zeros, so 5.0 prints
                        // as 5 and 2.50 as 2.5.
                        String amtString = new BigDecimal(Double.toString(reforgeAmt)).stripTrailingZeros().toPlainString();

                        reforgeMod = Constants.IMBUE_COLOR + " (" + Constants.STAT_NUMBER_COLOR + "+" + amtString + Constants.IMBUE_COLOR + stat.getAddon() + ")";
                        if (reforgeAmt < 0) {
                            // A negative imbue amount drops the "+" and is shown in red; amtString
                            // already carries the minus sign.
                            reforgeMod = Constants.IMBUE_COLOR + " (" + Utils.getColor("#ff7070") + amtString + Constants.IMBUE_COLOR + stat.getAddon() + ")";
                        }
                    }
                }

                if(amt < 0) {
                    addon = Utils.getColor("#ff7070");
                }

                String amtString = new BigDecimal(Double.toString(amt)).stripTrailingZeros().toPlainString();
                if (!reforgeMod.isEmpty()) {
                    // When an imbue touches this stat, the name takes the imbue color and the
                    // imbue's share follows in parentheses.
                    lore.add("  " + addon + amtString + (stat.getAddon()) + Constants.IMBUE_COLOR + " " + stat.getName() + reforgeMod);
                } else {
                    lore.add("  " + addon + amtString + (stat.getAddon()) + Constants.STAT_NAME_COLOR + " " + stat.getName());
                }

            }

            // With mHideAffix set, the affix values were left out above, so one placeholder line
            // stands in for them.
            if(affix != null && affix.getStats().size() > 0 && mHideAffix) {
                lore.add(Constants.STAT_NUMBER_COLOR + "  +" + Constants.STAT_NAME_COLOR + " Random Affix");
            }

            for(RPGModifier modifier : mModifiers) {
                Utils.addModifierLore(modifier, lore);
            }

            if (material != null) {
                ItemRarity tier = material.mTier;
                lore.add("");
                lore.add(Utils.getColor("#a5cef0") + "Imbued Using: " + tier.getSubColor() + "[" + tier.getColor() + material.mDisplayName + tier.getSubColor() + "]");

            }

        }
    }

    /**
     * Function to adjust the attributes of an item to the allowed GPAD.
     * @param gpad -> Allowed GPAD for Item.
     */
    protected void adjustToGPAD(double gpad) {

        // Budget = estimated DPS at the item's level times tier GPAD times gpad times 5, rounded;
        // it also becomes mAffixAmount, so affix scaling follows the same budget.
        int attributeAmt = (int) Math.round(Utils.getEstimatedDPS(itemLevelAsLevel()) * mTier.getGPAD() * gpad * 5);
        mAffixAmount = attributeAmt;
        int points = attributeAmt;
        for(Stat stat : getStats().keySet()) {

            if (points <= 0) break;

            if(stat.isAttribute()) {

                double amt = getStat(stat);

                // Only attribute values in (0, 1] are read as fractions of the budget and replaced
                // by whole points; larger values stay. Example: budget 100, fractions 0.7 then 0.5
                // give 70, then 50 capped to the remaining 30.
                if(amt > 0 && amt <= 1) {
                    int newAmt = (int) Math.round(attributeAmt * amt);

                    // Each converted stat gets at least one point while budget remains.
                    if (newAmt < 1) newAmt = 1;

                    if (points - newAmt < 0) newAmt = points;

                    points -= newAmt;

                    setStat(stat, newAmt);
                }

            }

        }

    }



    /**
     * Function that will scale the items stats by X to make them synced with the player.
     * @param level -> Level of player to sync with.
     */
    public void levelSync(int level) {

        // Full attribute budgets at the item's own level and at the target level, using the same
        // formula as adjustToGPAD with gpad 1.
        int totalAttributes = (int) Math.round(Utils.getEstimatedDPS(itemLevelAsLevel()) * mTier.getGPAD() * 5);
        int syncedTotalAttributes = (int) Math.round(Utils.getEstimatedDPS(level) * mTier.getGPAD() * 5);

        // Affix amount keeps its share of the budget. Example: 20 of 100 at item level with 60 at
        // the target level gives 12.
        mAffixAmount = (int) Math.round(((double)mAffixAmount/totalAttributes) * syncedTotalAttributes);

        double totalItemAttributes = 0;
        for(Stat stat : this.getStats().keySet()) {
            if(stat.isAttribute()) {
                double amt = this.getStat(stat);
                totalItemAttributes += amt;
            }
        }

        // The item's share of the full budget. Example: attributes totaling 50 against 100 give
        // 0.5; with a synced total of 60, attributeAmt is 30.
        double gpad = totalItemAttributes/totalAttributes;

        int attributeAmt = (int) Math.round(syncedTotalAttributes * gpad);

        int points = attributeAmt;
        for(Stat stat : this.getStats().keySet()) {

            if (points <= 0) break;

            if(stat.isAttribute()) {

                // Each attribute keeps its fraction of the item's attribute total. Example: 30 of
                // 50 is 0.6, so it gets round(30 × 0.6) = 18.
                double attributeDist = this.getStat(stat)/totalItemAttributes;

                int newAmt = (int) Math.round(attributeAmt * attributeDist);

                if (newAmt < 1) newAmt = 1;

                // Later stats can get less than their share once earlier ones have used the
                // points; the loop stops at zero.
                if (points - newAmt < 0) newAmt = points;

                points -= newAmt;

                setStat(stat, newAmt);
            }

        }

    }


    /**
     * Internal equip item function.
     * @param item -> Item to equip.
     * @param data -> PlayerData Object of player to equip to.
     * @return { boolean } camEquip status.
     */
    protected boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot, double attributePercent) {
        super.equipItem(item, data, slot);

        // Rescales only when the item's level is more than one above the synced level; levelSync
        // changes this instance's stats, not a copy.
        if (data.isLevelSynced()) {
            if(mLevel > data.getSyncedLevel() + 1) {
                levelSync(data.getSyncedLevel());
            }
        }
        updateTooltip(item, data.getPlayer());
        // Stats are computed after any level sync, so the player receives the rescaled values.
        Map<Stat, Double> calculatedStats = getCalculatedStats(item, attributePercent);
        for (Stat stat : calculatedStats.keySet()) {
            data.addStats(stat, calculatedStats.getOrDefault(stat, 0.0));
        }

        // An item equipped in the off hand adds stats but registers no enchantment.
        if (slot != RPGEquipSlot.OFF_HAND) {
            RPGEnchantment enchantment = Utils.getEnchantment(data.getPlayer(), item);
            if (enchantment != null) {
                data.registerEnchantment(enchantment);
            }
        }

        // Returns true whatever happened above.
        return true;
    }

    @Override
    public boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot) {
        // Full attribute share: attributePercent 1.
        return equipItem(item, data, slot, 1);
    }

    public Map<Stat, Double> getCalculatedStats(ItemStack item, double attributePercent) {
        Map<Stat, Double> stats = new HashMap<>();

        for (Stat stat : getStats().keySet()) {
            // Base values are scaled by attributePercent and rounded to whole numbers. Example: 15
            // × 0.5 = 7.5 rounds to 8.
            stats.put(stat, (double) Math.round(getStat(stat) * attributePercent));
        }

        RPGAffix affix = Utils.getAffix(item, mAffixGroup);
        if (affix != null) {
            Map<Stat, Double> affixStats = affix.getStats();
            for(Stat stat : affixStats.keySet()) {

                int amt;
                if(mAffixAmount != 0) {
                    // Each affix stat gets ratio times scale times attributePercent, rounded.
                    // Example: 0.3 × 20 × 1 = 6.
                    amt = (int) Math.round(affixStats.get(stat) * mAffixAmount * attributePercent);
                } else {
                    amt = (int) Math.round(affixStats.get(stat) * mLevel * attributePercent);
                }

                stats.put(stat, stats.getOrDefault(stat, 0.0) + amt);
            }
        }

        // Modifier and imbue stats below are added as they are, not scaled by attributePercent or
        // rounded.
        for (RPGModifier modifier : mModifiers) {
            Map<Stat, Double> modifierStats = modifier.getStats();
            for(Stat stat : modifier.getStats().keySet()) {
                stats.put(stat, stats.getOrDefault(stat, 0.0) + modifierStats.get(stat));
            }
        }

        RPGImbuementMaterial imbue = Utils.getImbuement(item);
        if (imbue != null) {
            for (Stat stat : imbue.getStats().keySet()) {
                stats.put(stat, stats.getOrDefault(stat, 0.0) + imbue.getStat(stat));
            }
        }

        return stats;
    }

    /**
     * Internal function to check if a player has the levels to equip the item.
     * @param data -> PlayerData Object of the player.
     * @return { String } the reason the player cannot use the item.
     */
    @Override
    public String canUse(PlayerData data) {
        // The level check runs before the superclass checks and returns its reason first.
        if (mLevel > data.getLevel()) {
            return "Too Low Level";
        }

        return super.canUse(data);
    }

}
