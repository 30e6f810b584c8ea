// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * The server's registries, found by their keys.
 */
public interface IRegistryCustom {

    /**
     * The registry named by key, if the server has it.
     */
    <E> Optional<IRegistry<E>> a(ResourceKey<? extends IRegistry<E>> key);

    /**
     * A fixed set of registries.
     */
    class Dimension implements IRegistryCustom {
        private final Map<ResourceKey<?>, IRegistry<?>> registries = new HashMap<>();

        public <E> void put(ResourceKey<? extends IRegistry<E>> key, IRegistry<E> registry) {
            registries.put(key, registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<IRegistry<E>> a(ResourceKey<? extends IRegistry<E>> key) {
            return Optional.ofNullable((IRegistry<E>) registries.get(key));
        }
    }
}
