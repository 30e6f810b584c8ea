/*
 * Applies passive dagger bonuses through two event hooks. During stat calculation at upgrade level
 * 2 or more, it rebuilds the main-hand item from its stored JSON tag and, if that is a dagger,
 * raises crit chance by 3. During ability damage, it checks the main weapon recorded in the player
 * data instead. For daggers, that hook raises the damage multipliers and, by upgrade level, crit
 * chance while sprinting and crit damage on melee hits.
 */
package me.Ralvimex.abilities.weapons.daggers;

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

public class DaggerMastery extends Ability {

    public DaggerMastery(Core plugin, Player player) {
        super(plugin, player);
        mId = "Dagger Mastery";
        mName = "Dagger Mastery";

        mWeaponType = WeaponType.DAGGER;
        mDescription = "Increases all base damage dealt while using a Dagger by 5%.";
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        if(mUpgradeLevel >= 2) {
            ItemStack main = mPlayer.getInventory().getItemInMainHand();
            // Empty hands, items without the JSON tag and items that construct to anything but a
            // dagger weapon are skipped.
            if(main != null && main.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(main);
                if(nbt.hasKey("ItemJsonNBTTag")) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                    RPGItem construct = mPlugin.mItemManager.constructItem(json);
                    if(construct instanceof RPGWeapon weapon) {
                        if(weapon.mWeapon == WeaponType.DAGGER) {
                            // This adds 3 to CRIT_CHANCE, keeping any value already in the map.
                            event.getStats().put(Stat.CRIT_CHANCE, event.getStats().getOrDefault(Stat.CRIT_CHANCE, 0d) + 3d);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        if(data.getMainWeapon() != null && data.getMainWeapon().mWeapon == WeaponType.DAGGER) {
            double[] mult = event.getMultipliers();
            double dmg1 = mult[0];
            double dmg2 = mult[1];

            // A fresh two-slot array replaces the event's, so each positive multiplier gains a
            // flat 0.05 and any zero or negative slot ends up 0; for example, {6.3, 0} becomes
            // {6.35, 0}.
            mult = new double[2];
            if (dmg1 > 0) mult[0] = dmg1 + 0.05;
            if (dmg2 > 0) mult[1] = dmg2 + 0.05;

            event.setMultipliers(mult);

            // Level 1 adds 0.05 crit chance only while sprinting; level 2 also adds 0.15 crit
            // multiplier to melee damage, besides the stat bonus above.
            if(mUpgradeLevel >= 1) {
                if(mPlayer.isSprinting()) {
                    event.setCritChance(event.getCritChance() + 0.05);
                }
            }
            if (mUpgradeLevel >= 2) {
                if (event.isMelee()) event.setCritMult(event.getCritMult() + 0.15);
            }
        }

        // Returns true on every path, dagger or not.
        return true;
    }


    public AbilityUpgrades getOldUpgrades() {
        AbilityUpgrades upgrades = new AbilityUpgrades(this);
        upgrades.addUpgrade("Sprinting while using basic attacks increase their critical hit rate by 5%.", 1);
        upgrades.addUpgrade("Increase the critical hit damage of all basic attacks by 15%.", 1);
        upgrades.addUpgrade("Increase critical hit rate by 3% while wielding a dagger. ", 1);
        return upgrades;
    }
}
