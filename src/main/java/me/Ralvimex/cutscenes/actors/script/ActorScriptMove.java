/*
 * Script step that walks an actor along a horizontal path at a fixed per-tick speed. Its returned
 * future completes when the path ends or the actor despawns. A task repeating every tick aims at
 * one path point at a time. Each tick it steers, steps up onto solid blocks, and pushes the new
 * location to the actor.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class ActorScriptMove implements ActorScriptAction {
    /**
     * Speeds are blocks moved per tick. The task runs every tick, so WALK covers 3 blocks a
     * second.
     */
    private static final double WALK = 0.15;
    private static final double RUN = 0.2;
    private static final double SPRINT = 0.3;

    private final double mSpeed;
    private final List<Vector> mPath = new ArrayList<>();

    public ActorScriptMove(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        String speedStr = object.get("speed").getAsString();
        switch (speedStr) {
            case "WALK" -> mSpeed = WALK;
            case "RUN" -> mSpeed = RUN;
            case "SPRINT" -> mSpeed = SPRINT;
            // Any other speed string must parse as a number, read as blocks per tick.
            default -> mSpeed = Double.parseDouble(speedStr);
        }

        for (JsonElement element : object.get("path").getAsJsonArray()) {
            // Each path point has its Y forced to 0, so only X and Z are aimed at. Height comes
            // from the step-up handling below.
            mPath.add(Utils.getVector(element.getAsString()).setY(0));
        }
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        new BukkitRunnable() {
            int pathIndex = 0;
            @Override
            public void run() {
                // This is checked before every move: an exhausted path or a despawned actor
                // cancels the task and completes the future returned below.
                if (pathIndex >= mPath.size() || !actor.isSpawned()) {
                    cancel();
                    future.complete(null);
                } else {
                    Vector pathPoint = mPath.get(pathIndex);
                    Location loc = actor.getEntity().getLocation();
                    Vector dir = Utils.getDirectionTo(pathPoint.toLocation(cutscene.getWorld()), loc).setY(0).normalize();

                    // Facing follows the walk direction only while the actor is neither focused on
                    // an entity nor look-locked.
                    if (!actor.isFocusingOnEntity() && !actor.isLookLocked()) {
                        actor.setDirection(dir);
                    }

                    // Within one step of the point, the actor snaps to its X and Z and moves on to
                    // the next point. For example, walking from x=0 toward x=1 at 0.15, six ticks
                    // reach 0.9. The gap is then 0.1, which is under 0.15, so the seventh tick
                    // snaps to 1.
                    if (loc.toVector().setY(0).distance(pathPoint.clone().setY(0)) < mSpeed) {
                        loc.setX(pathPoint.getX());
                        loc.setZ(pathPoint.getZ());
                        ++pathIndex;
                    } else {
                        loc.add(dir.multiply(mSpeed));
                    }

                    // Step the actor up onto solid blocks it would otherwise walk into
                    BoundingBox entityBox = actor.getEntity().getBoundingBox();
                    Block block = loc.getBlock();
                    // The location keeps rising while the block there is solid and overlaps the
                    // entity's box. The block is read again after each rise, so stacked blocks are
                    // climbed one by one.
                    while (block.getType().isSolid() && (block.getCollisionShape().overlaps(entityBox) || block.getBoundingBox().overlaps(entityBox))) {
                        // Against a collision shape, the location rises by the height of each
                        // sub-box that contains it. If no sub-box contains it, the loop stops.
                        if (block.getCollisionShape().overlaps(entityBox)) {
                            boolean stepped = false;
                            for (BoundingBox box : block.getCollisionShape().getBoundingBoxes()) {
                                if (box.contains(loc.toVector())) {
                                    loc.add(0, box.getHeight(), 0);
                                    entityBox.shift(0, box.getHeight(), 0);
                                    stepped = true;
                                }
                            }
                            if (!stepped) {
                                break;
                            }
                        } else if (block.getBoundingBox().overlaps(entityBox)) {
                            loc.add(0, block.getBoundingBox().getHeight(), 0);
                            entityBox.shift(0, block.getBoundingBox().getHeight(), 0);
                        }
                        block = loc.getBlock();
                    }

                    // A sitting actor sits again silently before its location is updated.
                    if (actor.isSitting()) {
                        actor.sit(true);
                    }

                    actor.updateLocation(loc);
                }
            }
        }.runTaskTimer(Core.getInstance(), 0, 1);

        return future;
    }
}
