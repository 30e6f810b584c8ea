package me.Ralvimex.abilities.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

public class AbilityCollection {
	private final Map<String, Ability> mAbilities = new LinkedHashMap<>();
	private final Map<String, Ability> mUnlocked = new LinkedHashMap<>();

	/**
	 * Each ability goes in through addAbility without duplicate checks, so a later ability with
	 * the same id replaces an earlier one, and onPickup still fires for both.
	 */
	public AbilityCollection(List<Ability> abilities) {
		for (Ability ability : abilities) {
			addAbility(ability);
		}
	}
	
	public void addUnlocked(Ability ability) {
		mUnlocked.put(ability.mId, ability);
	}
	
	/**
	 * Finds the unlocked ability matching the parameter ability's ID
	 * @param ability Ability to check for existence
	 * @return The ability found, or null
	 */
	public Ability getUnlocked(Ability ability) {
		return mUnlocked.get(ability.mId);
	}
	
	/**
	 * Gets an unlocked collection of abilities
	 * @return Collection of unlocked abilities, for read access only
	 */
	public Collection<Ability> getUnlocked() {
		return mUnlocked.values();
	}
	
	/**
	 * Adds specified ability without checking for duplicates, and calls the onPickup() method for the ability
	 * @param ability - Ability to add
	 */
	public void addAbility(Ability ability) {
		addAbility(ability, false);
	}
	
	/**
	 * Adds specified ability, with duplicate checking if specified, and calls the onPickup() method for the ability
	 * @param ability - Ability to add
	 * @param checkDupe - If duplicates should be checked for
	 */
	public void addAbility(Ability ability, boolean checkDupe) {
		// When checkDupe is set, an existing id is kept and onPickup does not run again; otherwise
		// the entry is overwritten.
		if (!checkDupe || !mAbilities.containsKey(ability.mId)) {
			mAbilities.put(ability.mId, ability);
			ability.onPickup();
		}
	}
	
	/**
	 * The ability is removed from mAbilities only; any entry with the same id in mUnlocked stays.
	 */
	public void removeAbility(Ability ability) {
		ability.destroy();
		mAbilities.remove(ability.mId);
	}
	
	/**
	 * Only read access should be used, NEVER modify/add from this function
	 * @return Collection of abilities
	 */
	public Collection<Ability> getAbilities() {
		return mAbilities.values();
	}
	
	public Ability getAbility(String id) {
		return mAbilities.get(id);
	}
	
	/**
	 * Filters visible abilities to a specified class and weapon
	 * @param cl - Class to check for
	 * @param weapon - Weapon to check for
	 * @return List of abilities for that combination
	 */
	public List<Ability> filterAbilities(ClassType cl, WeaponType weapon) {
		List<Ability> abilities = new ArrayList<>();
		for (Ability abil : getAbilities()) {
			if (abil.mVisible &&
			    abil.mClass == cl &&
			    abil.mWeaponType == weapon) {
				abilities.add(abil);
			}
		}
		return abilities;
	}
	
	/**
	 * Calls ability.destroy() for each ability in the collection, then clears it
	 */
	public void clearAbilities() {
		for (Ability ability : mAbilities.values()) {
			ability.destroy();
		}
		mUnlocked.clear();
		mAbilities.clear();
	}
	
	/**
	 * A JSON representation of the ability information
	 * @return The JsonObject for the ability information
	 */
	public JsonObject getAsJsonObject() {
		JsonObject playerAbilities = new JsonObject();

		for (Ability ability : mAbilities.values()) {
			if (ability.mVisible) {
				playerAbilities.add(ability.mId, ability.getAsJsonObject());
			}
		}
		
		return playerAbilities;
	}
	
	/**
	 * A JSON representation of the unlocked ability information
	 * @return The JsonObject for the unlocked ability information
	 */
	public JsonObject getUnlockedAsJsonObject() {
		JsonObject playerAbilities = new JsonObject();

		for (Ability ability : mUnlocked.values()) {
			if (ability.mVisible) {
				playerAbilities.add(ability.mId, ability.getAsJsonObject());
			}
		}
		
		return playerAbilities;
	}
}
