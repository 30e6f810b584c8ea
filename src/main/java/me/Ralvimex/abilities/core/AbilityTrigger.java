/*
 * Lists the four input triggers, each with a numeric slot, display names and a client keybind key,
 * and maps a slot number back to its trigger.
 */
package me.Ralvimex.abilities.core;

public enum AbilityTrigger {

	LEFT_CLICK(0, "Left Click", "Left", "key.attack"), 
	RIGHT_CLICK(1, "Right Click", "Right", "key.use"), 
	DROP_KEY(2, "Drop Key", "Drop", "key.drop"), 
	SWAP_KEY(3, "Swap Key", "Swap", "key.swapOffhand");

	private final int mIndex;
	private final String mInputName;
	private final String mShortName;
	private final String mKeybind;

	private AbilityTrigger(int index, String inputName, String shortName, String keybind) {
		mIndex = index;
		mInputName = inputName;
		mShortName = shortName;
		mKeybind = keybind;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getInputName() {
		return mInputName;
	}

	public String getShortName() {
		return mShortName;
	}
	
	public String getKeybind() {
		return mKeybind;
	}

	/**
	 * Searches values() in order and returns null for any index outside 0–3, so callers must check
	 * the result.
	 */
	static public AbilityTrigger getAbilityTrigger(int index) {
		for (AbilityTrigger trigger : AbilityTrigger.values()) {
			if (trigger.mIndex == index) {
				return trigger;
			}
		}
		return null;
	}
	
}
