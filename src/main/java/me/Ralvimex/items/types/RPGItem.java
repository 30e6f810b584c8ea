/*
 * Holds a basic item definition read from a JSON object and builds Bukkit ItemStacks from it. The
 * constructor fills fields, with defaults for missing keys. getItemStack creates a new stack and
 * updateItemStack reshapes an existing one; both merge the extra NBT string, store the whole JSON
 * under ItemJsonNBTTag and then call updateTooltip, which sets flags, name, color and lore.
 * Subclasses override the tooltip, lore, equip and use hooks; the base equipItem refuses and
 * canUse sets no restriction.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class RPGItem {
    /**
     * Label that precedes the item level in tooltips.
     */
    public static final String ITEM_LEVEL_NAME = "Item Rating ";

    public final String mId;
    public final Material mMaterial;
    public final int mLevel;
    private final int mItemLevel;
    public List<String> mTags;
    public List<String> mLore;
    public String mDisplayName;
    public String mColorHex;
    public String mNbt;
    public int mValue;
    public int mCustomModelData = 0;
    /**
     * Subclasses overwrite this after calling the constructor.
     */
    public ItemType mType = ItemType.ITEM;

    public boolean mGlow;

    public final JsonObject mJson;

    public final ItemRarity mTier;

    public ItemStack mLinkedItem = null;

    public RPGItem(JsonObject json) {
        mJson = json;
        mTags = new ArrayList<>();
        mLore = new ArrayList<>();
        // "name" and "material" are required; Gson's get returns null for a missing key, so
        // getAsString then fails.
        mId = json.get("name").getAsString();

        if (json.has("displayName")) {
            mDisplayName = json.get("displayName").getAsString();
        } else {
            mDisplayName = mId;
        }
        // matchMaterial yields null for a name it does not recognize.
        mMaterial = Material.matchMaterial(json.get("material").getAsString());
        if (json.has("level")) {
            mLevel = json.get("level").getAsInt();
        } else {
            mLevel = 1;
        }

        if (json.has("tags")) {
            for (JsonElement element : json.get("tags").getAsJsonArray()) {
                mTags.add(element.getAsString());
            }
        }

        if (json.has("lore")) {
            for (JsonElement element : json.get("lore").getAsJsonArray()) {
                mLore.add(element.getAsString());
            }
        }

        if (json.has("color")) {
            mColorHex = json.get("color").getAsString();
        }

        if (json.has("glowing")) {
            mGlow = json.get("glowing").getAsBoolean();
        }

        if (json.has("value")) {
            mValue = json.get("value").getAsInt();
        } else {
            mValue = 1;
        }

        if (json.has("tier")) {
            mTier = ItemRarity.getTier(json.get("tier").getAsString());
        } else {
            mTier = ItemRarity.COMMON;
        }

        // Must follow the tier lookup: level 20 with a tier level modifier of 5 gives item level
        // 25.
        if (json.has("itemLevel")) {
            mItemLevel = json.get("itemLevel").getAsInt();
        } else {
            mItemLevel = mLevel + mTier.getLevelModifier();
        }

        if (json.has("nbt")) {
            mNbt = json.get("nbt").getAsString();
        }

        if (json.has("model")) {
            mCustomModelData = json.get("model").getAsInt();
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public int getItemLevel() {
        return mItemLevel;
    }

    public double itemLevelAsLevel() {
        return mItemLevel;
    }

    public ItemStack getItemStack() {
        ItemStack item = new ItemStack(mMaterial);
        NBTItem nbt = new NBTItem(item);
        // The NBT text is parsed into a compound and merged over the stack's tag.
        if (mNbt != null) {
            nbt.mergeCompound(new NBTContainer(mNbt));
        }
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        // NBTItem works on a copy, so the tagged stack is taken back before the tooltip is
        // applied.
        item = nbt.getItem();

        updateTooltip(item);

        return item;
    }

    public ItemStack updateItemStack(ItemStack item) {
        // Every enchantment is stripped, so glow comes back only through updateTooltip when mGlow
        // is set.
        item.setType(mMaterial);
        for (Enchantment enchantment : item.getEnchantments().keySet()) {
            item.removeEnchantment(enchantment);
        }

        NBTItem nbt = new NBTItem(item);
        if (mNbt != null) {
            nbt.mergeCompound(new NBTContainer(mNbt));
        }
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        item = nbt.getItem();

        updateTooltip(item);

        return item;
    }

    public void updateTooltip(ItemStack item) {
        updateTooltip(item, null);
    }

    public void updateTooltip(ItemStack item, Player player) {
        // Glow comes from a silk touch enchant that the HIDE_ENCHANTS flag keeps out of the
        // tooltip.
        if (mGlow) {
            item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }

        ItemMeta meta = item.getItemMeta();

        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
        meta.setUnbreakable(true);
        meta.setCustomModelData(mCustomModelData);
        meta.setDisplayName(mTier.getColor() + mDisplayName);
        // java.awt.Color.decode throws NumberFormatException on text it cannot parse; only leather
        // armor and potion meta take the color.
        if (mColorHex != null) {
            Color color = Color.decode(mColorHex);
            if (meta instanceof LeatherArmorMeta) {
                LeatherArmorMeta leatherArmorMeta = (LeatherArmorMeta) meta;
                leatherArmorMeta.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
            } else if (meta instanceof PotionMeta) {
                PotionMeta potionMeta = (PotionMeta) meta;
                potionMeta.setColor(org.bukkit.Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue()));
            }
        }

        List<String> lore = new ArrayList<>();

        addLore(lore);

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Item" + mTier.getColor() + "]");
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Each description line is split by Utils.getSplitLore with a limit of 25 and every piece is
     * colored gray.
     */
    protected void addLore(List<String> lore) {
        if (!mLore.isEmpty()) {
            for (String line : mLore) {
                for (String str : Utils.getSplitLore(line, 25)) {
                    lore.add(Utils.getColor("#9e9e9e") + str);
                }
            }
        }
    }

    /**
     * The base type cannot be equipped; a null canUse answer means no restriction message.
     */
    public boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot) {
        return false;
    }

    public void prepareUser(ItemStack item, PlayerData playerData, RPGEquipSlot slot) {}

    public String canUse(PlayerData playerData) {
        return null;
    }
}
