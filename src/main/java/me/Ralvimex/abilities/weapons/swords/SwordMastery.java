/*
 * Applies passive sword bonuses through two hooks. onCalculateStats rebuilds the main-hand item
 * from the JSON kept in its NBT. From upgrade level 2, it adds 10 movement speed when that item is
 * a sword. onPlayerAbilityDamage checks the player's main weapon instead. It rewrites the damage
 * multipliers and, from upgrade level 3, the crit chance.
 */
package me.Ralvimex.abilities.weapons.swords;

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

public class SwordMastery extends Ability {

	public SwordMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Sword Mastery";
		mName = "Sword Mastery";
		mWeaponType = WeaponType.SWORD;
		mDescription = "Increases all base damage dealt while using a Sword by 5%.";
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// Upgrade 2
		if (mUpgradeLevel >= 2) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main != null && main.getType() != Material.AIR) {
				// Items without the JSON tag are skipped. The stat is added only when the parsed
				// item builds into an RPGWeapon of type SWORD.
				NBTItem nbt = new NBTItem(main);
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon) {
						if (((RPGWeapon) construct).mWeapon == WeaponType.SWORD) {
							// Adds to any movement speed already in the map rather than
							// replacing it.
							event.getStats().merge(Stat.MOVEMENT_SPEED, 10d, Double::sum);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data == null) {
			return true;
		}
		if (data.getMainWeapon().mWeapon == WeaponType.SWORD) {
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0], magical = multipliers[1];
			
			// A fresh array starts at 0, so a multiplier that is zero or negative comes out as 0
			// rather than keeping its value.
			double[] newMultipliers = new double[2];
			
			if (physical > 0) {
				// Example: physical 1.0 becomes 1.05, or 1.10 at upgrade level 1 when the hit is
				// melee and the player is sprinting; magical 0 stays 0.
				if (mUpgradeLevel >= 1) {
					// Upgrade 1
					newMultipliers[0] = physical + 0.05 + ((mPlayer.isSprinting() && event.isMelee()) ? 0.05 : 0);
				} else {
					newMultipliers[0] = physical + 0.05;
				}
			}
			
			if (magical > 0) {
				newMultipliers[1] = magical + 0.05;
			}
			
			// Replaces the event's multipliers with this two-element array.
			event.setMultipliers(newMultipliers);
			
			if (mUpgradeLevel >= 3) {
				// Upgrade 3
				event.setCritChance(event.getCritChance() + 0.02);
			}
		}
			
		return true;
	}
	
	/**
	 * Builds three upgrade texts, each added with 1 as its second argument. In order, they match
	 * what upgrade levels 1, 2 and 3 do in the handlers above.
	 */
	public AbilityUpgrades getOldUpgrades(){
		AbilityUpgrades upgrades = new AbilityUpgrades(this);
		upgrades.addUpgrade("Basic attacks while sprinting will deal 5% more base physical damage.", 1);
		upgrades.addUpgrade("Increase movement speed while wielding a sword by 10%.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance while holding a sword by 2%.", 1);
		return upgrades;
	}

}
