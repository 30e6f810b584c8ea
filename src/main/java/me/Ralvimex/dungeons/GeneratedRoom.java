/*
 * A placed instance of a DungeonRoom, holding the world origin, facing, box, doors, spawner copies
 * and spawn that DungeonRoom.formRoom set up. Its formRoom pastes the unit schematics one at a
 * time in mUnits order, starting each paste from the callback passed to the previous
 * LoadStructure.load. It then adds the room's spawner nodes to its world's spawner quadtree and
 * schedules the caller's runnable.
 */
package me.Ralvimex.dungeons;

import com.playmonumenta.epicstructures.StructurePlugin;
import com.playmonumenta.epicstructures.commands.LoadStructure;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.spawners.RPGSpawnerNode;
import me.Ralvimex.utils.VectorUtils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class GeneratedRoom {

    public final Core mPlugin;
    public final DungeonRoom mRoom;

    public Location mLoc;
    public DoorDirection mDirection;
    public BoundingBox mBox;
    public List<DungeonDoor> mDoors = new ArrayList<>();
    public List<RPGSpawnerNode> mSpawners = new ArrayList<>();
    public Location mSpawn = null;

    public GeneratedRoom(Core plugin, DungeonRoom room, Location loc, DoorDirection direction) {
        this.mPlugin = plugin;
        this.mRoom = room;
        this.mLoc = loc;
        this.mDirection = direction;
    }

    public void formRoom(Runnable runnable) {
        formRecursive(mRoom.mUnits.get(0), 0, runnable);
    }

    private void formRecursive(DungeonUnit unit, int index, Runnable runnable) {
        // Unit offset from its grid position, rotated like the rest of the room; unit 1x2 starts
        // 25 and 50 blocks from the origin before rotation.
        Vector add = new Vector(25 * unit.mX, 0, 25 * unit.mZ);
        if(mDirection == DoorDirection.WEST) {
            add = VectorUtils.rotateYAxis(add, 270);
        } else if(mDirection == DoorDirection.EAST) {
            add = VectorUtils.rotateYAxis(add, 90);
        } else {
            add = VectorUtils.rotateYAxis(add, mDirection.getYaw());
        }
        Location clone = mLoc.clone().add(add);
        try {
            LoadStructure.load(Bukkit.getConsoleSender(), StructurePlugin.getInstance(), unit.mSchematicPath, clone, false, mDirection.getYaw(), () -> {
                int _index = index + 1;
                if(_index < mRoom.mUnits.size()) {
                    formRecursive(mRoom.mUnits.get(_index), _index, runnable);
                } else {
                    long time = System.currentTimeMillis();
                    UUID uuid = mLoc.getWorld().getUID();
                    QuadTree<RPGSpawnerNode> spawnerTree;

                    // The quadtree is kept per world UID, created and stored in the spawner
                    // manager's map the first time a room lands in that world.
                    if(mPlugin.mSpawnerManager.getSpawnerQuadTrees().containsKey(uuid)) {
                        spawnerTree = mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(uuid);
                    } else {
                        spawnerTree = new QuadTree<RPGSpawnerNode>();
                        mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(uuid, spawnerTree);
                    }

                    for(RPGSpawnerNode spawnerNode : mSpawners) {
                        spawnerTree.add(spawnerNode);
                    }
                    System.out.println("Time to add spawners for " + mRoom.mId + ": " + (System.currentTimeMillis() - time));
                    // The runnable goes to the scheduler as a task instead of being called inline,
                    // and only after every unit is pasted.
                    Bukkit.getScheduler().runTask(mPlugin, runnable);
                }
            });
        } catch (WrapperCommandSyntaxException e) {
            // If a load throws here the chain stops, so later units aren't pasted and the runnable
            // never runs.
            e.printStackTrace();
        }
    }
}
