/*
 * Adds to stats after they are calculated. It first converts 10% of resistance, or 20% from
 * upgrade level 1, into armor, and only then raises resistance itself by a quarter from level 2.
 * With resistance 100 at level 2, armor gains 20 and resistance becomes 125, cast to int before
 * adding. Level 3 also adds 15 to HEALING_RECEIVED.
 */
package me.Ralvimex.abilities.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;

import org.bukkit.entity.Player;

public class EnchantedRaiment extends Ability {

    public EnchantedRaiment(Core plugin, Player player) {
        super(plugin, player);
        mId = "Enchanted Raiment";
        mName = "Enchanted Raiment";
        mClass = ClassType.CLERIC;
        mDescription = "Gain Armor equal to 10% of your total Resistance.";
    }

    @Override
    public void onStatsCalculated(StatsCalculatedEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        double multiplier = mUpgradeLevel >= 1 ? 0.2 : 0.1;
        data.mArmor += data.mResistance * multiplier;

        if (mUpgradeLevel >= 2) {
            int addtionalRes = (int)(data.mResistance/4);
            data.mResistance += addtionalRes;

            if (mUpgradeLevel >= 3) {
                data.mStats.put(Stat.HEALING_RECEIVED, data.getStat(Stat.HEALING_RECEIVED) + 15.0);
            }
        }
    }
}
