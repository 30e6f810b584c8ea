/*
 * Shows an item as a floating visual by putting it on the head of an invisible, gravity-free
 * marker armor stand and moving that stand. activate spawns the stand, and move repositions it,
 * setting the head pose from the pitch and also sending a teleport packet to each tracking player.
 * destroy removes the stand. Locations passed in and returned are shifted by Y_OFFSET, so callers
 * work with the item's height, not the stand's feet. move, destroy and getHeadPose users need
 * activate to have run first, since mStand is used directly.
 */
package me.Ralvimex.abilities.refactor.objects;

import me.Ralvimex.packets.WrapperPlayServerEntityTeleport;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class AbilityObject {
    /**
     * Gap between a caller's location and the stand's feet: 1.4 is subtracted on the way in and
     * added back in getLocation.
     */
    private static final double Y_OFFSET = 1.4;
    protected ArmorStand mStand;
    private final ItemStack mItem;
    private double mAngle = 0, mRotationOffset = 0;
    private boolean mFlat = false;

    public AbilityObject(ItemStack item) {
        // A clone is kept so later changes to the caller's stack do not alter the helmet.
        mItem = item.clone();
    }

    public void activate(Location loc) {
        loc = loc.clone().subtract(0, Y_OFFSET, 0);
        // A second call while a stand is held does nothing, even if that stand was removed;
        // AbilityProjectile clears mStand before activating to get a fresh one.
        if (mStand == null) {
            Location finalLoc = loc;
            // The consumer sets up the stand before it joins the world, so it never shows with
            // default visibility or an empty head.
            mStand = loc.getWorld().spawn(loc, ArmorStand.class, entity -> {
                entity.setVisible(false);
                entity.setGravity(false);
                entity.setMarker(true);
                entity.setInvulnerable(true);
                entity.setHeadPose(getAngle(finalLoc.getPitch()));
                entity.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);
                entity.getEquipment().setHelmet(mItem);
            });
            mStand.addScoreboardTag("RemoveOnEnableTag");
            mStand.addScoreboardTag("NameTagEntity");
        }
    }

    public void move(Location loc) {
        move(loc, loc.getDirection());
    }

    public void move(Location loc, Vector dir) {
        dir = dir.clone().normalize();
        Location l = loc.clone().subtract(0, Y_OFFSET, 0);
        l.setDirection(dir);
        mStand.setHeadPose(getAngle(l.getPitch()));
        mStand.teleport(l, true);

        // Players tracking the stand also get a teleport packet with the same position and angles,
        // marked with the NameTagEntity meta flag.
        WrapperPlayServerEntityTeleport packetTeleport = new WrapperPlayServerEntityTeleport();
        packetTeleport.setX(l.getX());
        packetTeleport.setY(l.getY());
        packetTeleport.setZ(l.getZ());
        packetTeleport.setYaw(l.getYaw());
        packetTeleport.setPitch(l.getPitch());
        packetTeleport.setEntityID(mStand.getEntityId());
        packetTeleport.getHandle().setMeta("NameTagEntity", true);
        for (Player player : mStand.getTrackedPlayers()) packetTeleport.sendPacket(player);
    }

    public void destroy() {
        mStand.remove();
    }

    public boolean isActive() {
        return mStand != null && mStand.isValid();
    }

    public Location getLocation() {
        return mStand != null ? mStand.getLocation().add(0, Y_OFFSET, 0) : null;
    }

    public void setAngle(double angle) {
        mAngle = angle;
    }

    public void setRotationOffset(double offset) {
        mRotationOffset = offset;
    }

    public double getRotationOffset() {
        return mRotationOffset;
    }

    /**
     * Pitch plus the spin offset, in radians, tilts the head about X; in flat mode it turns about
     * Y instead, with the item rolled 90 degrees on Z. For example, pitch 30 with offset 15 gives
     * an X angle of about 0.785 rad.
     */
    private EulerAngle getAngle(float pitch) {
        double rotation = Math.toRadians(pitch + mRotationOffset);
        return mFlat ? new EulerAngle(0, -rotation, Math.toRadians(90))
                : new EulerAngle(rotation, 0, 0);
    }

    public void setFlat(boolean flat) {
        mFlat = flat;
    }
}
