/*
 * Counts a charge in ticks against a fixed charge time and shows it as a boss bar. Each nextTick
 * call adds one tick, refreshes the progress and the viewers, and reports whether the count has
 * reached the charge time; reset empties the count and hides the bar.
 */
package me.Ralvimex.mobs.core;

import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A boss bar that fills while a spell charges, shown to the players within range of the caster.
 */
public class ChargeUpManager {

    private final LivingEntity mBoss;
    private final int mChargeTime;
    private final int mRange;
    private final BossBar mBar;
    private int mTime = 0;

    public ChargeUpManager(LivingEntity boss, int chargeTime, String title, BarColor color, BarStyle style, int range) {
        mBoss = boss;
        mChargeTime = chargeTime;
        mRange = range;
        mBar = Bukkit.createBossBar(title, color, style);
        // Hidden until the first nextTick, so creating the manager shows nothing.
        mBar.setVisible(false);
    }

    /**
     * Advances the charge one tick; returns true once it is full.
     */
    public boolean nextTick() {
        mTime++;
        // With chargeTime 40, tick 10 shows 0.25 and tick 60 still shows 1.0. A chargeTime of 0
        // divides to infinity, and min caps it at 1.
        mBar.setProgress(Math.min(1.0, (double) mTime / mChargeTime));
        // Players who went offline, changed world or moved out of range are dropped first; then
        // players now in range are added.
        for (Player player : mBar.getPlayers()) {
            if (!player.isOnline() || !player.getWorld().equals(mBoss.getWorld()) || player.getLocation().distance(mBoss.getLocation()) > mRange) {
                mBar.removePlayer(player);
            }
        }
        for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), mRange)) {
            if (!mBar.getPlayers().contains(player)) {
                mBar.addPlayer(player);
            }
        }
        mBar.setVisible(true);
        // Keeps returning true on every later call until reset.
        return mTime >= mChargeTime;
    }

    public void reset() {
        mTime = 0;
        mBar.setProgress(0);
        mBar.setVisible(false);
        mBar.removeAll();
    }

    public int getTime() {
        return mTime;
    }

    public BarColor getColor() {
        return mBar.getColor();
    }

    public void setColor(BarColor color) {
        mBar.setColor(color);
    }
}
