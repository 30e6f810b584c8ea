/*
 * Grants a passive bonus on dash. When a dash fires while the ability is off cooldown and the main
 * weapon is a sword, the player gets a MOMENTUM_BONUS status with time 60 and the cooldown starts.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;

public class Momentum extends Ability {
    public Momentum(Core plugin, Player player) {
        super(plugin, player);
        mId = "Momentum";
        mName = "Momentum";
        mShortName = "MOM";
        mCooldown = 180;
        mWeaponType = WeaponType.SWORD;
        mDescription = "After dashing, gain 10% Attack Damage and 40% Attack Speed for 3 seconds.";
    }

    @Override
    public boolean onDashActivation() {
        // The cooldown starts only when the bonus is applied, so dashing without a sword leaves
        // the ability ready.
        if (!isOnCooldown()) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            RPGWeapon weapon = data.getMainWeapon();
            if (weapon != null && weapon.mWeapon == WeaponType.SWORD) {
                TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.MOMENTUM_BONUS);
                status.mEntity = mPlayer;
                status.mTime = 60;
                status.run();
                putOnCooldown();
            }
        }
        return true;
    }
}
