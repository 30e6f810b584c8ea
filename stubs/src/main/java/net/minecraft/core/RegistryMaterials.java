// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

/**
 * A writable registry that hands out ids in registration order. Once frozen it refuses new entries.
 */
public class RegistryMaterials<T> extends IRegistry<T> {
    private final ResourceKey<? extends IRegistry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<MinecraftKey, T> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<T, Lifecycle> lifecycles = new IdentityHashMap<>();
    /** Frozen: no more entries may be registered. */
    private boolean ca;

    public RegistryMaterials(ResourceKey<? extends IRegistry<T>> key) {
        this.key = key;
    }

    /**
     * Registers value under key at the next free id.
     */
    public T a(ResourceKey<T> key, T value, Lifecycle lifecycle) {
        // Unlike Minecraft, where this form takes the next free id and only logs a duplicate key,
        // here it goes through the replacing form below, so a key already registered keeps its id
        // and its old value is dropped.
        return a(OptionalInt.empty(), key, value, lifecycle);
    }

    /**
     * Registers value under key; an id given replaces whatever that id held, and a key already
     * registered keeps its id.
     */
    public T a(OptionalInt id, ResourceKey<T> key, T value, Lifecycle lifecycle) {
        if (ca) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
        }
        int index;
        if (id.isPresent()) {
            index = id.getAsInt();
        } else {
            T old = byKey.get(key);
            index = old != null ? toId.get(old) : byId.size();
        }
        T previous = index < byId.size() ? byId.get(index) : null;
        if (previous != null) {
            forget(previous);
        }
        T sameKey = byKey.get(key);
        if (sameKey != null) {
            forget(sameKey);
        }
        while (byId.size() <= index) {
            byId.add(null);
        }
        byId.set(index, value);
        byLocation.put(key.a(), value);
        byKey.put(key, value);
        keys.put(value, key);
        toId.put(value, index);
        lifecycles.put(value, lifecycle);
        return value;
    }

    private void forget(T value) {
        ResourceKey<T> k = keys.remove(value);
        if (k != null) {
            byKey.remove(k);
            byLocation.remove(k.a());
        }
        Integer id = toId.remove(value);
        if (id != null && id < byId.size() && byId.get(id) == value) {
            byId.set(id, null);
        }
        lifecycles.remove(value);
    }

    public void freeze() {
        ca = true;
    }

    @Override
    public Set<MinecraftKey> d() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public T a(MinecraftKey location) {
        return byLocation.get(location);
    }

    @Override
    public int a(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public Optional<T> f(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @Override
    public Optional<ResourceKey<T>> c(T value) {
        return Optional.ofNullable(keys.get(value));
    }
}
