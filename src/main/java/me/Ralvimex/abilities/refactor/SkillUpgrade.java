/*
 * Describes one upgrade of a skill. It holds a fixed id, name, description and tier, an optional
 * per-player gate, and an active flag that callers toggle. canUse consults the gate, and getIcon
 * renders the upgrade as a paper item with a tier title and coloured lore.
 */
package me.Ralvimex.abilities.refactor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class SkillUpgrade
{
	private final String mId;
	private final String mDescription;
	private final String mName;
	private final int mTier;
	private final Predicate<Player> mUpgradePredicate;
	/**
	 * The only mutable field; it starts false and changes only through setActive.
	 */
	private boolean mActive;
	
	public SkillUpgrade(String id, String name, String description, int tier)
	{
		this(id, name, description, tier, null);
	}
	
	public SkillUpgrade(String id, String name, String description, int tier, Predicate<Player> upgradePredicate)
	{
		mId = id;
		mName = name;
		mDescription = description;
		mActive = false;
		mTier = tier;
		mUpgradePredicate = upgradePredicate;
	}
	
	public String getId()
	{
		return mId;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setActive(boolean active)
	{
		mActive = active;
	}
	
	public boolean isActive()
	{
		return mActive;
	}
	
	public int getTier()
	{
		return mTier;
	}
	
	public boolean canUse(Player player)
	{
		// A null predicate means every player passes; otherwise the predicate alone decides.
		return mUpgradePredicate == null || mUpgradePredicate.test(player);
	}
	
	public ItemStack getIcon(String skillName)
	{
		List<String> lore = new ArrayList<>();
		ItemStack item = new ItemStack(Material.PAPER);
		item.editMeta(m ->
		{
			m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			// The tier is shown through Utils.toRoman, so tier 3 gives a title of "Tier III: "
			// followed by the upgrade name.
			m.setDisplayName(ChatColor.of("#47ff57") + "Tier " + Utils.toRoman(mTier) + ": " + mName);
			// The description is split by Utils.getSplitLore with an argument of 25, and each
			// resulting line gets the same colour prefix before being stored as lore.
			for(String str : Utils.getSplitLore(mDescription, 25))
				lore.add(Utils.getColor("#94ff9d") + str);
			m.setLore(lore);
		});
		return item;
	}
	
}
