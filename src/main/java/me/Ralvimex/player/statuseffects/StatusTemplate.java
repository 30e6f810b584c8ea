/*
 * Fills the sidebar with the player's status effects and their remaining seconds. apply clears
 * scores 0 to 16, then writes one line per live status from score 16 downward, ending with a
 * summary line when space runs out.
 */
package me.Ralvimex.player.statuseffects;

import java.util.List;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class StatusTemplate extends SidebarTemplate {

    public StatusTemplate() {
        mId = "status_effects";
    }

    @Override
    public void apply(PlayerScoreboard scoreboard) {
        Objective board = scoreboard.mSidebar;
        board.setDisplayName(Utils.getColor("#00ff91") + ChatColor.BOLD + "Active Status Effects");

        Player player = scoreboard.mPlayer;

        // Clears every score from 0 through 16 so lines from an earlier render do not linger.
        for (int i = 0; i < 17; i++) {
            if (Utils.hasScoreTaken(board, i)) {
                scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(board, i));
            }
        }

        PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        List<TemporaryStatus> statusList = data.mStatuses;
        if (statusList.size() > 0) {
            int score = 16;
            int statuses = 0;
            for (TemporaryStatus status : data.mStatuses) {
                // Statuses whose timer has run out are left off the list.
                if (status.mTime <= 0) {
                    continue;
                }
                String name = status.mStatusName;
                // Names longer than 32 characters become their first 31 characters plus "...".
                if (name.length() > 32) {
                    name = name.substring(0, 31) + "...";
                }

                // mTime is in ticks and integer division turns it into whole seconds, so 65 ticks
                // shows as "3s".
                Utils.replaceScore(board, score, ChatColor.YELLOW + " - " + name + ": " + ChatColor.WHITE + (status.mTime / 20) + "s");
                score--;
                statuses++;
                // Status lines fill scores 16 down to 3, at most 14 of them. Score 1 then holds a
                // count equal to the list size minus the lines written.
                if (score <= 2) {
                    score--;
                    Utils.replaceScore(board, score, ChatColor.GRAY + "  " + (data.mStatuses.size() - statuses) + " more Status Effects...");
                    break;
                }
            }
        } else {
            Utils.replaceScore(board, 16, ChatColor.GRAY + "  No Status Effects...");
        }
    }
}
