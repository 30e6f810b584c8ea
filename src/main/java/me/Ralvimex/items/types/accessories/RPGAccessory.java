/*
 * Models an equippable accessory item built from JSON: the constructor reads the main stats,
 * builds refinement data, then turns fractional attribute stats into whole points taken from a
 * power budget. Stacks are built or refreshed through the superclass, tagged in NBT with the
 * rolled affix id, and given a tooltip listing stats, refinement progress, requirements and the
 * accessory kind. Equipping in the accessory slot adds every main stat to the player's data.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGAccessory extends RPGStatItem implements RPGRefineable, RPGImbuable {
    /**
     * Formats to at most two decimals with no trailing zeros, so 2.50 prints as 2.5 and 3.0 as 3.
     */
    final static DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Read from the JSON mainStats object; adjustToGPAD overwrites attribute entries in (0,1] in
     * place with whole point counts.
     */
    Map<Stat, Double> mMainStats;
    public RefinementData mRefinements;

    private final String mAccessoryType;

    public RPGAccessory(ItemManager m, JsonObject json, String aT){
        super(m, json);
        mMainStats = constructStats(json.get("mainStats").getAsJsonObject());
        // Must be built before adjustToGPAD runs, because the budget there reads the refinement
        // level.
        mRefinements = new RefinementData(json, this);
        mAccessoryType = aT;
        // The 0.05 multiplier times the factor of 5 inside adjustToGPAD gives a budget of a
        // quarter of estimated DPS times the tier's value.
        adjustToGPAD(0.05);
    }

    /**
     * Scales a stat by 10% per refinement level. Positive stats with a level above zero also get a
     * flat bonus: 1 for stats of at least 1, or half the stat per level below that. Example: stat
     * 10 at level 3 gives 1 + 13 = 14; stat 0.5 at level 2 gives 0.5 + 0.6 = 1.1. Negative stats
     * get only the scaling.
     */
    public double getRefinedStat(double stat) {
        double addon = 1.0d;
        if(stat < addon){
            addon = stat / 2.0d * mRefinements.mLevel;
        }

        return (((stat) > 0 && mRefinements.mLevel > 0) ? addon : 0) + ((stat)*(1.0d + (0.1d * mRefinements.mLevel)));
    }

    /**
     * Returns a name suffix such as [+3] only once the refinement level is above zero.
     */
    public String getRefinePlus(){
        if(mRefinements.mLevel > 0){
            return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
        }
        return "";
    }

    public Map<Stat, Double> getMainStats() {
        return mMainStats;
    }

    public RefinementData getRefinementData() {
        return mRefinements;
    }

    /**
     * Builds the base stack and writes the affix id to the modifier NBT tag only when the affix
     * has one. The tooltip is then applied to the stack that NBTItem returns.
     */
    public ItemStack getItemStack(){
        ItemStack item = super.getItemStack();
        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);

        NBTItem n = new NBTItem(item);
        if(!modifier.mId.isEmpty()) n.setString("modifier", modifier.mId);
        ItemStack i = n.getItem();

        updateTooltip(i);

        return i;
    }

    /**
     * Works like getItemStack but starts from an existing stack and also rewrites the stored JSON
     * tag, so the stack carries this item's current JSON.
     */
    public ItemStack updateItemStack(ItemStack existing){
        ItemStack item = super.updateItemStack(existing);
        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);

        NBTItem n = new NBTItem(item);
        n.setString("ItemJsonNBTTag", mJson.toString());
        if(!modifier.mId.isEmpty()) n.setString("modifier", modifier.mId);
        ItemStack i = n.getItem();

        updateTooltip(i);

        return i;
    }

    @Override
    public void updateTooltip(ItemStack item, Player player){
        super.updateTooltip(item, player);

        // Defaults to the required level when no player is given. With a player, their synced
        // level decides whether the downscale marker appears.
        int syncedLevel = mLevel;
        if(player != null){
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            syncedLevel = data.getSyncedLevel();
        }

        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
        List<String> lore = new ArrayList<>();
        RPGEnchantment e = Utils.getEnchantment(null, item);
        if(e != null){
            item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }

        ItemMeta m = item.getItemMeta();
        String itemId = mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus();
        // Example: with required level 30 and synced level 20, the name gets [↓ Lv. 20] appended.
        if(syncedLevel < mLevel) itemId += mTier.getColor() + " [" + mTier.getSubColor() + "↓ Lv. " + syncedLevel + mTier.getColor() + "]";
        m.setDisplayName(itemId);

        lore.add(ChatColor.DARK_GRAY + "Item Rating " + getItemLevel());
        for(Stat s : mMainStats.keySet()){
            double amt = mMainStats.get(s);
            String amtString;
            // The sign is written by hand: positive values get a plus and negatives a single
            // minus, so -3.0 shows as -3.
            if(amt >= 0) amtString = "+" + df.format(amt);
            else amtString = "-" + df.format(-amt);
            lore.add(Utils.getColor("#ade2f7") + amtString + s.getAddon() + " " + Utils.getColor("#6db7d6") + s.getName());
        }

        // Shown once any refinement XP or level exists; the cast truncates the percent, so 0.457
        // shows as 45%.
        if(getRefinementData().mXP > 0 || getRefinementData().mLevel > 0) lore.add(" " + Utils.getColor("#85d4ff") + (int)(getRefinementData().getXPPercent() * 100) + "%" + Utils.getColor("#52a4d1") + " Refinement");

        addStatInfo(lore, Utils.getImbuement(item), modifier);

        if(e != null){
            Utils.addEnchantLore(e, lore);
        }

        lore.add("");
        addLore(lore);

        if(player != null){
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            String canUse = canUse(data);
            // A null result means the player can use the item; otherwise the reason is added in
            // red.
            if(canUse != null){
                lore.add("" + ChatColor.RED + ChatColor.BOLD + "! " + ChatColor.RED + canUse);
            }
        }

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level " + mLevel + mTier.getColor() + "]");
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " " + mAccessoryType + mTier.getColor() + "]");

        m.setLore(lore);
        item.setItemMeta(m);
    }

    @Override
    protected void adjustToGPAD(double multiplier) {
        // Uses the itemLevel-derived level when the JSON has itemLevel, otherwise the required
        // level.
        int attributeAmt = (int)Math.round(Utils.getEstimatedDPS(mRefinements.mLevel + (mJson.has("itemLevel") ? itemLevelAsLevel() : mLevel)) * mTier.getGPAD() * multiplier * 5.0d);
        mAffixAmount = attributeAmt;

        int points = attributeAmt;
        for(Stat s : mMainStats.keySet()){
            if(points <= 0) break;
            if(s.isAttribute()){
                double amt = mMainStats.get(s);
                if(amt > 0 && amt <= 1){
                    int newAmt = (int)Math.round(attributeAmt * amt);
                    if(newAmt < 1) newAmt = 1;
                    // Caps the award at the remaining budget so the total never exceeds it.
                    if(points - newAmt < 0) newAmt = points;
                    points -= newAmt;

                    mMainStats.put(s, (double)newAmt);
                }
            }
        }
    }

    @Override
    public boolean equipItem(ItemStack item, PlayerData p, RPGEquipSlot slot) {
        // Any other slot is refused without calling the superclass.
        if(slot == RPGEquipSlot.ACCESSORY){ // Handle Custom MainStat Attributes
            super.equipItem(item, p, slot);
            for(Stat s : getMainStats().keySet()){
                p.addStats(s, getMainStats().get(s));
            }
            return true;
        }
        return false;
    }
}
