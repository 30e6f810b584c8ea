package me.Ralvimex.abilities.core.refactor.objects;

import me.Ralvimex.packets.WrapperPlayServerEntityTeleport;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * Generic ability object displayed as an item on an invisible armor stand
 */
public class AbilityObject 
{
	/**
	 * The stand is kept this far below the visual point so the head-slot item shows at the given
	 * location; every move and getLocation applies the same offset both ways.
	 */
	private static final double Y_OFFSET = 1.4D;
	
	private final ItemStack mItem;
	protected ArmorStand mStand;
	private double mAngle = 0;
	private double mRotationOffset = 0;
	private boolean mFlat = false;
	
	public AbilityObject(ItemStack item)
	{
		// Cloned so later changes to the caller's stack do not alter the displayed helmet.
		this.mItem = item.clone();
	}
	
	/**
	 * Activate the projectile at the specified starting location
	 * @param loc the activation location
	 */
	public void activate(Location loc)
	{
		// Only the first call spawns a stand; later calls while mStand is set do nothing, even
		// after the stand was removed.
		loc = loc.clone().subtract(0, Y_OFFSET, 0);
		if (mStand == null)
		{
			final Location finalLoc = loc;
			// Setup runs in the spawn callback, before the stand is added to the world, so it
			// never appears visible or without the item.
			this.mStand = loc.getWorld().spawn(loc, ArmorStand.class,
					entity -> 
					{
						entity.setVisible(false);
						entity.setGravity(false);
						entity.setMarker(true);
						entity.setInvulnerable(true);
						entity.setHeadPose(getAngle(finalLoc.getPitch()));
						entity.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);
						entity.getEquipment().setHelmet(mItem);
					});
			this.mStand.addScoreboardTag("RemoveOnEnableTag");
			this.mStand.addScoreboardTag("NameTagEntity");
		}
	}
	
	/**
	 * Teleports the projectile to a new location with a location based direction
	 * @param loc the new location
	 */
	public void move(Location loc)
	{
		move(loc, loc.getDirection());
	}
	
	/**
	 * Teleports the projectile to a new location with a custom direction
	 * @param loc the new location
	 * @param dir the direction
	 */
	public void move(Location loc, Vector dir)
	{
		// Direction is normalized so setDirection gets pitch and yaw from direction alone; a zero
		// vector cannot be normalized here.
		dir = dir.clone().normalize();
		Location l = loc.clone().subtract(0, Y_OFFSET, 0);
		l.setDirection(dir);
		this.mStand.setHeadPose(getAngle(l.getPitch()));
		// Updates locally
		this.mStand.teleport(l);
		// Updates for other clients
		WrapperPlayServerEntityTeleport packetTeleport = new WrapperPlayServerEntityTeleport();
		packetTeleport.setX(l.getX());
		packetTeleport.setY(l.getY());
		packetTeleport.setZ(l.getZ());
		packetTeleport.setYaw(l.getYaw());
		packetTeleport.setPitch(l.getPitch());
		packetTeleport.setEntityID(this.mStand.getEntityId());
		// The same tag as the scoreboard tag on the stand, carried on the packet handle.
		packetTeleport.getHandle().setMeta("NameTagEntity", true);
		// Only players already tracking the stand get the packet; the teleport call above covers
		// the server side.
		for (Player player : this.mStand.getTrackedPlayers())
			packetTeleport.sendPacket(player);
	}
	
	/**
	 * Destroy the projectile
	 */
	public void destroy()
	{
		// Throws if activate was never called, because mStand is still null.
		this.mStand.remove();
	}
	
	/**
	 * Check if the projectile is active
	 * @return true if active
	 */
	public boolean isActive()
	{
		return this.mStand != null && this.mStand.isValid();
	}
	
	/**
	 * Get the current projectile location
	 * @return the current location
	 */
	public Location getLocation()
	{
		// Adds the offset back, so the result matches the location passed to activate or move.
		return this.mStand != null ? this.mStand.getLocation().add(0, Y_OFFSET, 0) : null;
	}
	
	/**
	 * Set the rotation angle of the projectile
	 * @param angle the new angle
	 */
	public void setAngle(double angle)
	{
		this.mAngle = angle;
	}
	
	/**
	 * Set the rotational offset on the projectile
	 * @param offset the rotation offset
	 */
	public void setRotationOffset(double offset)
	{
		this.mRotationOffset = offset;
	}
	
	/**
	 * Get the current rotation offset
	 * @return the rotation offset
	 */
	public double getRotationOffset()
	{
		return this.mRotationOffset;
	}
	
	/**
	 * Get the rotation angle of the projectile
	 * @param pitch the pitch value
	 * @return the angle
	 */
	private EulerAngle getAngle(float pitch)
	{
		// Pitch and offset are in degrees. With the object flat, the rotation goes to the Y axis
		// and Z is fixed at 90 degrees, so the item lies sideways.
		final double rotation = Math.toRadians(pitch + this.mRotationOffset);
		return this.mFlat ? new EulerAngle(0, -rotation, Math.toRadians(90)) : new EulerAngle(rotation, 0, 0);
	}
	
	/**
	 * Whether the object should be flat
	 * @param flat whether the object should be flat
	 */
	public void setFlat(boolean flat)
	{
		this.mFlat = flat;
	}
}
