// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.ScoreboardTeam;

/**
 * Creates or updates a team on the client.
 */
public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    private final String name;
    private final boolean create;
    private final List<String> players;
    private final String nameTagVisibility;

    private PacketPlayOutScoreboardTeam(String name, boolean create, List<String> players, String nameTagVisibility) {
        this.name = name;
        this.create = create;
        this.players = players;
        this.nameTagVisibility = nameTagVisibility;
    }

    /**
     * The packet that adds team (create true) or updates it, with its members.
     */
    public static PacketPlayOutScoreboardTeam a(ScoreboardTeam team, boolean create) {
        // Copies members even on change; Minecraft sends them only on add.
        return new PacketPlayOutScoreboardTeam(team.getName(), create, new ArrayList<>(team.g()), team.getNameTagVisibility().name);
    }

    @Override
    public String toString() {
        return "PacketPlayOutScoreboardTeam{" + (create ? "add" : "change") + " team=" + name + ", players=" + players
                + ", nameTagVisibility=" + nameTagVisibility + "}";
    }
}
