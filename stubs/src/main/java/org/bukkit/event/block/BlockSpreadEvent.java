// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

/**
 * A block spreads from a source block (fire, grass, vines, ...). It keeps its own handler list,
 * apart from BlockGrowEvent's.
 */
public class BlockSpreadEvent extends BlockGrowEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Block mSource;

    /**
     * Bukkit passes the new BlockState here, not a Material.
     */
    public BlockSpreadEvent(Block block, Block source, Material newType) {
        super(block, newType);
        mSource = source;
    }
}
