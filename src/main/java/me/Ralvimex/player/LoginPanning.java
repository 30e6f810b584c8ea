/*
 * Moves players in spectator mode around a looping camera path for a login view. The constructor
 * reads a world, a speed and a list of key points from a JSON config. It expands each pair of
 * neighbouring key points into per-tick locations, with the last point joined back to the first.
 * addPlayer teleports the player to the start and then runs a task each tick that steps through
 * the path. The task stops once the player leaves or removePlayer drops them from the shared
 * active list.
 */
package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LoginPanning {

    private final List<UUID> mActivePlayers = new ArrayList<>();
    private final Core mPlugin;
    private final World mWorld;
    private List<Location> mMasterPoints = new ArrayList<>();
    private List<Location> mTPPoints;
    private final double mSpeed;

    public LoginPanning(Core plugin, JsonObject config) {
        mPlugin = plugin;

        mWorld = Bukkit.getWorld(config.get("loginCameraWorld").getAsString());
        mSpeed = config.get("loginCameraSpeed").getAsDouble();

        JsonArray points = config.get("loginCameraPoints").getAsJsonArray();
        for (JsonElement element : points) {
            // A config entry that fails to resolve stops the constructor here; the path is built
            // only after every point has loaded.
            mMasterPoints.add(Utils.getLocation(element.getAsString(), true, mWorld));
        }

        mTPPoints = calculateCameraPath();
    }

    /**
     * The number of frames is the distance divided by mSpeed. With distance 10 and speed 0.5 there
     * are 20 frames, and 20.4 frames gives 21 points, because the loop runs while i is below a
     * fractional bound. Coincident points give 0 frames and no points.
     */
    private List<Location> calculateBetween(Location from, Location to) {
        List<Location> points = new ArrayList<>();
        Location loc = from.clone();
        double frames = loc.distance(to) / mSpeed;
        Vector move = Utils.getDirectionTo(to, from, false).multiply(1d / frames);
        Vector look = from.getDirection().normalize();
        // The change in facing is split into equal per-frame steps. Vector.add changes look in
        // place, so the facing accumulates from start to end.
        Vector turnVector = to.getDirection().normalize().subtract(from.getDirection().normalize());
        double x = turnVector.getX() / frames;
        double y = turnVector.getY() / frames;
        double z = turnVector.getZ() / frames;

        for (int i = 0; i < frames; i++) {
            loc.add(move);
            loc.setDirection(look.add(new Vector(x, y, z)));
            points.add(loc.clone());
        }

        return points;
    }

    public List<Location> calculateCameraPath() {
        List<Location> points = new ArrayList<>();

        for (int i = 0; i < mMasterPoints.size(); i++) {
            Location from = mMasterPoints.get(i);
            // The last key point is joined back to the first, so the path loops.
            Location to = (i + 1 < mMasterPoints.size()) ? mMasterPoints.get(i + 1) : mMasterPoints.get(0);

            points.addAll(calculateBetween(from, to));
        }

        return points;
    }

    public void addPlayer(Player player) {
        if (mActivePlayers.contains(player.getUniqueId()))
            return;
        mActivePlayers.add(player.getUniqueId());

        // mTPPoints must be non-empty, since index 0 is the starting point.
        CompletableFuture<Boolean> future = player.teleportAsync(mTPPoints.get(0));

        future.thenApply(result -> {
            player.setGameMode(GameMode.SPECTATOR);

            new BukkitRunnable() {
                int index = 0;

                @Override
                public void run() {
                    if (player.isOnline() && mActivePlayers.contains(player.getUniqueId())) {
                        // Spectator mode is set again on every tick.
                        player.setGameMode(GameMode.SPECTATOR);
                        Location loc = mTPPoints.get(index);

                        ((CraftPlayer) player).getHandle().b.teleport(loc);

                        index++;
                        // Wraps to the start, so the camera keeps circling until the player is
                        // removed.
                        if (index >= mTPPoints.size())
                            index = 0;
                    } else {
                        // Also covers a player who logged out; the entry is removed here as well,
                        // so a later addPlayer can start the player again.
                        cancel();
                        mActivePlayers.remove(player.getUniqueId());
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);

            return result;
        });
    }

    public void removePlayer(Player player) {
        // Only drops the player from the list; the running task sees this on its next tick and
        // cancels itself.
        mActivePlayers.remove(player.getUniqueId());
    }

}
