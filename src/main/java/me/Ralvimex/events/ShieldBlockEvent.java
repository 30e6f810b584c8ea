/*
 * Describes a shield block between a blocking entity and an attacking entity. Two flags record
 * whether the block succeeded and whether the shield broke. Both flags are fixed at construction,
 * and the cancel flag is the only state a listener can change.
 */
package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShieldBlockEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private LivingEntity mBlocker;
    private LivingEntity mAttacker;
    private boolean mSuccessfulBlock;
    private boolean mBroke;
    private boolean mCancelled;

    /**
     * successfulBlock and broke are independent booleans. No combination is rejected, including a
     * break without a successful block.
     */
    public ShieldBlockEvent(LivingEntity blocker, LivingEntity attacker, boolean successfulBlock, boolean broke) {
        this.mBlocker = blocker;
        this.mAttacker = attacker;
        this.mSuccessfulBlock = successfulBlock;
        this.mBroke = broke;
        // Starts uncancelled. setCancelled simply overwrites the flag, so the last listener to
        // call it decides.
        this.mCancelled = false;
    }

    public LivingEntity getBlocker() {
        return this.mBlocker;
    }

    public LivingEntity getAttacker() {
        return this.mAttacker;
    }

    public boolean successfullyBlocked() {
        return this.mSuccessfulBlock;
    }

    public boolean wasBroke() {
        return this.mBroke;
    }

    @Override
    public boolean isCancelled() {
        return this.mCancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        mCancelled = b;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
