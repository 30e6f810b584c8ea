package me.Ralvimex.mobs.spells;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Base of every mob and boss spell (and of the refactored skills). A spell manager picks a spell
 * whose canRun is true and calls run; a spell with a channel time is then channelled by its ability
 * group: onChannelStart, onChannelTick once a tick, and onChannelFinish unless failChannel was
 * called first.
 */
public abstract class Spell {

    protected String mId;
    protected String mName;
    /**
     * 0 means no channel; run is then the whole cast.
     */
    protected int mChannelTime = 0;
    /** Runnables started by a cast; cancel stops them all. */
    protected final List<BukkitRunnable> mActiveRunnables = new ArrayList<>();
    /** When set, the spell shows its effects to this player only. */
    public Player mClientsidePlayer;

    /**
     * Ticks since startChannel; it is reset on every start.
     */
    private int mChannelTicks = 0;
    private boolean mChanneling = false;

    public abstract void run();

    public boolean canRun() {
        return true;
    }

    /**
     * Ticks to wait after this spell before the next one is cast.
     */
    public int cooldownTicks() {
        return 0;
    }

    /**
     * A priority spell that can run is cast before any other.
     */
    public boolean priority() {
        return false;
    }

    /**
     * A spell that is cast only as a priority spell, never in the random draw.
     */
    public boolean onlyPriority() {
        return false;
    }

    /**
     * Cancels the runnables that are still active and clears the list, so a later cast starts with
     * none. It also ends any channel without calling onChannelFinish.
     */
    public void cancel() {
        for (BukkitRunnable runnable : mActiveRunnables) {
            if (!runnable.isCancelled()) {
                runnable.cancel();
            }
        }
        mActiveRunnables.clear();
        mChanneling = false;
    }

    public String getId() {
        return mId;
    }

    /**
     * Gives the spell the id a spell pattern casts it by; returns this spell.
     */
    public Spell setId(String id) {
        mId = id;
        return this;
    }

    public String getName() {
        return mName;
    }

    public int getChannelTime() {
        return mChannelTime;
    }

    /**
     * Share of the channel done, from 0 to 1.
     */
    public double getChannelProgress() {
        // A spell with no channel reports full progress. 10 ticks of a 40-tick channel is 0.25.
        return getChannelTime() <= 0 ? 1 : Math.min(1, (double) mChannelTicks / getChannelTime());
    }

    public boolean isChanneling() {
        return mChanneling;
    }

    public void startChannel() {
        mChannelTicks = 0;
        mChanneling = true;
        onChannelStart();
    }

    /**
     * One tick of the channel; returns true once the channel has run its full time and finished.
     */
    public boolean tickChannel() {
        // The count and onChannelTick continue even after failChannel; only the finish depends on
        // mChanneling.
        mChannelTicks++;
        onChannelTick(mChannelTicks);
        // True only once per channel, because mChanneling is cleared here. After failChannel this
        // returns false on every later tick.
        if (mChanneling && mChannelTicks >= getChannelTime()) {
            mChanneling = false;
            onChannelFinish();
            return true;
        }
        return false;
    }

    /**
     * Stops the channel: onChannelFinish is not called.
     */
    protected void failChannel() {
        // onChannelTick keeps being called while the channel is still ticked.
        mChanneling = false;
    }

    protected void onChannelStart() {
    }

    protected void onChannelTick(int time) {
    }

    protected void onChannelFinish() {
    }
}
