// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A villager is about to take up another profession.
 */
public class VillagerCareerChangeEvent extends EntityEvent implements Cancellable {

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

    private Villager.Profession mProfession;

    /**
     * Paper's constructor also takes a change reason; this stub has none, and no profession
     * getter.
     */
    public VillagerCareerChangeEvent(Villager what, Villager.Profession profession) {
        super(what);
        mProfession = profession;
    }

    @Override
    public Villager getEntity() {
        return (Villager) entity;
    }
}
