/*
 * A hidden quest-tracking ability, flagged as given, that counts successful shield blocks for the
 * "warriors_duty" quest while that quest is not completed. Each unbroken block adds one to the
 * "blocks" entry, and a block that breaks the shield resets it to 0. Counting stops once the entry
 * reaches 15, with a level-up sound on the block that reaches it.
 */
package me.Ralvimex.abilities.misc;

import com.playmonumenta.scriptedquests.quests.QuestData;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class GuardStanceBlockQuest extends Ability {

    public GuardStanceBlockQuest(Core plugin, Player player) {
        super(plugin, player);
        mGiven = true;
        mVisible = false;
        mId = "Guard Stance Block";
        mName = mId;
        mShortName = mId;
        mDescription = "TUTORIAL TIME";
    }
    @Override
    public boolean meetsRequirements(Player player) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        QuestData questData = data.getQuestData("warriors_duty");
        if (questData != null) {
            return !questData.mCompleted;
        }
        return false;
    }

    @Override
    public boolean onShieldBlock(ShieldBlockEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        QuestData questData = data.getQuestData("warriors_duty");
        if (questData != null) {
            // Read before any change, so later checks use the pre-block value.
            int blocks = questData.getEntry("blocks");
            // At 15 or more nothing changes, which caps the counter. For example, blocks 14 with
            // an unbroken block becomes 15 and plays the level-up, and the next block sees 15 and
            // does nothing.
            if (blocks < 15) {
                // A break resets progress to 0 even at 14, and no level-up sound follows.
                if (event.wasBroke()) {
                    questData.setEntry("blocks", 0);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 0.5f);
                    mPlayer.sendMessage(ChatColor.RED + "Your Shield broke! Remember to monitor your Block Meter and to put your shield down when needed to let it recharge.");
                } else {
                    questData.changeEntry("blocks", 1);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.15f);
                }
                PlayerScoreboard s = data.mScoreboard;
                if (s.mTemplate != null && s.mTemplate instanceof QuestTemplate) {
                    s.updateScoreboard();
                }
                data.updateQuestVisibility();
                // Uses the old value plus one to detect the block that just reached 15, and
                // excludes broken blocks, which reset instead.
                if (!event.wasBroke() && blocks + 1 >= 15) {
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                }
            }
        }
         return true;
    }
}
