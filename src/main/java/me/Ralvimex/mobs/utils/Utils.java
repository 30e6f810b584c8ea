package me.Ralvimex.mobs.utils;

import java.util.List;

import me.Ralvimex.Constants;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Helpers for mob code; the movement and range helpers are the shared ones of
 * me.Ralvimex.utils.Utils.
 */
public class Utils {

    /**
     * Whether the entity is a boss, which its definition marks with the boss scoreboard tag.
     */
    public static boolean isBoss(Entity entity) {
        // A null entity gives false instead of throwing.
        return entity != null && entity.getScoreboardTags().contains(Constants.BOSS_TAG);
    }

    /**
     * Delegates unchanged, so mob code gets the same results as the shared helper.
     */
    public static List<Player> getNearbyPlayers(Location loc, double radius) {
        return me.Ralvimex.utils.Utils.getNearbyPlayers(loc, radius);
    }

    public static void KnockAway(Location loc, Entity target, float speed) {
        me.Ralvimex.utils.Utils.KnockAway(loc, target, speed);
    }
}
