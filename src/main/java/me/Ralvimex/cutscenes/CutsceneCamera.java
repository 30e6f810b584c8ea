/*
 * Moves a player's view along a path of camera points by teleporting them once per server tick,
 * stepping position and look direction linearly between consecutive points. pathCamera stops any
 * running path, jumps to the first point and schedules a repeating task, which walks the remaining
 * points, each over its own tick count, and then stops itself. Futures passed to addWait complete
 * when a path runs to its end, or at once if no path is running.
 */
package me.Ralvimex.cutscenes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CutsceneCamera {

    private final Core mPlugin;
    private World mWorld;
    private final Player mPlayer;

    public static class CameraPoint {
        private final Vector mLocation;
        private final Vector mDirection;
        private final int mTime;

        /**
         * Reads "point" as a location in the server's first world and "time" in seconds, stored as
         * ticks at 20 per second with truncation: 1.5 gives 30 and 0.07 gives 1. Only coordinates
         * and direction are kept, so getLocation can place the point in any world.
         */
        public CameraPoint(JsonElement value) {
            JsonObject object = value.getAsJsonObject();
            Location loc = Utils.getLocation(object.get("point").getAsString(), true, Bukkit.getWorlds().get(0));

            mLocation = new Vector(loc.getX(), loc.getY(), loc.getZ());
            mDirection = loc.getDirection();
            mTime = (int)(object.get("time").getAsDouble() * 20);
        }

        public Location getLocation(World world) {
            return mLocation.toLocation(world).setDirection(mDirection);
        }

        /**
         * Returns a copy because calculateAdds subtracts from the result in place.
         */
        public Vector getPoint() {
            return mLocation.clone();
        }

        public Vector getDirection() {
            return mDirection.clone();
        }
    }

    private List<CameraPoint> mPoints = new ArrayList<>();
    private Location mLoc;
    private BukkitRunnable mCameraRunnable = null;
    private final List<CompletableFuture<Void>> mWaits = new ArrayList<>();

    public CutsceneCamera(Player player, Core plugin) {
        mPlugin = plugin;
        mPlayer = player;
    }

    public void pathCamera(World world, List<CameraPoint> points) {
        if (mCameraRunnable != null) {
            mCameraRunnable.cancel();
            mCameraRunnable = null;
        }
        mWorld = world;
        mPoints = new ArrayList<>(points);
        // An empty point list only stops the old path, so isPathing then reports false and nothing
        // teleports.
        if (mPoints.size() > 0) {
            CameraPoint point = mPoints.get(0);

            // mLoc is the live camera position that every tick adds to in place, so each segment's
            // step is measured from where the camera actually is.
            mLoc = point.getLocation(mWorld);
            mPlayer.teleport(mLoc, true);

            mCameraRunnable = new BukkitRunnable() {
                // index starts at 1 because the teleport above already reached point 0. With a
                // single point, the first tick finds nothing left and ends the path.
                int index = 1;
                int t = 0;
                CameraPoint point = null;
                Vector mPosAdd = null;
                Vector mDirAdd = null;

                // Per-tick position and direction steps toward the current target point
                private void calculateAdds() {
                    // Each tick moves one-time-th of the remaining gap, e.g. a 10-block gap over
                    // 20 ticks moves 0.5 blocks per tick. A zero time covers the gap in one tick.
                    int ticks = Math.max(1, this.point.mTime);
                    mPosAdd = point.getPoint().subtract(mLoc.toVector()).divide(new Vector(ticks, ticks, ticks));
                    mDirAdd = point.getDirection().subtract(mLoc.getDirection()).divide(new Vector(ticks, ticks, ticks));
                }

                @Override
                public void run() {
                    // Past the last point, the task stops and clears the field so isPathing is
                    // false, then completes the queued waits. The list is copied and cleared
                    // first, so a callback that starts a new path and queues a wait adds to the
                    // fresh list rather than the one being iterated.
                    if (index >= mPoints.size()) {
                        cancel();
                        mCameraRunnable = null;
                        List<CompletableFuture<Void>> waits = new ArrayList<>(mWaits);
                        mWaits.clear();
                        for (CompletableFuture<Void> wait : waits) {
                            wait.complete(null);
                        }
                        return;
                    }
                    if (this.point == null) {
                        this.point = mPoints.get(index);
                        calculateAdds();
                    }

                    this.t++;
                    mLoc.add(mPosAdd);
                    mLoc.setDirection(mLoc.getDirection().add(mDirAdd));
                    mPlayer.teleport(mLoc, true);

                    // A segment ends after point.mTime ticks, 30 for a 1.5-second point. The next
                    // tick then loads the following point.
                    if (this.t >= this.point.mTime) {
                        this.point = null;
                        this.t = 0;
                        this.index++;
                    }
                }
            };
            mCameraRunnable.runTaskTimer(mPlugin, 0, 1);
        }
    }

    public boolean isPathing() {
        return mCameraRunnable != null && !mCameraRunnable.isCancelled();
    }

    public void addWait(CompletableFuture<Void> future) {
        if (!isPathing()) {
            future.complete(null);
        } else {
            mWaits.add(future);
        }
    }

    public void cancel() {
        if (mCameraRunnable != null) {
            mCameraRunnable.cancel();
            mCameraRunnable = null;
        }
    }
}
