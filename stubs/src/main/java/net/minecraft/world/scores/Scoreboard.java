// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Teams by name, and the team of each entry.
 */
public class Scoreboard {
    private final Map<String, ScoreboardTeam> teams = new HashMap<>();
    private final Map<String, ScoreboardTeam> teamsByEntry = new HashMap<>();

    public ScoreboardTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public ScoreboardTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, n -> new ScoreboardTeam(this, n));
    }

    public void addPlayerToTeam(String entry, ScoreboardTeam team) {
        ScoreboardTeam old = teamsByEntry.put(entry, team);
        if (old != null) {
            old.g().remove(entry);
        }
        team.g().add(entry);
    }

    /**
     * The team of entry, or null.
     */
    public ScoreboardTeam getPlayersTeam(String entry) {
        return teamsByEntry.get(entry);
    }
}
