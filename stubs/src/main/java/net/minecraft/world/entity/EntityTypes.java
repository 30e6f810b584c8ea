// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.EntityHuman;

/**
 * An entity type, one instance per Bukkit entity type name.
 */
public class EntityTypes<T extends Entity> {
    private static final Map<String, EntityTypes<?>> BY_ID = new ConcurrentHashMap<>();

    /** The player. */
    public static final EntityTypes<EntityHuman> bn = register("player");

    private final String id;

    private EntityTypes(String id) {
        this.id = id;
    }

    private static <T extends Entity> EntityTypes<T> register(String id) {
        EntityTypes<T> type = new EntityTypes<>(id);
        BY_ID.put(id, type);
        return type;
    }

    /**
     * The type of Bukkit entity type.
     */
    public static EntityTypes<?> of(org.bukkit.entity.EntityType type) {
        // Any unknown name gets a new type here. Minecraft's registry is fixed.
        return BY_ID.computeIfAbsent(type.name().toLowerCase(Locale.ROOT), EntityTypes::new);
    }

    @Override
    public String toString() {
        return "entity.minecraft." + id;
    }
}
