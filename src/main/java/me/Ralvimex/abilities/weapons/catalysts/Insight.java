/*
 * Counts the player's Catalyst abilities on cooldown, shortens the player's cooldowns, then
 * applies a temporary ability-damage status whose level grows with that count. Upgrade level 1
 * doubles the level per counted cooldown, level 2 doubles the reduction and level 3 doubles the
 * duration.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;

public class Insight extends Ability {

    public Insight(Core plugin, Player player) {
        super(plugin, player);
        mId = "Insight";
        mName = "Insight";
        mShortName = "INS";
        mCooldown = 700;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 10;
        mDescription = "On cast, gain 5% Ability " +
                "Damage per Catalyst Ability that is on cooldown when Insight is activated, and immediately reduce all cooldowns by 2 seconds. Insight lasts for 5 seconds.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        int cooldowns = 0;
        // The count is taken before the reduction below, so abilities whose cooldowns the
        // reduction shortens are still counted.
        for (String cdId : mPlugin.mCooldowns.getCooldowns(player)) {
            Ability abil = mPlugin.mAbilityManager.getAbility(cdId, player);
            if (abil.mWeaponType == WeaponType.CATALYST)
                cooldowns++;
        }
        int reduction = mUpgradeLevel >= 2 ? 80 : 40;
        mPlugin.mCooldowns.updateCooldowns(player, -reduction, false);
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        TemporaryStatuses statuses = TemporaryStatuses.INSIGHT_DAMAGE;
        TemporaryStatus status = data.addTemporaryStatus(statuses);
        status.mEntity = player;
        status.mTime = mUpgradeLevel >= 3 ? 200 : 100;
        // Example: 3 Catalyst abilities on cooldown give level 3, or 6 at upgrade level 1 or
        // higher.
        status.mLevel = mUpgradeLevel >= 1 ? cooldowns * 2 : cooldowns;
        status.run();
        // Runs after the reduction, so Insight's own new cooldown is set after the reduction has
        // been applied.
        putOnCooldown();
        return null;
    }
}
