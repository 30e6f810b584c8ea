/*
 * A hidden tutorial ability, flagged as given, for wielding a weapon in the offhand, active while
 * the "warmup" quest's "warmed_up" entry is 3. onPickup tells the player to equip the dagger in
 * the offhand and attack. The first melee ability damage event whose weapon is flagged as offhand
 * raises the entry to 4, refreshes a quest scoreboard, and ends the tutorial.
 */
package me.Ralvimex.abilities.misc;

import com.playmonumenta.scriptedquests.quests.QuestData;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class DualWieldTutorial extends Ability {

    public DualWieldTutorial(Core plugin, Player player) {
        super(plugin, player);
        mGiven = true;
        mVisible = false;
        mId = "Dual-Wield Tutorial";
        mName = mId;
        mShortName = mId;
        mDescription = "TUTORIAL TIME";
    }
    @Override
    public boolean meetsRequirements(Player player) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        QuestData questData = data.getQuestData("warmup");
        if (questData != null) {
            return questData.getEntry("warmed_up") == 3;
        }
        return false;
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        // All three must hold: a weapon is present, the damage is melee, and that weapon is marked
        // as in the offhand. Ranged or mainhand hits are ignored.
        if (event.getWeapon() != null && event.isMelee() && event.getWeapon().mInOffhand) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            QuestData questData = data.getQuestData("warmup");
            // Requiring exactly 3 means the level-up and messages happen only once, since the
            // entry becomes 4.
            if (questData.getEntry("warmed_up") == 3) {
                questData.setEntry("warmed_up", 4);
                mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                PlayerScoreboard s = data.mScoreboard;
                // Redraws only a quest-template scoreboard so the new stage is visible.
                if (s.mTemplate != null && s.mTemplate instanceof QuestTemplate) {
                    s.updateScoreboard();
                }
                data.updateQuestVisibility();
                FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! You should now know how to use the offhand slot for weapons.");
                FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "This concludes the Offhand Tutorial. Good luck!");
            }
        }
        return true;
    }
    @Override
    public void onPickup() {
        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1, 1.5f);
        // Title shown for 10 ticks fading in, 100 held, 10 fading out.
        mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.AQUA + "Offhand Items" + ChatColor.GREEN + "]=-", ChatColor.YELLOW + "Equip the Rusty Dagger into your Offhand Slot.", 10, 100, 10);
        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Open your inventory and put the " + ChatColor.AQUA + "Rusty Knife" + ChatColor.WHITE + " into your Offhand Slot.");
        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL,  ChatColor.RESET + "Once you do, attack an " + ChatColor.RED + "enemy " + ChatColor.WHITE + "with the Rusty Dagger by pressing " + ChatColor.GREEN + "Right Click.");
    }
}
