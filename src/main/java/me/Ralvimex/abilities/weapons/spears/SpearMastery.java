/*
 * Provides a passive spear ability with no mana cost or cooldown and two hooks. onCalculateStats
 * adds 2 to crit chance at upgrade level 2 or above, but only when the main-hand item's JSON tag
 * builds into a spear weapon. onPlayerAbilityDamage raises each positive damage multiplier by 0.05
 * while the main weapon is a spear. At upgrade level 2 or above it also adds 0.02 per block of
 * distance to the target, on the physical multiplier only. getOldUpgrades builds a fresh list of
 * three upgrade entries each time it is called.
 */
package me.Ralvimex.abilities.weapons.spears;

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

public class SpearMastery extends Ability {

    public SpearMastery(Core plugin, Player player) {
        super(plugin, player);

        mId = "Spear Mastery";
        mName = "Spear Mastery";

        mWeaponType = WeaponType.SPEAR;

        mDescription = "Increases all base damage dealt while using an Spear by 5%.";
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        if (mUpgradeLevel >= 2) {
            ItemStack main = mPlayer.getInventory().getItemInMainHand();

            // NBTItem needs a real item, so an empty hand or air ends the check early.
            if (main != null && main.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(main);

                // Items without the JSON tag are ignored.
                if (nbt.hasKey("ItemJsonNBTTag")) {
                    JsonParser parser = new JsonParser();
                    // Gson throws when the tag is malformed or is not a JSON object, and that
                    // exception leaves this handler.
                    JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                    RPGItem construct = mPlugin.mItemManager.constructItem(json);

                    // The pattern match casts and checks in one step, so non-weapons and other
                    // weapon types add nothing.
                    if (construct instanceof RPGWeapon weapon && weapon.mWeapon == WeaponType.SPEAR) {
                        // This adds 2.0 to any CRIT_CHANCE value already in the map.
                        event.getStats().merge(Stat.CRIT_CHANCE, 2.0, Double::sum);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        if (data != null && data.getMainWeapon().mWeapon == WeaponType.SPEAR) {
            double[] multipliers = event.getMultipliers();
            double physical = multipliers[0];
            double magical = multipliers[1];
            // A new array starts at zero, so a multiplier that is zero or negative comes out as 0
            // instead of being kept.
            double[] newMultipliers = new double[2];

            if (physical > 0) {
                double bonus = 0;
                if (mUpgradeLevel >= 2) {
                    // Example: a physical multiplier of 1.0 with the target 5 blocks away gives
                    // 1.0 + 0.05 + 0.1 = 1.15. Bukkit's distance throws if the two locations are
                    // in different worlds.
                    bonus = 0.02 * mPlayer.getLocation().distance(event.getDamagee().getLocation());
                }

                newMultipliers[0] = physical + 0.05 + bonus;
            }

            if (magical > 0) {
                newMultipliers[1] = magical + 0.05;
            }

            // Only two entries are written, so the physical and magical slots are the only ones
            // read from or set on the event.
            event.setMultipliers(newMultipliers);
        }

        return true;
    }

    public AbilityUpgrades getOldUpgrades() {
        // Each entry below is added with a second argument of 1, in the order shown.
        AbilityUpgrades upgrades = new AbilityUpgrades(this);

        upgrades.addUpgrade("Enhance basic attacks to pierce through enemies in a line dealing 60% physical melee damage.", 1);
        upgrades.addUpgrade("Basic attacks deal an extra 2% base physical damage per block of distance between the player and target.", 1);
        upgrades.addUpgrade("Increases your Critical Strike Chance by 2% while wielding a spear.", 1);

        return upgrades;
    }
}
