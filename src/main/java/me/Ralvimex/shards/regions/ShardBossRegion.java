/*
 * Boss arena that can be sealed by filling air blocks around its perimeter with barriers and
 * unsealed by turning them back to air. cacheBlocks must run first: it binds the instance and
 * world and, over fifty ticks, records which perimeter positions near ground level are air.
 * Sealing is reference counted: activateTicket and deactivateTicket raise and lower a count, and
 * blocks change only when the count leaves or returns to zero.
 */
package me.Ralvimex.shards.regions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShardBossRegion {
    private JsonObject mJson;
    private String mName;
    private CubicRegion mRegion;
    private int mGroundLevel;
    private List<Vector> mEdges;
    private JsonArray mSpawners;
    private int mTickets = 0;
    private final List<Vector> mBlockVectors = new ArrayList<>();
    private World mWorld = null;
    private ShardInstance mInstance = null;

    public ShardBossRegion(JsonObject json) {
        mJson = json;

        mName = json.get("name").getAsString();
        mGroundLevel = json.get("groundLevel").getAsInt();

        // mRegion and mEdges stay null when region is not a JSON object.
        JsonElement regionElement = json.get("region");
        if (regionElement.isJsonObject()) {
            mRegion = new CubicRegion(regionElement.getAsJsonObject());
            // Edges are taken at the ground level, and cacheBlocks then offsets them vertically.
            mEdges = mRegion.getEdges(mGroundLevel);
        }

        if (json.has("spawners")) {
            mSpawners = json.getAsJsonArray("spawners");
        }
    }

    public void cacheBlocks(ShardInstance instance) {
        mInstance = instance;
        mWorld = instance.mWorld;

        // Scans one layer per tick around the ground level, caching air blocks along the edges
        new BukkitRunnable() {
            // The offset runs from -25 through 24, fifty layers in all, so a ground level of 64
            // covers heights 39 to 88.
            int y = -25;
            public void run() {
                for (Vector vector : mEdges) {
                    Block block = mWorld.getBlockAt(vector.getBlockX(), vector.getBlockY() + y, vector.getBlockZ());
                    if (block.getType() == Material.AIR) {
                        // Only air positions are stored, so sealing never replaces existing blocks
                        // and unsealing clears only spots that were air at scan time.
                        mBlockVectors.add(new Vector(block.getX(), block.getY(), block.getZ()));
                    }
                }

                y++;
                if (y >= 25) {
                    cancel();
                }
            }
        }.runTaskTimer(Core.getInstance(), 0L, 1L);
    }

    public List<Vector> getBlockVectors() {
        return mBlockVectors;
    }

    public CubicRegion getRegion() {
        return mRegion;
    }

    public JsonArray getSpawnerArray() {
        return mSpawners;
    }

    public List<Vector> getEdges() {
        return mEdges;
    }

    public void activateTicket() {
        // Tickets taken before cacheBlocks are ignored and not counted.
        if (mWorld == null) {
            return;
        }

        // Only the first ticket places barriers and announces, and later ones just add to the
        // count.
        if (mTickets == 0) {
            for (Vector vector : mBlockVectors) {
                Location loc = vector.toLocation(mWorld);
                if (!loc.isWorldLoaded()) {
                    // Stops at the first position whose world is not loaded, leaving the remaining
                    // positions unchanged.
                    break;
                }
                mWorld.getBlockAt(loc).setType(Material.BARRIER);
            }
            mInstance.sendShardMessage(ChatColor.translateAlternateColorCodes('&', "&6" + mName + " &ehas been sealed off!"));
        }

        mTickets++;
    }

    public void deactivateTicket() {
        if (mWorld == null) {
            return;
        }

        // Only the ticket that brings the count back to zero removes the barriers and announces.
        mTickets--;
        if (mTickets == 0) {
            for (Vector vector : mBlockVectors) {
                Location loc = vector.toLocation(mWorld);
                if (!loc.isWorldLoaded()) {
                    break;
                }
                mWorld.getBlockAt(loc).setType(Material.AIR);
            }
            mInstance.sendShardMessage(ChatColor.translateAlternateColorCodes('&', "&6" + mName + " &ehas been unsealed."));
        }
    }

    public boolean isActive() {
        return mTickets > 0;
    }
}
