// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.vehicle;

import org.bukkit.block.Block;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.HandlerList;

/**
 * A vehicle runs into a block.
 */
public class VehicleBlockCollisionEvent extends VehicleEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Block mBlock;

    public VehicleBlockCollisionEvent(Vehicle vehicle, Block block) {
        super(vehicle);
        mBlock = block;
    }

    public Block getBlock() {
        return mBlock;
    }
}
