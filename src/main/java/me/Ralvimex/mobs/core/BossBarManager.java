package me.Ralvimex.mobs.core;

import java.util.Map;
import java.util.TreeMap;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A boss's health bar, shown to the players within range, with actions that run once when health
 * falls to a given percent.
 */
public class BossBarManager {

    /**
     * Runs once when the boss's health falls to its percent.
     */
    @FunctionalInterface
    public interface BossHealthAction {
        void run(LivingEntity boss);
    }

    private final LivingEntity mBoss;
    private final int mRange;
    private final BossBar mBar;
    /** Health percent to its action, highest first; an action is removed once it ran. */
    private final TreeMap<Integer, BossHealthAction> mEvents = new TreeMap<>((a, b) -> b - a);

    public BossBarManager(Core plugin, LivingEntity boss, String title, int range, BarColor color, BarStyle style,
                          Map<Integer, BossHealthAction> events) {
        mBoss = boss;
        mRange = range;
        mBar = Bukkit.createBossBar(title, color, style);
        if (events != null) {
            mEvents.putAll(events);
        }
    }

    /**
     * Updates the progress and the viewers, then runs the actions whose percent was reached.
     */
    public void update() {
        double maxHealth = mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Bukkit's setProgress rejects values outside 0 to 1, so the ratio is clamped; for
        // example, 150 health over a 100 maximum shows as 1.
        double progress = Math.max(0, Math.min(1, mBoss.getHealth() / maxHealth));
        mBar.setProgress(progress);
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
        // Every threshold crossed since the last update runs in this one call, highest first.
        // Falling from 80% to 40% runs 75 and then 50. A percent that is reached exactly counts.
        while (!mEvents.isEmpty() && progress * 100 <= mEvents.firstKey()) {
            mEvents.pollFirstEntry().getValue().run(mBoss);
        }
    }

    public BossBar getBossBar() {
        return mBar;
    }

    /**
     * Hides the bar from everyone.
     */
    public void reset() {
        mBar.setVisible(false);
        mBar.removeAll();
    }
}
