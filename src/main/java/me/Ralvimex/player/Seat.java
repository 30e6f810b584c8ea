/*
 * Seats an entity by spawning a non-expiring area effect cloud just below it and adding the entity
 * as its passenger. The cloud carries a scoreboard tag and metadata pointing back to this Seat,
 * and a living entity's EntityData also records the Seat. A task running every tick copies the
 * rider's yaw and pitch into mLoc until the cloud is gone.
 */
package me.Ralvimex.player;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class Seat
{
	public Core mPlugin;
	public final Entity mEntity;
	public AreaEffectCloud mCloud;
	public Location mLoc;
	
	public Seat(Core plugin, Entity entity, Location loc)
	{
		mPlugin = plugin;
		mEntity = entity;
		mLoc = loc;
	}
	
	public void sit()
	{
		sit(false);
	}
	
	public void sit(boolean silent)
	{
		Location loc = mEntity.getLocation();
		// Works on a copy with yaw and pitch zeroed, so the cloud spawns facing a fixed way and
		// the entity's own location object is left alone.
		Location l = loc.clone();
		l.setYaw(0);
		l.setPitch(0);
		
		mCloud = mEntity.getWorld().spawn(l.subtract(0, 0.55, 0), AreaEffectCloud.class, (cloud) ->
		{
			cloud.setDuration(Integer.MAX_VALUE);
			// Radius 0 and wait time 0 leave the cloud with no area, and the MAX_VALUE duration
			// keeps it from expiring on its own.
			cloud.setRadius(0);
			cloud.setWaitTime(0);
			cloud.setGravity(false);
			cloud.setInvulnerable(true);
			cloud.addScoreboardTag("RemoveOnEnableTag");
			cloud.setMetadata("DismountMetakey", new FixedMetadataValue(mPlugin, this));
		});
		
		mCloud.addPassenger(mEntity);
		
		if (!silent)
		{
			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1f, 0.75f);
			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.BLOCK_WOOD_PLACE, 1f, 0.65f);
		}

		if (mEntity instanceof LivingEntity le)
		{
			EntityData eData = mPlugin.mEntityManager.getEntityData(le);
			if (eData != null)
			{
				eData.mSeat = this;
			}
		}
		
		new BukkitRunnable()
		{
			public void run()
			{
				// Once the cloud is removed or invalid, the timer cancels itself and clears
				// mCloud; otherwise it would run forever.
				if (mCloud == null || !mCloud.isValid())
				{
					cancel();
					mCloud = null;
					return;
				}
				
				// mLoc must be non-null, or this task fails on its first tick.
				mLoc.setYaw(mEntity.getLocation().getYaw());
				mLoc.setPitch(mEntity.getLocation().getPitch());
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
