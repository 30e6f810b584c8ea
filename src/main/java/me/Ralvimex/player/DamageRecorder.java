package me.Ralvimex.player;

import me.Ralvimex.Core;
import me.Ralvimex.player.scoreboards.DPSTemplate;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Tracks damage and hits while a recording window is open. The window closes itself after a spell
 * with no new damage.
 */
public class DamageRecorder {
    private boolean mRecording;
    private int mDamage;
    private int mHits;
    private double mSeconds;
    private final Core mPlugin;
    private final Player mPlayer;

    public BukkitRunnable mRunnable;
    public boolean mSidebar;

    public DamageRecorder(Core plugin, Player player) {
        this.mPlugin = plugin;
        this.mRecording = false;
        this.mDamage = 0;
        this.mSeconds = 0;
        this.mRunnable = null;
        this.mSidebar = false;
        mPlayer = player;
    }

    public void reset() {
        this.mDamage = 0;
        this.mSeconds = 0;
        this.mHits = 0;
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
    }

    public void addDamage(int amt) {
        if (this.mRecording) this.mDamage += amt;
    }

    public void addHits(int amt) {
        if (this.mRecording) this.mHits += amt;
    }

    public double getSeconds() {
        // Rounded to whole seconds; the counter itself advances in quarter seconds.
        return Math.round(mSeconds);
    }

    public int getDamage() {
        return this.mDamage;
    }

    public int getHits() {
        return this.mHits;
    }

    public boolean record() {
        // Adding damage or hits counts only while mRecording is true. Starting a recording does
        // not reset earlier totals; reset() does that.
        if (mRunnable == null) {
            // No recording is running yet, start a new one
            mRecording = true;
            mRunnable = new BukkitRunnable() {
                int prevDamage = mDamage;
                int disable = 0;
                // Looked up once, when the runnable is created.
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

                @Override
                public void run() {
                    // If PlayerData is not found, disable this runnable
                    if (this.data == null) {
                        this.cancel();
                        mRunnable = null;
                        mRecording = false;
                        return; // Must return here, otherwise code will execute after cancelling the runnable
                    }

                    // Increase time
                    disable += 5;
                    mSeconds += 0.25;

                    // If damage between current tick and previous tick have not changed,
                    // Increase the disable counter. Otherwise, reset it
                    if (prevDamage != mDamage) {
                        prevDamage = mDamage;
                        disable = 0;
                    }

                    // If the player's scoreboard is DPSTemplate, update it
                    if (data.mScoreboard.mTemplate instanceof DPSTemplate) {
                        data.mScoreboard.updateScoreboard();
                    }

                    // 30 ticks since damage last dealt, disable runnable and update recorder
                    if (disable >= 30) {
                        this.cancel();
                        mRunnable = null;
                        mRecording = false;
                    }
                }
            };
            // Runs first immediately, then every 5 ticks.
            mRunnable.runTaskTimer(mPlugin, 0, 5);
            return true;
        }
        // Returns true while a timer is already active.
        return !mRunnable.isCancelled();
    }
}
