/*
 * Makes a passive that gives a player a short dash status when they start sprinting. The dash
 * needs the cooldown to be over, the player not flying, and either combat or the out-of-combat
 * option. Any active status can veto it through onDash. The status is added and the cooldown set
 * only when no dash status is already running.
 */
package me.Ralvimex.abilities.core.refactor.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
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
        mDescription = "Used for dashing.";
    }

    @Override
    public void onSprintActivation(PlayerToggleSprintEvent event) {
        // The cast assumes the skill's entity is a Player.
        Player player = (Player) mEntity;

        if (isOnCooldown()) return;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (event.isSprinting() && !player.isFlying() && (data.isInCombat() || (boolean) data.mOptions.getOptionValue(RPGOption.DASH_OUT_OF_COMBAT))) {
            // A single status returning false stops the dash with no cooldown applied.
            for (TemporaryStatus status : data.mStatuses) {
                if (!status.onDash()) return;
            }

            TemporaryStatus status = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH);
            // When a dash is already active nothing changes and no cooldown starts; a new dash
            // gets 15 time units.
            if (status == null) {
                status = data.addTemporaryStatus(TemporaryStatuses.SPRINT_DASH);
                status.mTime = 15;
                status.mEntity = player;
                status.run();

                putOnCooldown();
            }

        }
    }
}
