package me.Ralvimex.dungeons;

/**
 * The way a dungeon door faces, with its yaw as the server counts it (south 0, west 90, north 180,
 * east 270).
 */
public enum DoorDirection {
    /**
     * Keep these in yaw order, 90 apart, because getDoorDirection indexes values() by yaw / 90.
     */
    SOUTH(0),
    WEST(90),
    NORTH(180),
    EAST(270);

    private final float mYaw;

    DoorDirection(float yaw) {
        mYaw = yaw;
    }

    public float getYaw() {
        return mYaw;
    }

    /**
     * The direction nearest to a yaw; any yaw is taken modulo 360, e.g. 450 gives WEST.
     */
    public static DoorDirection getDoorDirection(float yaw) {
        // Java's % keeps the dividend's sign, so -90 % 360 is -90; adding 360 and taking % again
        // gives 270.
        float normal = ((yaw % 360) + 360) % 360;
        // Yaws of 315 or more round to 4, and % 4 wraps them back to SOUTH.
        int index = Math.round(normal / 90) % 4;
        return values()[index];
    }
}
