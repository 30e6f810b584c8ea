/*
 * Passive bow bonuses that grow with upgrade level. Every ability damage event while a bow is the
 * main weapon adds 0.05 to each positive damage multiplier. Level 1 adds a distance bonus to the
 * physical part, and level 2 raises the crit multiplier. Level 3 adds crit chance during stat
 * calculation when the main-hand item rebuilds to a bow.
 */
package me.Ralvimex.abilities.weapons.bows;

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

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BowMastery extends Ability {

	public BowMastery(Core plugin, Player player) {
		super(plugin, player);
		mId = "Bow Mastery";
		mName = "Bow Mastery";
		mWeaponType = WeaponType.BOW;
		mDescription = "Increases all base damage dealt while using a Bow by 5%.";
	}

	@Override
	public void onCalculateStats(CalculateStatsEvent event) {
		// Level 3 reads the main-hand item's stored JSON tag and rebuilds it through the item
		// manager to check the weapon type; empty hands and items without the tag add nothing.
		if (mUpgradeLevel >= 3) {
			ItemStack main = mPlayer.getInventory().getItemInMainHand();
			if (main == null || main.getType() == Material.AIR) {
				return;
			}
			NBTItem nbt = new NBTItem(main);
			if (nbt.hasKey("ItemJsonNBTTag")) {
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
				RPGItem construct = mPlugin.mItemManager.constructItem(json);
				if (construct instanceof RPGWeapon) {
					RPGWeapon weapon = (RPGWeapon) construct;
					if (weapon.mWeapon == WeaponType.BOW) {
						// Adds 3.0 to any existing crit chance entry in the stat map.
						event.getStats().put(Stat.CRIT_CHANCE, event.getStats().getOrDefault(Stat.CRIT_CHANCE, 0.0) + 3.0);
					}
				}
			}
		}
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (data != null && data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.BOW) {
			double[] multipliers = event.getMultipliers();
			double physical = multipliers[0];
			double magical = multipliers[1];
			// The new array starts at zero, so a multiplier at zero or below comes out as zero and
			// only positive ones get the 0.05 bonus.
			double[] newMultipliers = new double[2];
			if (physical > 0) {
				Location loc = mPlayer.getLocation();
				// Level 1 adds 0.002 per block between the damaged entity and the player. Example:
				// physical 1.0 at 30 blocks gives 1.0 + 0.05 + 0.06 = 1.11.
				double bonus = mUpgradeLevel >= 1 ? event.getDamagee().getLocation().distance(loc) * 0.002 : 0;
				newMultipliers[0] = physical + 0.05 + bonus;
			}
			if (magical > 0) {
				newMultipliers[1] = magical + 0.05;
			}
			event.setMultipliers(newMultipliers);
			// Level 2 adds 0.25 to the crit multiplier on every damage event that passes the bow
			// check.
			if (mUpgradeLevel >= 2) {
				event.setCritMult(event.getCritMult() + 0.25);
			}
		}
		
		return true;
	}
	
	/**
	 * Upgrade texts in level order, matching the level checks above: 1 is the distance bonus, 2
	 * the crit multiplier and 3 the crit chance.
	 */
	public AbilityUpgrades getOldUpgrades() {
		AbilityUpgrades upgrades = new AbilityUpgrades(this);
		upgrades.addUpgrade("Bow basic attacks gain 0.2% base physical damage per block the target is from you.", 1);
		upgrades.addUpgrade("Increase the Critical Strike Damage of fully charged basic attacks by 25%.", 1);
		upgrades.addUpgrade("Increases your Critical Strike Chance by 3% while wielding a bow.", 1);
		return upgrades;
	}

}
