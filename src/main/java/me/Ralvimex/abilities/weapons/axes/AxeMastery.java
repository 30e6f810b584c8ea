/*
 * Adds axe bonuses through two hooks, stat calculation and ability-damage multipliers.
 * onCalculateStats reads the JSON stored on the main-hand item and rebuilds it with the item
 * manager. If it is an axe, it adds flat crit chance from upgrade level 2 and defense from level
 * 3. onPlayerAbilityDamage raises the physical and magical multipliers while the main weapon is an
 * axe, with a larger melee increase and a small knockback from upgrade level 1.
 */
package me.Ralvimex.abilities.weapons.axes;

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
import me.Ralvimex.utils.Utils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AxeMastery extends Ability {

	public AxeMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Axe Mastery";
		mName = "Axe Mastery";
		mWeaponType = WeaponType.AXE;
		this.mDescription = "Increases all base damage dealt while using an Axe by 5%.";
	}
	
	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// Below upgrade level 2 there is no stat bonus, so the item is never parsed.
		if (mUpgradeLevel >= 2) {
			Player player = mPlayer;
			ItemStack main = player.getInventory().getItemInMainHand();
			if (main != null 
					&& main.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(main);
				// Items without the JSON tag get no bonus.
				if (nbt.hasKey("ItemJsonNBTTag")) {
					JsonParser parser = new JsonParser();
					JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
					RPGItem construct = mPlugin.mItemManager.constructItem(json);
					if (construct instanceof RPGWeapon && ((RPGWeapon)construct).mWeapon == WeaponType.AXE) {
						// merge adds 5.0 to the existing value, or inserts 5.0 if the stat is
						// absent.
						event.getStats().merge(Stat.CRIT_CHANCE, 5.0, Double::sum);
						if (mUpgradeLevel >= 3) {
							event.getStats().merge(Stat.DEFENSE, 5.0, Double::sum);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		/*
		 * If the player doesn't have a weapon
		 * selected, or the selected weapon isn't
		 * an axe, we shouldn't buff any damage.
		 */
		if ((data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.AXE)) {

			double[] multipliers = event.getMultipliers();
			
			double physicalMultiplier = multipliers[0];
			double magicalMultiplier = multipliers[1];
			
			double[] newMultipliers = new double[2];
			
			// Each component is raised only if it is already positive; a component at or below
			// zero stays 0 in the new array. Example: physical 1.0 becomes 1.05, or 1.15 for a
			// melee hit at level 1 or higher.
			if (physicalMultiplier > 0) {
				newMultipliers[0] = physicalMultiplier + 0.05;
				if (mUpgradeLevel >= 1 && event.isMelee()) {
					newMultipliers[0] = physicalMultiplier + 0.15;
					Utils.KnockAway(mPlayer.getLocation(), event.getDamagee(), 0.15f, 0.4f);
				}
			}
			
			if (magicalMultiplier > 0) {
				newMultipliers[1] = magicalMultiplier + 0.05;
			}
			
			// A new array is passed, so the array read from the event is not written to here.
			event.setMultipliers(newMultipliers);
		}

		return true;
		
	}
		
	public AbilityUpgrades getOldUpgrades() {
		AbilityUpgrades upgrades = new AbilityUpgrades(this);
		upgrades.addUpgrade("Enhance basic attacks to deal 10% more physical damage and knock back slightly.", 1); 
		upgrades.addUpgrade("Increase your Critical Strike Chance by 5% while wielding an axe.", 1); 
		upgrades.addUpgrade("Increase your Defense by 5% while wielding an axe.", 1);
		return upgrades;
	}

}
