/*
 * Passive catalyst ability. While the main weapon is a Catalyst, it adds 0.05 to each positive
 * damage multiplier of ability damage. From upgrade level 3, it raises crit chance in calculated
 * stats when the main-hand item is a Catalyst. getOldUpgrades lists three upgrade texts, each at
 * level 1.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrades;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CatalystMastery extends Ability {
	public CatalystMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Catalyst Mastery";
		mName = "Catalyst Mastery";
		mWeaponType = WeaponType.CATALYST;
		mDescription = "Increases all base damage dealt while using a Catalyst by 5%.";

	}

	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// From upgrade level 3, adds 3.0 crit chance when the main-hand item's stored JSON
		// describes a Catalyst.
		if(mUpgradeLevel >= 3){
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {

				// The RPG item is rebuilt from the JSON stored in the item's NBT under
				// ItemJsonNBTTag; items without that key add nothing.
				NBTItem nbt = new NBTItem(main);
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon weapon && weapon.mWeapon == WeaponType.CATALYST) {
						// merge with Double::sum adds 3.0 to any existing crit chance, or inserts
						// 3.0 if none is present.
						event.getStats().merge(Stat.CRIT_CHANCE, 3.0, Double::sum);
					}
				}
			}
		}


	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if(data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.CATALYST){
			double[] multipliers = event.getMultipliers();

			// Index 0 is physical and 1 is magical. A magical 1.0 becomes 1.05, while a zero or
			// negative entry ends up 0, because the new array starts zeroed.
			double physical = multipliers[0];
			double magical = multipliers[1];
			double[] newMultipliers = new double[2];

			if(physical > 0) {
				newMultipliers[0] = physical + 0.05;
			}
			if(magical > 0) {
				newMultipliers[1] = magical + 0.05;
			}

			event.setMultipliers(newMultipliers);
		}

		// Always returns true, whether or not the multipliers changed.
		return true;
	}

	/**
	 * Builds the three upgrade descriptions, all registered at level 1.
	 */
	public AbilityUpgrades getOldUpgrades() {
		AbilityUpgrades upgrades = new AbilityUpgrades(this);
		upgrades.addUpgrade("Catalyst Basic Attacks now poof in a small burst of mana on impact, dealing 70% damage in a 1.5 block radius.", 1);
		upgrades.addUpgrade("Catalyst Basic Attacks now travel faster and increases their base range by 3 blocks.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a Catalyst.", 1);

		return upgrades;
	}
}
