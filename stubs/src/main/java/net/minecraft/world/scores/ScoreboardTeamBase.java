// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.scores;

/**
 * A team as players and entities see it.
 */
public abstract class ScoreboardTeamBase {

    public abstract String getName();

    /**
     * Whether this team and other are the same team.
     */
    public boolean a(ScoreboardTeamBase other) {
        return other != null && this == other;
    }

    /**
     * Who sees the name tags of the team's members: a is everyone, b no one.
     */
    public enum EnumNameTagVisibility {
        a("always"), b("never");

        public final String name;

        EnumNameTagVisibility(String name) {
            this.name = name;
        }
    }
}
