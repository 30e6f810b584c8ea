/*
 * Loads dungeon room templates and dungeon definitions from JSON files under the plugin's data
 * folder into two lists, and finds entries in them by case-insensitive id. loadRooms must run
 * before loadDungeons, because each dungeon file resolves its spawn room and room ids through
 * getRoom against mRooms. Both loaders clear their list, create their folder if it is missing and
 * walk it recursively, reading only files ending in .json. Room loading also splits each room into
 * 25-block units and saves unit schematics from the world when the first one is absent.
 */
package me.Ralvimex.dungeons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.epicstructures.StructurePlugin;
import com.playmonumenta.epicstructures.utils.CommandUtils;
import com.sk89q.worldedit.math.BlockVector3;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class DungeonManager {

    /**
     * Dungeons keep references to the DungeonRoom objects in mRooms at load time, so rooms
     * reloaded afterwards are new objects that existing dungeons don't see until loadDungeons runs
     * again.
     */
    private List<Dungeon> mDungeons = new ArrayList<>();
    private List<DungeonRoom> mRooms = new ArrayList<>();

    private Core mPlugin;

    public DungeonManager(Core core) {
        this.mPlugin = core;
    }

    /**
     * Linear scan returning the first room whose id matches ignoring case, or null; if two files
     * share an id, the one loaded first shadows the other.
     */
    public DungeonRoom getRoom(String id) {
        for (DungeonRoom room : mRooms) {
            if (room.mId.equalsIgnoreCase(id)) {
                return room;
            }
        }

        return null;
    }

    public Dungeon getDungeon(String id) {
        for (Dungeon dungeon : mDungeons) {
            if (dungeon.mId.equalsIgnoreCase(id)) {
                return dungeon;
            }
        }

        return null;
    }

    public void loadDungeons() {
        mDungeons.clear();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Dungeons...");
        JsonParser parser = new JsonParser();
        File folder = new File(mPlugin.getDataFolder() + File.separator + "dungeons" + File.separator + "dungeon_jsons");
        if(!folder.exists()) {
            folder.mkdirs();
        }

        int loaded = 0;
        for(File file : folder.listFiles()) {
            loaded += loadDungeonFiles(parser, file);
        }
    }

    /**
     * Walks depth-first: directories recurse, files not ending in .json are ignored, and each JSON
     * file must hold an object with "id", "spawnRoom" and a "rooms" array of room ids. The return
     * value is the sum of the counts from the recursive calls.
     */
    private int loadDungeonFiles(JsonParser parser, File file) {
        int index = 0;

        if(file.isDirectory()) {
            for(File f : file.listFiles()) {
                index += loadDungeonFiles(parser, f);
            }
        } else if(file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                // A missing key makes Gson's get return null and the next call throw, and the
                // catch blocks below then skip only this file.
                String id = json.get("id").getAsString();
                DungeonRoom spawnRoom = getRoom(json.get("spawnRoom").getAsString());

                // An unknown spawn room rejects the whole dungeon, whereas unknown entries in
                // "rooms" are skipped one at a time and the dungeon still loads.
                if (spawnRoom == null) {
                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "The Dungeon " + id + " does not have a valid spawn room! Ignoring...");
                    return 0;
                }

                Dungeon dungeon = new Dungeon(mPlugin, id, spawnRoom);

                for (JsonElement roomElement : json.get("rooms").getAsJsonArray()) {
                    String roomId = roomElement.getAsString();
                    DungeonRoom room = getRoom(roomId);

                    if (room == null) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "The Dungeon " + id + " tried to load the Dungeon Room " + roomId + ", but it does not exist! Ignoring this room...");
                        continue;
                    }

                    dungeon.mRooms.add(room);
                }

                mDungeons.add(dungeon);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return index;
    }

    public void loadRooms() {
        mRooms.clear();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Dungeon Rooms...");
        JsonParser parser = new JsonParser();
        File folder = new File(mPlugin.getDataFolder()+File.separator+"dungeons" +File.separator+"rooms");
        if(!folder.exists()) {
            folder.mkdirs();
        }

        int loaded = 0;
        for(File file : folder.listFiles()) {
            loaded += loadRoomFiles(parser, file);
        }
    }

    /**
     * Builds one DungeonRoom per JSON file, needing "id", "world", "corner1", "corner2" and
     * "type", with "required", "spawn", "entrances" and "doors" optional. An exception not caught
     * by a named clause is swallowed without a message, so such a room just doesn't appear.
     */
    private int loadRoomFiles(JsonParser parser, File file) {
        int index = 0;

        if(file.isDirectory()) {
            for(File f : file.listFiles()) {
                index += loadRoomFiles(parser, f);
            }
        } else if(file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)){
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                World world = Bukkit.getWorld(json.get("world").getAsString());

                Vector vec1 = Utils.getVector(json.get("corner1").getAsString());
                Vector vec2 = Utils.getVector(json.get("corner2").getAsString());

                // Utils.minMaxVectors reorders the two corners, and everything below treats vec1
                // and corner1 as the low corner and corner2 as the high one.
                Vector[] minmaxed = Utils.minMaxVectors(vec1, vec2);
                vec1 = minmaxed[0];
                vec2 = minmaxed[1];

                BlockVector3 corner1 = BlockVector3.at(Math.round(vec1.getX()), Math.round(vec1.getY()), Math.round(vec1.getZ()));
                BlockVector3 corner2 = BlockVector3.at(Math.round(vec2.getX()), Math.round(vec2.getY()), Math.round(vec2.getZ()));

                // Corners are inclusive, so the box is the block extent plus one on each axis and
                // sits at the origin, not at world coordinates; corners (100, 60, 200) and (149,
                // 70, 224) give widths of 50, 11 and 25.
                int boundX = corner2.getX() - corner1.getX();
                int boundY = corner2.getY() - corner1.getY();
                int boundZ = corner2.getZ() - corner1.getZ();

                BoundingBox boundingBox = BoundingBox.of(new Vector(0, 0, 0), new Vector(boundX+1, boundY+1, boundZ+1));
                DungeonRoom room = new DungeonRoom(mPlugin, id, world, corner1, corner2);
                room.mBox = boundingBox.clone();
                room.mType = json.get("type").getAsString();
                if(json.has("required")) {
                    room.mRequired = json.get("required").getAsBoolean();
                }

                if(json.has("spawn")) {
                    room.mSpawn = Utils.getVector(json.get("spawn").getAsString());
                }

                // Entrances are the doors that load can align a placement on, while doors are
                // copied and rotated into each GeneratedRoom by formRoom; both are built from the
                // JSON element with the room's world and corners.
                if(json.has("entrances")) {
                    JsonArray doorArray = json.get("entrances").getAsJsonArray();

                    for(JsonElement doorElement : doorArray) {
                        DungeonDoor door = new DungeonDoor(doorElement, world, corner1, corner2);
                        room.mEntrances.add(door);
                    }
                }

                if(json.has("doors")) {
                    JsonArray doorArray = json.get("doors").getAsJsonArray();

                    for (JsonElement doorElement : doorArray) {
                        DungeonDoor door = new DungeonDoor(doorElement, world, corner1, corner2);
                        room.mDoors.add(door);
                    }
                }

                // Unit counts per axis: the 50 by 25 example gives unitX 2 and unitZ 1. The check
                // below drops rooms whose X or Z width isn't a multiple of 25 before they are
                // added, discarding the doors already read.
                int unitX = (int) (boundingBox.getWidthX()/25);
                int unitZ = (int) (boundingBox.getWidthZ()/25);

                if(Math.round(boundingBox.getWidthX()) % 25 != 0 || Math.round(boundingBox.getWidthZ()) % 25 != 0) {
                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "The Dungeon Room " + id + " does not have dimensions that are divisible by 25! Ignoring this room...");
                    return 0;
                }

                // Only the schematic for unit 0x0 is checked; if it exists, no unit is saved, even
                // if another unit's file is absent.
                File schematicFile = CommandUtils.getAndValidateSchematicPath(StructurePlugin.getInstance(), id + "_0x0", false);
                if(!schematicFile.exists()) {
                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "The Dungeon Room " + id + " seems to not have any schematics linked to it! Saving them now...");
                    for(int x = 0; x < unitX; x++) {
                        for(int z = 0; z < unitZ; z++) {
                            // Each unit is a 25 by 25 column spanning the room's full height; with
                            // the example corners, unit 1x0 runs from (125, 60, 200) to (149, 70,
                            // 224).
                            BlockVector3 unitMin = corner1.add(25 * x, 0, 25 * z);
                            BlockVector3 unitMax = corner1.add(25 * (x+1) - 1, corner2.getBlockY() - corner1.getBlockY(), 25 * (z+1) - 1);
                            String addon = "_" + x + "x" + z;
                            StructurePlugin.getInstance().mStructureManager.saveSchematic(id + addon, unitMin, unitMax, null, world);
                        }
                    }
                }

                // Units are added in x-major order, so the last one has the highest x and z, and
                // DungeonRoom.formRoom reads the room's footprint from that last unit; each unit's
                // name matches the schematic saved above.
                for(int x = 0; x < unitX; x++) {
                    for(int z = 0; z < unitZ; z++) {
                        BoundingBox box = BoundingBox.of(vec1.clone().add(new Vector(25 * x, 0, 25 * z)),
                                vec1.clone().add(new Vector(25 * (x+1) - 1, corner2.getBlockY() - corner1.getBlockY(), + 25 * (z+1) - 1)));

                        box.getCenter().toLocation(world);
                        String schematicPath = id + "_" + x + "x" + z;
                        DungeonUnit unit = new DungeonUnit(schematicPath, x, z);
                        room.mUnits.add(unit);
                    }
                }

                mRooms.add(room);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WrapperCommandSyntaxException e) {
                e.printStackTrace();
            } catch(Exception ignored) {

            }
        }

        return index;
    }
}
