// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.resources;

import net.minecraft.core.IRegistry;

/**
 * The key of an entry in one registry: the registry's name plus the entry's location.
 */
public class ResourceKey<T> {
    private static final MinecraftKey ROOT = new MinecraftKey("root");

    private final MinecraftKey registryName;
    private final MinecraftKey location;

    private ResourceKey(MinecraftKey registryName, MinecraftKey location) {
        this.registryName = registryName;
        this.location = location;
    }

    /**
     * The key of the entry at location in the registry named by registryKey.
     */
    public static <T> ResourceKey<T> a(ResourceKey<? extends IRegistry<T>> registryKey, MinecraftKey location) {
        // Each call makes a new key, equal by value; Minecraft interns keys, one instance each.
        return new ResourceKey<>(registryKey.location, location);
    }

    /**
     * The key that names a registry itself.
     */
    public static <T> ResourceKey<IRegistry<T>> createRegistryKey(MinecraftKey location) {
        return new ResourceKey<>(ROOT, location);
    }

    /**
     * The entry's location.
     */
    public MinecraftKey a() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
