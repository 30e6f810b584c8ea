/*
 * Describes one optional upgrade of a skill: its identity, tier, an active flag and an optional
 * player condition. canUse consults the condition, and getIcon renders the upgrade as a paper item
 * for menus.
 */
package me.Ralvimex.abilities.core.refactor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class SkillUpgrade {
    private final String mId, mDescription, mName;
    private final int mTier;
    /**
     * Null means no condition, and canUse then accepts every player.
     */
    private final Predicate<Player> mUpgradePredicate;
    /**
     * Starts false; only setActive changes it.
     */
    private boolean mActive;

    public SkillUpgrade(String id, String name, String description, int tier) {
        this(id, name, description, tier, null);
    }

    public SkillUpgrade(String id, String name, String description, int tier, Predicate<Player> upgradePredicate) {
        mId = id;
        mName = name;
        mDescription = description;
        mActive = false;
        mTier = tier;
        mUpgradePredicate = upgradePredicate;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    public int getTier() {
        return mTier;
    }

    public boolean canUse(Player player) {
        return mUpgradePredicate == null || mUpgradePredicate.test(player);
    }

    public ItemStack getIcon(String skillName) {
        List<String> lore = new ArrayList<>();
        ItemStack item = new ItemStack(Material.PAPER);
        // The lore list is filled inside the meta edit and attached at its end: the tier line in
        // Roman numerals first, then the description wrapped by Utils.getSplitLore at width 25,
        // each line in light green.
        item.editMeta(meta -> {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(ChatColor.of("#47ff57") + skillName + ": " + mName);
            lore.add(ChatColor.GRAY + " Tier " + Utils.toRoman(mTier));
            for (String line : Utils.getSplitLore(mDescription, 25)) {
                lore.add(Utils.getColor("#94ff9d") + line);
            }
            meta.setLore(lore);
        });
        return item;
    }
}
