// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.World;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;

/**
 * A loot table fills a container; listeners may replace the items.
 */
public class LootGenerateEvent extends WorldEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private boolean mCancelled;

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        mCancelled = cancel;
    }

    /**
     * The holder is kept but never exposed, unlike Bukkit, whose getInventoryHolder returns it.
     */
    private final InventoryHolder mHolder;
    private final LootTable mLootTable;
    private final LootContext mLootContext;
    private final List<ItemStack> mLoot;

    /**
     * No looted entity or plugin flag here, unlike the Bukkit constructor.
     */
    public LootGenerateEvent(World world, InventoryHolder holder, LootTable lootTable, LootContext lootContext, List<ItemStack> items) {
        super(world);
        mHolder = holder;
        mLootTable = lootTable;
        mLootContext = lootContext;
        mLoot = new ArrayList<>(items);
    }

    public LootTable getLootTable() {
        return mLootTable;
    }

    public LootContext getLootContext() {
        return mLootContext;
    }

    public List<ItemStack> getLoot() {
        return mLoot;
    }

    public void setLoot(Collection<ItemStack> loot) {
        mLoot.clear();
        if (loot != null) {
            mLoot.addAll(loot);
        }
    }
}
