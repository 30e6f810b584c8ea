/*
 * Holds one room template (world, origin-based box, type, entrances, doors, 25-block units and an
 * optional spawn) and builds placed copies of it. load picks an entrance and moves the placement
 * origin so that entrance lands on the given location. formRoom then creates a GeneratedRoom whose
 * box, doors, spawner nodes with their groups and paths, and spawn are turned into room-relative
 * offsets, rotated for the direction and shifted to the origin. Each rotation in this file uses
 * 270 degrees for WEST, 90 for EAST and the direction's yaw otherwise.
 */
package me.Ralvimex.dungeons;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spawners.RPGSpawnerGroup;
import me.Ralvimex.mobs.spawners.RPGSpawnerNode;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class DungeonRoom {

    public final Core mPlugin;
    public final String mId;

    public World mWorld;
    public boolean mRequired = false;
    public BoundingBox mBox;
    public String mType = null;
    public List<DungeonDoor> mEntrances = new ArrayList<>();
    public List<DungeonDoor> mDoors = new ArrayList<>();
    public List<DungeonUnit> mUnits = new ArrayList<>();
    /**
     * Low block corner of the template in world coordinates; subtracting it turns stored world
     * positions into room-relative offsets. The constructor keeps only corner1.
     */
    public BlockVector3 mMinCorner;
    /**
     * World position from the room file's "spawn"; null when absent, which leaves the generated
     * room's spawn null.
     */
    public Vector mSpawn;

    public DungeonRoom(Core plugin, String id, World world, BlockVector3 corner1, BlockVector3 corner2) {
        this.mPlugin = plugin;
        this.mId = id;
        this.mWorld = world;
        this.mMinCorner = corner1;
    }

    /**
     * A negative entranceIndex or no entrances places the room with its origin at loc; otherwise
     * the index must be below mEntrances.size(), and the chosen entrance's rotated offset is
     * subtracted from loc.
     */
    public GeneratedRoom load(Location loc, int entranceIndex, DoorDirection direction) {
        if(entranceIndex < 0 || mEntrances.isEmpty()) {
            return formRoom(loc, direction);
        }

        DungeonDoor door = mEntrances.get(entranceIndex);
        Location clone = loc.clone();

        if(direction == DoorDirection.WEST) {
            clone.subtract(VectorUtils.rotateYAxis(door.mOffset, 270));
        } else if(direction == DoorDirection.EAST) {
            clone.subtract(VectorUtils.rotateYAxis(door.mOffset, 90));
        } else {
            clone.subtract(VectorUtils.rotateYAxis(door.mOffset, direction.getYaw()));
        }

        return formRoom(clone, direction);
    }

    /**
     * Needs at least one unit and a set mBox, both of which DungeonManager ensures for the rooms
     * it builds. Spawner nodes, groups and paths are copied, not shared, so the template stays
     * unchanged.
     */
    public GeneratedRoom formRoom(Location loc, DoorDirection direction) {
        GeneratedRoom generatedRoom = new GeneratedRoom(mPlugin, this, loc, direction);
        DungeonUnit lastUnit = mUnits.get(mUnits.size()-1);
        // The last unit gives the footprint: last unit 1x0 and height 11 give a corner of (50, 11,
        // 25) before rotation.
        Vector corner = new Vector(25  * (lastUnit.mX+1), mBox.getHeight(), 25  * (lastUnit.mZ+1));
        if(direction == DoorDirection.WEST) {
            corner = VectorUtils.rotateYAxis(corner, 270);
        } else if(direction == DoorDirection.EAST) {
            corner = VectorUtils.rotateYAxis(corner, 90);
        } else {
            corner = VectorUtils.rotateYAxis(corner, direction.getYaw());
        }

        // expand(-0.5) pulls each face in by half a block, so a 50-wide room's box is 49 wide.
        generatedRoom.mBox = BoundingBox.of(loc.toVector(), loc.toVector().add(corner)).expand(-0.5);
        for(DungeonDoor door : mDoors) {
            Vector rotatedOffset = door.mOffset.clone();
            // rotateYaw is added to the template door's yaw and mapped back through
            // DoorDirection.getDoorDirection, using the same angle as the offset rotation.
            float rotateYaw = direction.getYaw();

            if(direction == DoorDirection.WEST) {
                rotatedOffset = VectorUtils.rotateYAxis(rotatedOffset, 270);
                rotateYaw = 270;
            } else if(direction == DoorDirection.EAST) {
                rotatedOffset = VectorUtils.rotateYAxis(rotatedOffset, 90);
                rotateYaw = 90;
            } else {
                rotatedOffset = VectorUtils.rotateYAxis(rotatedOffset, direction.getYaw());
            }

            Location doorLoc = loc.clone().add(rotatedOffset);
            DungeonDoor cloneDoor = new DungeonDoor(doorLoc, door.mDoorType, DoorDirection.getDoorDirection(door.mDirection.getYaw()+rotateYaw));
            generatedRoom.mDoors.add(cloneDoor);
        }

        for(DungeonUnit unit : mUnits) {
            for(RPGSpawnerNode node : unit.mSpawners) {
                // Converts the world position to a room-relative offset, rotates it, then shifts
                // it by loc's coordinates.
                Location nodeLoc = rotate(node.getLocation().toVector().subtract(new Vector(mMinCorner.getBlockX(), mMinCorner.getBlockY(), mMinCorner.getBlockZ())), direction).toLocation(loc.getWorld()).add(loc);
                RPGSpawnerNode syncedNode = new RPGSpawnerNode(nodeLoc);
                for(RPGSpawnerGroup group : node.mGroups) {
                    RPGMob mob = group.mMob;
                    Vector groupLoc = rotate(group.mLoc.toVector().subtract(new Vector(mMinCorner.getBlockX(), mMinCorner.getBlockY(), mMinCorner.getBlockZ())), direction).add(loc.toVector());
                    Bukkit.broadcastMessage(groupLoc+"");

                    RPGSpawnerGroup syncedGroup = new RPGSpawnerGroup(mPlugin, mob, mWorld);
                    syncedGroup.mWander = group.mWander;
                    syncedGroup.mWanderSpeed = group.mWanderSpeed;
                    syncedGroup.mRadius = group.mRadius;
                    syncedGroup.setAmount(group.getAmount());
                    syncedGroup.mSpawnRate = group.mSpawnRate;
                    syncedGroup.mPathSpeed = group.mPathSpeed;
                    syncedGroup.mLoc = groupLoc.toLocation(loc.getWorld());

                    for(Vector path : group.mPath) {
                        Vector syncedPath = rotate(path.clone().subtract(new Vector(mMinCorner.getBlockX(), mMinCorner.getBlockY(), mMinCorner.getBlockZ())), direction).add(loc.toVector());
                        syncedGroup.mPath.add(syncedPath);
                    }

                    syncedNode.mGroups.add(syncedGroup);
                }

                generatedRoom.mSpawners.add(syncedNode);
            }
        }

        if(mSpawn != null) {
            Location spawnLoc = rotate(mSpawn.clone().subtract(new Vector(mMinCorner.getBlockX(), mMinCorner.getBlockY(), mMinCorner.getBlockZ())), direction).toLocation(loc.getWorld()).add(loc);
            generatedRoom.mSpawn = spawnLoc;
        }

        return generatedRoom;
    }

    private Vector rotate(Vector vec, DoorDirection direction) {
        if(direction == DoorDirection.WEST) {
            vec = VectorUtils.rotateYAxis(vec, 270);
        } else if(direction == DoorDirection.EAST) {
            vec = VectorUtils.rotateYAxis(vec, 90);
        } else {
            vec = VectorUtils.rotateYAxis(vec, direction.getYaw());
        }

        return vec;
    }

    /**
     * Steps from vec1 along the direction from Utils.getDirectionTo, showing a flame particle at
     * each step, and stops within 1.5 blocks of vec2 or after 100 steps.
     */
    private void drawLine(World world, Vector vec1, Vector vec2) {
        Location loc = vec1.toLocation(world);
        Vector dir = Utils.getDirectionTo(vec2.toLocation(world), loc);
        for(int i = 0; i < 100; i++) {
            loc.add(dir);
            ParticleEffect.SOUL_FIRE_FLAME.display(0, 0, 0, 0, 1, loc, 40);
            if (loc.distance(vec2.toLocation(world)) <= 1.5) {
                break;
            }
        }
    }
}
