/*
 * Bundles a named, described group of options with a callback that builds the group's menu icon
 * for a given player. The option array is stored and returned exactly as passed in.
 */
package me.Ralvimex.player.options;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class OptionCategory {
	private final String mName;
	private final String mDescription;
	private final OptionItemConstruct mConstruct;
	private final RPGOption[] mOptions;
	
	public OptionCategory(String name, String description, OptionItemConstruct construct, RPGOption... options) {
		mName = name;
		mDescription = description;
		mConstruct = construct;
		mOptions = options;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * Runs the construct callback on every call, so each menu build gets the item it returns.
	 */
	public ItemStack constructItem(Player owner) {
		return mConstruct.construct(owner);
	}
	
	public RPGOption[] getOptions() {
		return mOptions;
	}
}
