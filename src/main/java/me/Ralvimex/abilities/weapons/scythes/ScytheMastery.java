/*
 * Adds scythe-only bonuses that depend on the upgrade level. onPlayerAbilityDamage rewrites the
 * event's physical and magical multipliers whenever the player's main weapon is a scythe.
 * onCalculateStats adds 3 critical chance at level 2 or above when the held item decodes to a
 * scythe. getOldUpgrades builds a three-entry upgrade list.
 */
package me.Ralvimex.abilities.weapons.scythes;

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

public class ScytheMastery extends Ability {
	public ScytheMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Scythe Mastery";
		mName = "Scythe Mastery";
		mWeaponType = WeaponType.SCYTHE;
		mDescription = "Increases all base damage dealt while using a Scythe by 5%.";
	}

	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		if (mUpgradeLevel >= 2) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				// The weapon type comes from rebuilding the main-hand item from the JSON stored
				// under ItemJsonNBTTag, so an item without that key gets no crit bonus.
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon && ((RPGWeapon) construct).mWeapon == WeaponType.SCYTHE) {
						// Adds to any CRIT_CHANCE entry already in the event's stats rather than
						// replacing it.
						event.getStats().merge(Stat.CRIT_CHANCE, 3d, Double::sum);
					}
				}
			}
		}
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.SCYTHE) {
			// Index 0 holds the physical multiplier and index 1 the magical one. The replacement
			// array starts at zero, so a damage type with no positive multiplier stays at zero.
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0], magical = multipliers[1];
			double[] newMultipliers = new double[2];
			// Physical gains 0.05, plus another 0.05 on melee hits at level 1 or above. For
			// example, 1.0 on a melee hit at level 1 becomes 1.1.
			if (physical > 0)
				newMultipliers[0] = physical + 0.05 + (mUpgradeLevel >= 1 && event.isMelee() ? 0.05 : 0);
			// The 0.2 is added before the positive check, so at level 2 an attack with no magical
			// part still ends up with 0 + 0.2 + 0.05 = 0.25 magical.
			if (mUpgradeLevel >= 2) magical += 0.2;
			if (magical > 0)
				newMultipliers[1] = magical + 0.05;
			event.setMultipliers(newMultipliers);
		}
		// Returns true on every path, including when the main weapon is not a scythe.
		return true;
	}

	public AbilityUpgrades getOldUpgrades() {
		AbilityUpgrades upgrades = new AbilityUpgrades(this);
		upgrades.addUpgrade("Enhance basic attacks to deal 5% more physical damage.", 1);
		upgrades.addUpgrade("Scythe basic attacks now also deal 20% magic damage.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a Scythe.", 1);
		return upgrades;
	}
}
