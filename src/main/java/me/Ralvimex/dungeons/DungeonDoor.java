package me.Ralvimex.dungeons;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * A door of a dungeon room: where it is, its type, and the way it faces.
 */
public class DungeonDoor {

    public Location mLocation;
    /** Position relative to the room's minimum corner. */
    public Vector mOffset;
    public String mDoorType;
    public DoorDirection mDirection;

    /**
     * mOffset is not set here and stays null until it is assigned.
     */
    public DungeonDoor(Location location, String doorType, DoorDirection direction) {
        mLocation = location;
        mDoorType = doorType;
        mDirection = direction;
    }
}
