// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Teams by name, and the team of each entry.
 */
public class Scoreboard {
    private final Map<String, ScoreboardTeam> teamsByEntry = new HashMap<>();

    /**
     * The team of entry, or null.
     */
    public ScoreboardTeam getPlayersTeam(String entry) {
        // Always null here.
        return teamsByEntry.get(entry);
    }
}
