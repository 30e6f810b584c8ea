package me.Ralvimex.cutscenes.camera;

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

public class CutsceneCamera
{
	/**
	 * One keyframe of a camera path: a position, a view direction, and the ticks spent travelling
	 * to it from the previous point.
	 */
	public static class CameraPoint
	{
		private final Vector mLocation;
		private final Vector mDirection;
		private final int    mTime;
		public CameraPoint(JsonElement value)
		{
			JsonObject object = value.getAsJsonObject();
			// Location is parsed against the first loaded world; only x, y, z and direction are
			// kept, so getLocation can place the point in any world.
			Location loc = Utils.getLocation(object.get("point").getAsString(), true, Bukkit.getWorlds().get(0));
			mLocation = new Vector(loc.getX(), loc.getY(), loc.getZ());
			mDirection = loc.getDirection();
			// Seconds converted to ticks, e.g. 1.5 becomes 30. A time below 0.05 truncates to 0,
			// which calculateAdds treats as a single tick.
			mTime = (int) (object.get("time").getAsDouble() * 20);
		}
		public Location getLocation(World world)
		{
			return mLocation.toLocation(world).setDirection(mDirection);
		}
		public Vector getPoint()
		{
			return mLocation.clone();
		}
		public Vector getDirection()
		{
			return mDirection.clone();
		}
	}
	private final Core                      mPlugin;
	private World                           mWorld;
	private final Player                    mPlayer;
	private List<CameraPoint>               mPoints              = new ArrayList<>();
	private Location                        mLoc;
	private BukkitRunnable                  mRotationRunnable    = null;
	private BukkitRunnable                  mCameraRunnable      = null;
	/**
	 * Futures completed once both the path and the rotation have ended.
	 */
	private final List<CompletableFuture<Void>> mWaits               = new ArrayList<>();

	public CutsceneCamera(Player player, Core plugin)
	{
		mPlugin = plugin;
		mPlayer = player;
	}

	/**
	 * Rotates the camera one rotation component per tick following the directions on the rotations object.
	 * It will set the direction of a player's head every tick.
	 * @param customRotation the rotations directions
	 */
	public void rotateCamera(CameraCustomRotation customRotation)
	{
		if (mRotationRunnable != null)
		{
			mRotationRunnable.cancel();
			mRotationRunnable = null;
		}

		// When a path is also running, the path follows the player's head each tick instead of its
		// own direction interpolation.
		List<Vector> directions = customRotation.getDirections();
		if (directions.size() > 0)
		{
			Location loc = mPlayer.getLocation().setDirection(directions.get(0));
			mPlayer.setRotation(loc.getYaw(), loc.getPitch());
			mRotationRunnable = new BukkitRunnable()
			{
				int index = 1;
				@Override
				public void run()
				{
					if (index >= directions.size())
					{
						cancel();
						mRotationRunnable = null;
						attemptWaitComplete();
						return;
					}

					Location loc = mPlayer.getLocation().setDirection(directions.get(index));
					mPlayer.setRotation(loc.getYaw(), loc.getPitch());
					index++;
				}
			};
			mRotationRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	/**
	 * Moves the camera along a list of points.
	 * It will set the position of a player and the head direction of one.
	 * @param world world the camera is in, location value is relative to the world the camera is in
	 * @param points list of points to move the camera to
	 */
	public void pathCamera(World world, List<CameraPoint> points)
	{
		if (mCameraRunnable != null)
		{
			mCameraRunnable.cancel();
			mCameraRunnable = null;
		}
		mWorld = world;
		mPoints = new ArrayList<>(points);
		if (mPoints.size() > 0)
		{
			CameraPoint point = mPoints.get(0);
			mLoc = point.getLocation(mWorld);
			mPlayer.teleport(mLoc, true);
			mCameraRunnable = new BukkitRunnable()
			{
				int            index = 1;
				int            t     = 0;
				CameraPoint    point = null;
				Vector         mPosAdd = null;
				Vector mDirAdd = null;

				// Per-tick step from the current camera spot to the target, e.g. 20 blocks over 40
				// ticks gives 0.5 blocks a tick. Direction is interpolated by component, not by
				// angle.
				private void calculateAdds()
				{
					int ticks = Math.max(1, this.point.mTime);
					mPosAdd = this.point.getPoint().subtract(mLoc.toVector()).divide(new Vector(ticks, ticks, ticks));
					mDirAdd = this.point.getDirection().subtract(mLoc.getDirection()).divide(new Vector(ticks, ticks, ticks));
				}

				@Override
				public void run()
				{
					if (index >= mPoints.size())
					{
						cancel();
						mCameraRunnable = null;
						attemptWaitComplete();
						return;
					}

					if (point == null)
					{
						point = mPoints.get(index);
						calculateAdds();
					}
					t++;
					mLoc.add(mPosAdd);
					// A custom rotation takes priority over the direction interpolated along the
					// path.
					if (mRotationRunnable != null) // Camera is currently being rotated
						mLoc.setDirection(mPlayer.getLocation().getDirection());
					else
						mLoc.setDirection(mLoc.getDirection().add(mDirAdd));
					mPlayer.teleport(mLoc, true);

					if (t >= point.mTime)
					{
						point = null;
						t = 0;
						index++;
					}
				}
			};
			mCameraRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	/**
	 * Counts as pathing while either a path or a head rotation is active.
	 */
	public boolean isPathing()
	{
		return (mCameraRunnable != null && !mCameraRunnable.isCancelled()) || (mRotationRunnable != null && !mRotationRunnable.isCancelled());
	}

	/**
	 * Completes at once when nothing is running, so a waiting script never blocks on an idle
	 * camera.
	 */
	public void addWait(CompletableFuture<Void> future)
	{
		if (!isPathing())
			future.complete(null);
		else
			mWaits.add(future);
	}

	/**
	 * Stops only the path; a running head rotation continues, and pending waits are not completed
	 * here.
	 */
	public void cancel()
	{
		if (mCameraRunnable != null)
		{
			mCameraRunnable.cancel();
			mCameraRunnable = null;;
		}
	}

	/**
	 * Called when either runnable ends; waits are released only once the other is finished too.
	 * The list is copied first so callbacks can add new waits.
	 */
	private void attemptWaitComplete()
	{
		if (!isPathing())
		{
			List<CompletableFuture<Void>> waits = new ArrayList<>(mWaits);
			mWaits.clear();
			for (CompletableFuture<Void> wait : waits)
			{
				wait.complete(null);
			}
		}
	}
}
