/*
 * Pairs a safe-spot location with the zone info DeathManager assigns after construction.
 */
package me.Ralvimex.player.death;

import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import org.bukkit.Location;

public class DeathSafeSpot {
    public final Location mLoc;
    public ZoneInfo mZone;

    public DeathSafeSpot(Location loc) {
        mLoc = loc;
    }
}
