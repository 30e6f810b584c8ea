/*
 * Describes one 25 by 25 column of a room: its grid position, the name of the schematic holding
 * its blocks, and the spawner nodes placed in it.
 */
package me.Ralvimex.dungeons;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.mobs.spawners.RPGSpawnerNode;

public class DungeonUnit {

    public final String mSchematicPath;
    public final int mX;
    public final int mZ;
    public final List<RPGSpawnerNode> mSpawners = new ArrayList<>();

    public DungeonUnit(String schematicPath, int x, int z) {
        mSchematicPath = schematicPath;
        mX = x;
        mZ = z;
    }
}
