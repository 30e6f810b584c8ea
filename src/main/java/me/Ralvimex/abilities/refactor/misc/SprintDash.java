/*
 * Starting to sprint gives the holder a SPRINT_DASH temporary status, with its time set to 15, and
 * only then starts the cooldown.
 */
package me.Ralvimex.abilities.refactor.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;

public class SprintDash extends Skill {

    public SprintDash(Core plugin) {
        super(plugin);

        mId = "Sprint Dash";
        mName = "Sprint Dash";
        mShortName = "DASH";

        mCooldown = 60;
        mMana = 0;
        mPassive = true;
        mAlwaysActive = true;

        mDescription = "Used for dashing.";
    }

    @Override
    public void onSprintActivation(PlayerToggleSprintEvent event) {
        Player player = (Player) mEntity;
        // The cooldown is checked first, so no other check or status lookup happens while it runs.
        if (isOnCooldown()) return;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (!event.isSprinting() || player.isFlying()) return;
        // Outside combat, a dash needs the player's DASH_OUT_OF_COMBAT option to be true; the cast
        // expects that option to hold a Boolean.
        if (!data.isInCombat() && !(Boolean) data.mOptions.getOptionValue(RPGOption.DASH_OUT_OF_COMBAT)) return;

        // Any current status whose onDash returns false cancels the dash before anything is
        // applied or put on cooldown.
        for (TemporaryStatus status : data.mStatuses) {
            if (!status.onDash()) return;
        }

        TemporaryStatus status = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH);
        // An existing SPRINT_DASH status prevents a new one, and in that case the cooldown is not
        // started either.
        if (status == null) {
            status = data.addTemporaryStatus(TemporaryStatuses.SPRINT_DASH);
            status.mTime = 15;
            status.mEntity = player;
            status.run();
            putOnCooldown();
        }

    }
}
