/*
 * Represents a configured non-player character and manages its live presence in the world. Setup
 * code fills the public fields, then spawn() creates the base entity and three invisible marker
 * armor stands above it: a name line, a sub-name line and a small stand for quest markers. spawn()
 * also starts a once-per-tick task that spins and bobs the quest stand. The entity carries
 * metadata pointing back to this object, and remove() tears down everything spawn() created.
 * Quest-marker heads are sent to one player at a time as equipment packets, and canSee() gates
 * visibility on optional prerequisites.
 */
package me.Ralvimex.mobs.npcs;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.trades.Trade;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.packets.WrapperPlayServerEntityEquipment;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGNPC {
    public final String mName;
    public final String mSubName;
    public final EntityType mEntityType;

    public final String mSQName;

    public NPCType mNPCType;
    /**
     * Defaults to NONE and is only applied when the spawned entity turns out to be a Villager.
     */
    public Villager.Profession mProfession = Villager.Profession.NONE;
    public Trade mTrade;
    public String mMessage;
    public Location mLoc;
    public String mSkinData;
    public String mSkinSignature;
    public RPGMob mMob;

    public LivingEntity mEntity;
    public ArmorStand mNameStand;
    public ArmorStand mSubNameStand;
    public ArmorStand mQuestStand;
    /**
     * Stays null until the first spawn(), so spawn() uses it to tell whether an earlier spawn must
     * be torn down first.
     */
    public BukkitRunnable mRunnable = null;
    public QuestPrerequisites mVisibilityPrereqs = null;
    public boolean mSpawned = false;

    public RPGNPC(String name, String subName, String SQName, EntityType entityType) {
        mName = name;
        mSubName = subName;
        mSQName = SQName;
        mEntityType = entityType;
    }

    /**
     * Only the entity being non-null is checked, so this assumes spawn() has completed and the
     * three stands and the task all exist.
     */
    public void remove() {
        if (mEntity != null) {
            mEntity.remove();
            mNameStand.remove();
            mSubNameStand.remove();
            mQuestStand.remove();
            mRunnable.cancel();
            mEntity.removeMetadata("NPCMetakey", Core.getInstance());
        }
        mSpawned = false;
    }

    /**
     * Respawning is allowed: a previous spawn is removed first, so the old entity and stands are
     * not left behind. mLoc must be set before this is called.
     */
    public void spawn(Core plugin) {
        if (mRunnable != null) {
            remove();
            mRunnable = null;
        }

        // With an RPGMob attached, that mob decides what is spawned; otherwise a plain villager is
        // used.
        if (mMob != null) {
            mEntity = mMob.spawnNPC(mLoc);
        } else {
            mEntity = (LivingEntity) mLoc.getWorld().spawnEntity(mLoc, EntityType.VILLAGER);
        }

        // Villagers get a fixed type and the configured profession
        if (mEntity instanceof Villager villager) {
            villager.setVillagerType(Villager.Type.PLAINS);
            villager.setProfession(mProfession);
        }
        // The NPC is held in place: it never despawns at range, has zero movement speed, and
        // cannot be pushed or damaged.
        mEntity.setRemoveWhenFarAway(false);
        mEntity.setCollidable(false);
        mEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0);
        mEntity.setInvulnerable(true);
        mEntity.addScoreboardTag("RemoveOnEnableTag");

        // Stands are placed relative to the entity's height: the name at +0.25, the quest marker
        // at +0.125 and the sub-name at +0. With a height of 1.95, they sit at 2.2, 2.075 and
        // 1.95.
        mNameStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight() + 0.25, 0),
                ArmorStand.class, stand -> {
                    stand.setCustomName(ChatColor.translateAlternateColorCodes('&', mName));
                    stand.setCustomNameVisible(true);
                    stand.setMarker(true);
                    stand.setInvulnerable(true);
                    stand.setVisible(false);
                    stand.setGravity(false);
                    stand.setRemoveWhenFarAway(true);
                    stand.addScoreboardTag("RemoveOnEnableTag");
                });

        mSubNameStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight(), 0),
                ArmorStand.class, stand -> {
                    stand.setCustomName(ChatColor.translateAlternateColorCodes('&', mSubName));
                    stand.setCustomNameVisible(true);
                    stand.setMarker(true);
                    stand.setInvulnerable(true);
                    stand.setVisible(false);
                    stand.setGravity(false);
                    stand.setRemoveWhenFarAway(true);
                    stand.addScoreboardTag("RemoveOnEnableTag");
                });

        mQuestStand = mLoc.getWorld().spawn(mLoc.clone().add(0, mEntity.getHeight() + 0.125, 0),
                ArmorStand.class, stand -> {
                    stand.setSilent(true);
                    stand.setMarker(true);
                    stand.setInvulnerable(true);
                    stand.setVisible(false);
                    stand.setGravity(false);
                    stand.setSmall(true);
                    stand.setRemoveWhenFarAway(true);
                    stand.addScoreboardTag("RemoveOnEnableTag");
                });

        // Runs every tick. The yaw grows by 5 degrees per tick, so it completes a turn every 72
        // ticks. The height changes by sin(y)*0.0125 per tick as y grows by 0.0725, so the offsets
        // roughly cancel over each cycle of about 87 ticks (2π/0.0725), and the marker bobs
        // instead of drifting.
        mRunnable = new BukkitRunnable() {
            int rotation = 0;
            double y = 0.5;

            @Override
            public void run() {
                rotation += 5;
                Location loc = mQuestStand.getLocation();
                // Handles the entity vanishing without remove() being called, by stopping the task
                // and removing the stands.
                if (!mEntity.isValid()) {
                    plugin.getLogger().warning("NPC " + mName + " is missing but still registered as an active NPC. Unloading...");
                    cancel();
                    remove();
                }
                loc.setYaw(rotation);
                loc.add(0, FastMath.sin(y) * 0.0125, 0);
                mQuestStand.teleport(loc);
                y += 0.0725;
            }
        };
        mRunnable.runTaskTimer(plugin, 0, 1);

        // Stores this RPGNPC on the entity under the same key that remove() clears, so the NPC can
        // be read back from the entity.
        mEntity.setMetadata("NPCMetakey", new FixedMetadataValue(plugin, this));
        mSpawned = true;
    }

    /**
     * Only a packet is sent, so the head appears on the quest stand for this player alone, while
     * the stand's real equipment stays empty. A null marker sends AIR, which clears the marker.
     * This needs a prior spawn() so that mQuestStand exists. Send failures are printed and not
     * rethrown.
     */
    public void updateQuestMarker(Player player, QuestMarker marker) {
        ItemStack item = new ItemStack(Material.AIR);
        if (marker != null) {
            item = marker.getHead();
        }
        WrapperPlayServerEntityEquipment equipment = new WrapperPlayServerEntityEquipment();
        equipment.setEntityID(mQuestStand.getEntityId());
        equipment.setPairs(Collections.singletonList(new Pair<>(EnumWrappers.ItemSlot.HEAD, item)));
        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, equipment.getHandle());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without prerequisites, every player can see the NPC.
     */
    public boolean canSee(Player player) {
        return mVisibilityPrereqs == null || mVisibilityPrereqs.prerequisiteMet(player, mEntity);
    }

    /**
     * Produces an unspawned copy of the configuration. The location is cloned, so moving the copy
     * leaves the original alone. Trade and mob references are shared. Skin data, visibility
     * prerequisites and any live entity or task are not carried over.
     */
    @Override
    public RPGNPC clone() {
        RPGNPC clone = new RPGNPC(mName, mSubName, mSQName, mEntityType);
        clone.mNPCType = mNPCType;
        clone.mProfession = mProfession;
        clone.mTrade = mTrade;
        clone.mMessage = mMessage;
        clone.mLoc = mLoc.clone();
        clone.mMob = mMob;
        return clone;
    }
}
