/*
 * Describes how a cutscene actor looks: its id, display name, entity type, skin and equipment. It
 * is built either from a JSON entry whose "mob" key borrows type, skins and gear from a registered
 * mob, or from a live player, copying their stored skin, worn armor and held or back items. The
 * getters then hand these values out unchanged.
 */
package me.Ralvimex.cutscenes.actors;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.rpg.SkinData;
import me.Ralvimex.mobs.rpg.skins.SkinPack;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CutsceneActor {
    private final String mId;
    private final String mDisplayName;
    /**
     * These defaults stay when the JSON names no known mob: a player-type actor with no skin pack,
     * four empty armor slots and empty hands.
     */
    private EntityType mEntityType = EntityType.PLAYER;
    private SkinPack mSkinPack = null;
    /**
     * Slot order is boots, leggings, chestplate, helmet, matching Bukkit's armor contents order
     * used by the player constructor.
     */
    private ItemStack[] mArmor = new ItemStack[4];
    private ItemStack mMainHand = null;
    private ItemStack mOffHand = null;

    /**
     * Create a new CutsceneActor
     * @param serialized The serialized actor json
     */
    public CutsceneActor(Core plugin, JsonObject serialized) {
        mId = serialized.get("id").getAsString();
        mDisplayName = serialized.get("name").getAsString();
        RPGMob mob = plugin.mMobManager.getMob(serialized.get("mob").getAsString());
        if (mob != null) {
            mEntityType = mob.mType;
            mSkinPack = mob.mSkinPack;
            mArmor = new ItemStack[] {mob.mBoots, mob.mLeggings, mob.mChestplate, mob.mHelmet};
            mMainHand = mob.mMainHand;
            mOffHand = mob.mOffHand;
        }
    }

    public CutsceneActor(Player player) {
        mId = "player";
        mDisplayName = player.getName();

        PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
        mSkinPack = new SkinPack("pack");
        mSkinPack.mSkins.add(new SkinData(data.mSkinData, data.mSkinSignature));

        mArmor = player.getEquipment().getArmorContents();
        ItemStack mainhand = data.getEquipment().getMainhand();
        // The equipped main-hand item wins unless it is null or air; otherwise the back weapon is
        // used, and if that is null too the main hand stays null.
        if (mainhand != null && mainhand.getType() != Material.AIR) mMainHand = mainhand;
        else if (data.getMainBackItem().getBackWeapon() != null) mMainHand = data.getMainBackItem().getBackWeapon();

        ItemStack offHand = data.getEquipment().getOffhand();
        if (offHand != null) {
            // Custom model data is negated, so 7 becomes -7; items without custom model data keep
            // their meta as it is.
            offHand.editMeta(meta -> {
                if (meta.hasCustomModelData()) meta.setCustomModelData(-meta.getCustomModelData());
            });
            mOffHand = offHand;
        }
    }

    /**
     * @return Unique ID for the actor
     */
    public String getId() {
        return mId;
    }

    /**
     * @return This actor's entity type
     */
    public EntityType getEntityType() {
        return mEntityType;
    }

    /**
     * @return This actor's display name, not unique
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return This actor's skin pack
     */
    public SkinPack getSkinPack() {
        return mSkinPack;
    }

    /**
     * @return This actor's armor equipment
     */
    public ItemStack[] getArmor() {
        return mArmor;
    }

    /**
     * @return This actor's mainhand equipment
     */
    public ItemStack getMainHand() {
        return mMainHand;
    }

    /**
     * @return This actor's offhand equipment
     */
    public ItemStack getOffHand() {
        return mOffHand;
    }
}
