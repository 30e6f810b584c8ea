// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;

/**
 * A registry: entries found by location, by key and by numeric id.
 */
public abstract class IRegistry<T> {
    /** The key of the biome registry. */
    public static final ResourceKey<IRegistry<BiomeBase>> aR = ResourceKey.createRegistryKey(new MinecraftKey("worldgen/biome"));

    /**
     * Every location registered.
     */
    public abstract Set<MinecraftKey> d();

    /**
     * The entry at location, or null.
     */
    public abstract T a(MinecraftKey location);

    /**
     * The numeric id of value, or -1 when it is not registered.
     */
    public abstract int a(T value);

    /**
     * The entry of key, if registered.
     */
    public abstract Optional<T> f(ResourceKey<T> key);

    /**
     * The key value is registered under, if any.
     */
    public abstract Optional<ResourceKey<T>> c(T value);
}
