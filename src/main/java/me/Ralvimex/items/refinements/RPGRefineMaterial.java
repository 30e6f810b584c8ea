/*
 * Wraps an RPGItem that is consumed to give refinement XP. getItemStack and updateItemStack build
 * the same display name and lore: the XP amount, the fixed usage text in gray, a blank line,
 * whatever addLore appends, the consumed notice and two bracketed tier lines. updateItemStack also
 * writes the item's JSON into the "ItemJsonNBTTag" NBT string and returns the item read back from
 * NBTItem.
 */
package me.Ralvimex.items.refinements;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGRefineMaterial extends RPGItem implements RPGRefineable {

	public RefinementData mRefinements;
	
	public RPGRefineMaterial(JsonObject obj) {
		super(obj);
		
		// Passes this item so RefinementData can use its level and tier in the XP and coin
		// formulas.
		this.mRefinements = new RefinementData(obj, this);
	}
	
	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ItemMeta meta = item.getItemMeta();
		
		meta.setDisplayName(mTier.getColor() + this.mDisplayName);
		
		List<String> lore = new ArrayList<>();
		
		// Shows mRefinementXP, the amount RefinementData.getXPGiven returns whenever it is above
		// zero.
		lore.add(Utils.getColor("#23a5d9") + "+" + this.mRefinements.mRefinementXP + Utils.getColor("#345ebf") + " Refinement XP");
		
		String seperateddesc = "Use this material to refine your equipment and weapons.";
		List<String> splitdesc = Utils.getSplitLore(seperateddesc, 25);
		
		for (String a : splitdesc)
			lore.add(ChatColor.GRAY + a);
		
		lore.add("");
		// Appends to the same list after the blank line, so any extra lore lands between the
		// description and the consumed notice.
		this.addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		
		lore.add(mTier.getColor() + "["+mTier.getSubColor()+"Material Level: " + this.mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "["+mTier.getSubColor()+this.mTier.getDisplayName() + " Refinement Material" + mTier.getColor() + "]");
		
		meta.setLore(lore);
		item.setItemMeta(meta);
		
		return item;
	}
	
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		// The meta is read from the stack that super returns, not from the argument.
		item = super.updateItemStack(item);
		ItemMeta meta = item.getItemMeta();
		
		meta.setDisplayName(mTier.getColor() + this.mDisplayName);
		
		List<String> lore = new ArrayList<>();
		
		lore.add(Utils.getColor("#23a5d9") + "+" + this.mRefinements.mRefinementXP + Utils.getColor("#345ebf") + " Refinement XP");
		
		String seperateddesc = "Use this material to refine your equipment and weapons.";
		List<String> splitdesc = Utils.getSplitLore(seperateddesc, 25);
		
		for (String a : splitdesc)
			lore.add(ChatColor.GRAY + a);
		
		lore.add("");
		this.addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		
		lore.add(mTier.getColor() + "["+mTier.getSubColor()+"Material Level: " + this.mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "["+mTier.getSubColor()+this.mTier.getDisplayName() + " Refinement Material" + mTier.getColor() + "]");
		
		meta.setLore(lore);
		item.setItemMeta(meta);
		
		NBTItem nbt = new NBTItem(item);
		
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		return nbt.getItem();
	}
	
	@Override
	public RefinementData getRefinementData() {
		return this.mRefinements;
	}

}
