package me.Ralvimex.utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Per-entity markers that remember the server tick they were last set in, kept as the entity's
 * metadata under the given key.
 */
public class MetadataUtils {

    /**
     * Marks the key on the entity for the current tick. Returns true the first time in a tick and
     * false for every later call with the same entity and key in that tick.
     */
    public static boolean checkOnceThisTick(Plugin plugin, Entity entity, String key) {
        long tick = Bukkit.getCurrentTick();
        Long marked = getMarkedTick(plugin, entity, key);
        // A mark left in an earlier tick is simply overwritten below.
        if (marked != null && marked == tick) {
            return false;
        }
        // Replaces this plug-in's earlier value under the key; other plug-ins' values stay.
        entity.setMetadata(key, new FixedMetadataValue(plugin, tick));
        return true;
    }

    /**
     * Whether the key was marked on the entity in the current tick plus tickOffset, e.g. an
     * offset of -1 asks about the previous tick.
     */
    public static boolean happenedThisTick(Plugin plugin, Entity entity, String key, int tickOffset) {
        Long marked = getMarkedTick(plugin, entity, key);
        // For example, a mark at tick 100 checked at tick 101 with an offset of -1 gives true.
        return marked != null && marked == Bukkit.getCurrentTick() + tickOffset;
    }

    private static Long getMarkedTick(Plugin plugin, Entity entity, String key) {
        List<MetadataValue> values = entity.getMetadata(key);
        for (MetadataValue value : values) {
            // Only this plug-in's value counts, and any Number is read as a tick.
            if (value.getOwningPlugin() == plugin && value.value() instanceof Number tick) {
                return tick.longValue();
            }
        }
        // No mark yet gives null, which both callers treat as not marked.
        return null;
    }
}
