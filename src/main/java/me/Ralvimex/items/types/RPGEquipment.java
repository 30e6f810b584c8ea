/*
 * Defines equipment items whose health, defense, armor and resistance come from the JSON
 * definition or, when a key is missing, from formulas scaled by item level, armor type and slot.
 * The constructor reads the JSON and derives missing stats. It then builds RefinementData, raises
 * positive stats by the refinement level, fills default stat points and finally calls
 * adjustToGPAD. getItemStack and updateItemStack write the affix id into the stack's NBT and call
 * updateTooltip, which replaces the name and lore with the stat block. levelSync rescales the
 * stored stats to a synced level, and equipItem hands the object to PlayerData.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGEquipment extends RPGStatItem implements RPGRefineable, RPGImbuable {
    private static final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Health, armor and resistance are rescaled in place by levelSync, so after a sync they hold
     * the values for the synced level.
     */
    int mHealth;
    int mDefense;
    int mResistance;
    int mArmor;
    /**
     * Shield strength and its recovery stay zero unless the JSON gives them; the tooltip lists
     * them only when positive.
     */
    protected int mBlock;
    protected int mBlockRecharge;
    private final SlotType mSlotType;
    private final ArmorType mArmorType;
    /**
     * False unless the JSON sets "offhand".
     */
    public boolean mOffhandable;
    public RefinementData mRefinements;

    public RPGEquipment(ItemManager manager, JsonObject json) {
        super(manager, json);
        mType = ItemType.EQUIPMENT;

        if (json.has("offhand")) {
            mOffhandable = json.get("offhand").getAsBoolean();
        }

        if (json.has("block")) {
            mBlock = json.get("block").getAsInt();
        }
        if (json.has("blockRecharge")) {
            mBlockRecharge = json.get("blockRecharge").getAsInt();
        }

        // An unknown name under slotType or armorType makes valueOf throw
        // IllegalArgumentException; without the key the slot is worked out from the material.
        if (json.has("slotType")) {
            mSlotType = SlotType.valueOf(json.get("slotType").getAsString());
        } else {
            mSlotType = SlotType.fromMaterial(mMaterial);
        }

        if (json.has("armorType")) {
            mArmorType = ArmorType.valueOf(json.get("armorType").getAsString());
        } else {
            // Armor type defaults to MAIL, so its shares and default stats apply to any definition
            // without armorType.
            mArmorType = ArmorType.MAIL;
        }

        // Without a health value, health is the Utils.getDecimalHealth base at the item level
        // times the armor type's health share times the slot share; a PLATE chestplate takes 2.0 ×
        // 0.35 = 0.70 of the base, so a base of 100 gives 70.
        if (json.has("health")) {
            mHealth = json.get("health").getAsInt();
        } else {
            mHealth = (int) Math.round(Utils.getDecimalHealth(itemLevelAsLevel()) * mArmorType.getHealthPercentage() * mSlotType.getStatPercentage());
        }
        if (json.has("defense")) {
            mDefense = json.get("defense").getAsInt();
        } else {
            mDefense = 0;
        }
        if (json.has("armor")) {
            mArmor = json.get("armor").getAsInt();
        } else {
            // Armor and resistance both start from Utils.getDefensePoints for the type's damage
            // reduction at the item level, then take the type's armor or resistance share and the
            // slot share; a CLOTH helmet gets 0.8 × 0.20 = 0.16 of those points as armor and 1.0 ×
            // 0.20 = 0.20 as resistance.
            mArmor = (int) Math.round(Utils.getDefensePoints(mArmorType.getDamageReduction(), itemLevelAsLevel()) * mArmorType.getArmorPercentage() * mSlotType.getStatPercentage());
        }
        if (json.has("resistance")) {
            mResistance = json.get("resistance").getAsInt();
        } else {
            mResistance = (int) Math.round(Utils.getDefensePoints(mArmorType.getDamageReduction(), itemLevelAsLevel()) * mArmorType.getResPercentage() * mSlotType.getStatPercentage());
        }
        // RefinementData has to exist before the refinement steps below, because they read its
        // level.
        mRefinements = new RefinementData(json, this);

        // Only positive stats are refined, so zero or negative JSON values stay as given; defense,
        // armor and resistance all go through getRefinedDefense.
        if (mHealth > 0) {
            mHealth = getRefinedHealth(mHealth);
        }
        if (mDefense > 0) {
            mDefense = getRefinedDefense(mDefense);
        }
        if (mArmor > 0) {
            mArmor = getRefinedDefense(mArmor);
        }
        if (mResistance > 0) {
            mResistance = getRefinedDefense(mResistance);
        }

        // Without explicit stats or an affix group, fall back to the armor type's default stat spread
        if (getStats().isEmpty() && mAffixGroup == null && mArmorType != ArmorType.DEFAULT) {
            // Stats and weights are paired by index; in every constant both arrays have the same
            // length and the weights add up to 1.0.
            for (int i = 0; i < mArmorType.getDefaultDistribution().length; i++) {
                setStat(mArmorType.getDefaultStats()[i], mArmorType.getDefaultDistribution()[i]);
            }
        }

        // Called last, after refinement and default stats, with the slot's GPAD value.
        adjustToGPAD(mSlotType.getGPAD());
    }

    /**
     * Keeps the stat's share of getAccumulativeHealth at the item level and applies that share at
     * the item level raised by half the refinement level, rounding up; at refinement 4 the level
     * used is itemLevel + 2. At level 0 or below the stat comes back unchanged.
     */
    public int getRefinedHealth(int stat) {
        if (mRefinements.mLevel <= 0)
            return stat;

        double healthPercent = (double) stat / Utils.getAccumulativeHealth(getItemLevel());
        return (int) Math.ceil(Utils.getAccumulativeHealth(getItemLevel() + (((double) mRefinements.mLevel) * 0.5)) * healthPercent);
    }

    /**
     * Turns the points into a damage reduction at the item level, then back into points at the
     * item level plus half the refinement level; refinement 3 uses itemLevel + 1.5.
     */
    public int getRefinedDefense(int stat) {
        if (mRefinements.mLevel <= 0)
            return stat;

        return Utils.getDefensePoints(Utils.getDamageReduction(stat, getItemLevel()), getItemLevel() + (((double) mRefinements.mLevel) * 0.5));
    }

    /**
     * Gives a colored suffix such as " [+3]" for refinement level 3, or an empty string at level 0
     * or below, so the name stays plain.
     */
    public String getRefinePlus() {
        if (mRefinements.mLevel > 0) {
            return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
        }
        return "";
    }

    public double getHealth() {
        return mHealth;
    }

    public double getDefense() {
        return mDefense;
    }

    public double getArmor() {
        return mArmor;
    }

    public double getResistance() {
        return mResistance;
    }

    @Override
    public ItemStack getItemStack() {
        // The base stack already carries the JSON tag and a first tooltip; the affix id is then
        // stored under "modifier" unless it is empty.
        ItemStack item = super.getItemStack();
        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
        NBTItem nbt = new NBTItem(item);
        if (!modifier.mId.isEmpty()) {
            nbt.setString("modifier", modifier.mId);
        }
        // NBTItem works on a copy, so the stack is taken back from it and the tooltip is rebuilt
        // on that stack.
        item = nbt.getItem();
        updateTooltip(item);
        return item;
    }

    @Override
    public ItemStack updateItemStack(ItemStack item) {
        // This does not call the base version, so material, enchantments and the extra NBT
        // compound stay as they are; the modifier tag, the JSON tag and the tooltip are refreshed.
        NBTItem nbt = new NBTItem(item);

        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
        if (!modifier.mId.isEmpty()) {
            nbt.setString("modifier", modifier.mId);
        }

        nbt.setString("ItemJsonNBTTag", mJson.toString());
        item = nbt.getItem();
        updateTooltip(item);
        return item;
    }

    @Override
    public RefinementData getRefinementData() {
        return mRefinements;
    }

    @Override
    public void updateTooltip(ItemStack item, Player player) {
        // The base pass sets flags, unbreakable, model data, glow and dye color; its name and lore
        // are replaced below.
        super.updateTooltip(item, player);
        // Without a player the synced level equals the required level, so no level-down marker
        // shows; with a player it comes from PlayerData.getSyncedLevel.
        int syncedLevel = mLevel;
        if (player != null) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            syncedLevel = data.getSyncedLevel();
        }
        RPGAffix modifier = Utils.getAffix(item, mAffixGroup);

        List<String> lore = new ArrayList<>();

        // An enchanted item glows through a silk touch enchant that the base pass hid with
        // HIDE_ENCHANTS; the meta is read after this so that writing it back keeps the enchant.
        RPGEnchantment enchantment = Utils.getEnchantment(null, item);
        if (enchantment != null) {
            item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }

        ItemMeta meta = item.getItemMeta();

        String name;
        // With mHideAffix set, the affix prefix and suffix are left out of the name.
        if (!mHideAffix) {
            name = mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus();
        } else {
            name = mTier.getColor() + mDisplayName + getRefinePlus();
        }

        // Example: required level 40 with a synced level of 30 appends " [↓ Lv. 30]".
        if (syncedLevel < mLevel) {
            name += mTier.getColor() + " [" + mTier.getSubColor() + "↓ Lv. " + syncedLevel + mTier.getColor() + "]";
        }

        meta.setDisplayName(name);

        lore.add(ChatColor.DARK_GRAY + ITEM_LEVEL_NAME + getItemLevel());

        // Each defensive line shows whenever the stat is nonzero, negative values included.
        if (mHealth != 0)
            lore.add(Utils.getColor("#eb1313") + mHealth + Utils.getColor("#ff4545") + " Health");
        if (mDefense != 0)
            lore.add(Utils.getColor("#00d91b") + mDefense + Utils.getColor("#61ff5c") + " Defense");
        if (mArmor != 0)
            lore.add(Utils.getColor("#009dff") + mArmor + Utils.getColor("#4dbaff") + " Armor");
        if (mResistance != 0)
            lore.add(Utils.getColor("#ae00ed") + mResistance + Utils.getColor("#d359ff") + " Resistance");

        // Recovery is listed only under a positive shield strength, after a blank separator line.
        if (mBlock > 0) {
            lore.add("");
            lore.add(Utils.getColor("#ffea00") + mBlock + Utils.getColor("#ebda7c") + " Shield Strength");
            if (mBlockRecharge > 0)
                lore.add(Utils.getColor("#ffffff") + mBlockRecharge + Utils.getColor("#bababa") + " Shield Recovery");
        }

        // The percent is truncated, so a getXPPercent of 0.456 shows 45%.
        if (getRefinementData().mXP > 0 || getRefinementData().mLevel > 0) {
            lore.add(" " + Utils.getColor("#85d4ff") + (int)(getRefinementData().getXPPercent() * 100) + "%" + Utils.getColor("#52a4d1") + " Refinement");
        }

        addStatInfo(lore, Utils.getImbuement(item), modifier);

        if (enchantment != null) {
            Utils.addEnchantLore(enchantment, lore);
        }

        lore.add("");
        addLore(lore);

        // A non-null canUse answer becomes a red warning line; null adds nothing.
        if (player != null) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            String canUse = canUse(data);
            if (canUse != null) {
                lore.add(ChatColor.RED.toString() + ChatColor.BOLD + "! " + ChatColor.RED + canUse);
            }
        }

        // The last two lines give the required level and the tier, armor and slot names, such as
        // "... Plate Chestplate".
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level " + mLevel + mTier.getColor() + "]");
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " " + mArmorType.getArmorName() + " " + mSlotType.getSlotName() + mTier.getColor() + "]");
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    @Override
    public void levelSync(int level) {
        super.levelSync(level);
        // Health keeps its ratio to the decimal health base: 70 health on a base of 100 at the
        // item level becomes 35 where the base at the new level is 50.
        mHealth = (int) Math.round(Utils.getDecimalHealth(level) * (mHealth / Utils.getDecimalHealth(itemLevelAsLevel())));
        // Armor and resistance go through their damage reduction at the item level and back into
        // points at the given level.
        mArmor = Utils.getDefensePoints(Utils.getDamageReduction(mArmor, getItemLevel()), level);
        mResistance = Utils.getDefensePoints(Utils.getDamageReduction(mResistance, getItemLevel()), level);
        if (mBlock > 0) {
            // Shield strength is a share of three times the base health; a block of 60 on a base
            // of 100 is 60/300 = 0.2, so a new base of 50 gives 150 × 0.2 = 30, and a recharge of
            // 15 (ratio 0.25) becomes round(7.5) = 8.
            double shieldPercentage = ((double) mBlock) / (Utils.getDecimalHealth(itemLevelAsLevel()) + Utils.getDecimalHealth(itemLevelAsLevel()) * 2);
            // The recovery ratio is taken before mBlock is overwritten, and the mBlock > 0 check
            // keeps this division from dividing by zero.
            double recoveryPercentage = ((double) mBlockRecharge) / mBlock;
            mBlock = (int) Math.round((Utils.getDecimalHealth(level) + Utils.getDecimalHealth(level) * 2) * shieldPercentage);
            mBlockRecharge = (int) Math.round(mBlock * recoveryPercentage);
        }
    }

    @Override
    public boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot) {
        // The base result is ignored; the item is registered in the given slot and equipping
        // always reports success.
        super.equipItem(item, data, slot);
        data.equipRPGEquipment(this, slot);
        return true;
    }

    @Override
    public String canUse(PlayerData data) {
        return null;
    }


    /**
     * The stat shares of HELMET, CHESTPLATE, LEGGINGS and BOOTS add up to 1.0 and their GPAD
     * values to 0.5, so a full four-piece set receives the whole base once.
     */
    private enum SlotType {
        HELMET("Helmet", 0.20, 0.11),
        CHESTPLATE("Chestplate", 0.35, 0.155),
        LEGGINGS("Leggings", 0.25, 0.125),
        BOOTS("Boots", 0.20, 0.11),
        SHIELD("Shield", 0.20, 0.10),
        ARMOR("Armor", 0.25, 0.125);

        private final String mName;
        private final double mStatPercentage;
        private final double mGPAD;

        /**
         * Shields are matched first; other materials map through Material.getEquipmentSlot, and
         * anything not worn on head, chest, legs or feet, such as a hand item, becomes ARMOR.
         */
        public static SlotType fromMaterial(Material material) {
            if (material == Material.SHIELD) {
                return SHIELD;
            }
            SlotType type;
            switch (material.getEquipmentSlot()) {
                case HEAD:
                    type = HELMET;
                    break;
                case CHEST:
                    type = CHESTPLATE;
                    break;
                case LEGS:
                    type = LEGGINGS;
                    break;
                case FEET:
                    type = BOOTS;
                    break;
                default:
                    type = ARMOR;
                    break;
            }
            return type;
        }

        SlotType(String name, double statPercentage, double gpad) {
            mName = name;
            mStatPercentage = statPercentage;
            mGPAD = gpad;
        }

        public String getSlotName() {
            return mName;
        }

        public double getStatPercentage() {
            return mStatPercentage;
        }

        public double getGPAD() {
            return mGPAD;
        }
    }


    /**
     * Each constant gives, in order, display name, health, armor and resistance shares, slot
     * weights, a damage reduction passed to Utils.getDefensePoints, default stats with their
     * weights, and the class ids returned by getClassIds.
     */
    public enum ArmorType {
        PLATE("Plate", 2.0, 1.0, 0.8, new int[]{20, 40, 30, 20}, 0.25, new Stat[]{Stat.ENDURANCE_POINTS, Stat.STRENGTH_POINTS, Stat.VITALITY_POINTS}, new double[]{0.30, 0.20, 0.50}, new String[]{"Warrior"}),
        MAIL("Mail", 2.0, 0.9, 0.9, new int[]{10, 30, 20, 10}, 0.25, new Stat[]{Stat.STRENGTH_POINTS, Stat.INTELLIGENCE_POINTS, Stat.VITALITY_POINTS}, new double[]{0.30, 0.30, 0.40}, new String[]{"Warrior", "Rogue", "Ranger", "Cleric"}),
        LEATHER("Leather", 0.5, 1.0, 0.8, new int[]{5, 20, 10, 5}, 0.10, new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.50, 0.50}, new String[]{"Warrior", "Rogue", "Ranger"}),
        CLOTH("Cloth", 0.5, 0.8, 1.0, new int[]{5, 20, 10, 5}, 0.10, new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.SPIRIT_POINTS, Stat.WISDOM_POINTS}, new double[]{0.40, 0.40, 0.20}, new String[]{"Caster", "Cleric"}),

        DEFENSIVE("Defensive", 2.0, 1.0, 0.8, new int[]{5, 20, 10, 5}, 0.25, new Stat[]{Stat.ENDURANCE_POINTS}, new double[]{1.0}, new String[]{"Warrior"}),
        BRUISER("Bruiser", 2.0, 1.0, 0.8, new int[]{5, 20, 10, 5}, 0.25, new Stat[]{Stat.STRENGTH_POINTS, Stat.ENDURANCE_POINTS}, new double[]{0.50, 0.50}, new String[]{"Warrior", "Ranger", "Rogue"}),
        WARDED("Warded", 2.0, 0.8, 1.0, new int[]{5, 20, 10, 5}, 0.25, new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.SPIRIT_POINTS}, new double[]{0.50, 0.50}, new String[]{"Caster", "Cleric"}),
        AGILE("Agile", 0.5, 1.0, 0.8, new int[]{5, 20, 10, 5}, 0.10, new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.50, 0.50}, new String[]{"Warrior", "Ranger", "Rogue"}),
        ADEPT("Adept", 0.5, 0.8, 1.0, new int[]{5, 20, 10, 5}, 0.10, new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.WISDOM_POINTS}, new double[]{0.50, 0.50}, new String[]{"Caster", "Cleric"}),
        RESTORATIVE("Restorative", 0.5, 0.7, 1.0, new int[]{5, 20, 10, 5}, 0.10, new Stat[]{Stat.SPIRIT_POINTS}, new double[]{1.0}, new String[]{"Cleric"}),

        /**
         * DEFAULT is skipped when the constructor fills default stat points.
         */
        DEFAULT("Default", 1.0, 0.9, 0.9, new int[]{10, 30, 20, 10}, 0.10, new Stat[]{Stat.STRENGTH_POINTS, Stat.INTELLIGENCE_POINTS, Stat.VITALITY_POINTS}, new double[]{0.40, 0.40, 0.20}, new String[]{"Warrior", "Rogue", "Ranger", "Cleric", "Caster"});

        private final String mName;
        private final double mHealthPercentage;
        private final double mArmorPercentage;
        private final double mResPercentage;
        private final int[] mSlotWeights;
        private final double mDamageReduction;
        private final Stat[] mDefaultStats;
        private final double[] mDefaultDistribution;
        private final String[] mClasses;

        ArmorType(String name, double healthPercentage, double armorPercentage, double resPercentage, int[] slotWeights, double damageReduction, Stat[] defaultStats, double[] defaultDistribution, String[] classes) {
            mName = name;
            mHealthPercentage = healthPercentage;
            mArmorPercentage = armorPercentage;
            mResPercentage = resPercentage;
            mSlotWeights = slotWeights;
            mDamageReduction = damageReduction;
            mDefaultStats = defaultStats;
            mDefaultDistribution = defaultDistribution;
            mClasses = classes;
        }

        public String getArmorName() {
            return mName;
        }

        public double getHealthPercentage() {
            return mHealthPercentage;
        }

        public double getArmorPercentage() {
            return mArmorPercentage;
        }

        public double getResPercentage() {
            return mResPercentage;
        }


        public double getDamageReduction() {
            return mDamageReduction;
        }

        public Stat[] getDefaultStats() {
            return mDefaultStats;
        }

        public double[] getDefaultDistribution() {
            return mDefaultDistribution;
        }

        public String[] getClassIds() {
            return mClasses;
        }
    }
}
