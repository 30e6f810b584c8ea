// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named team of a scoreboard, holding its members' entry names.
 */
public class ScoreboardTeam extends ScoreboardTeamBase {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private EnumNameTagVisibility nameTagVisibility = EnumNameTagVisibility.a;

    public ScoreboardTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The members' entry names (the live set).
     */
    public Collection<String> g() {
        return players;
    }

    /**
     * Sets who sees the members' name tags.
     */
    public void a(EnumNameTagVisibility visibility) {
        this.nameTagVisibility = visibility;
    }

    public EnumNameTagVisibility getNameTagVisibility() {
        return nameTagVisibility;
    }
}
