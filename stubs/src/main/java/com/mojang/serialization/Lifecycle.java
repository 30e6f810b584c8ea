// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization): only what the plug-in calls.
package com.mojang.serialization;

/**
 * How stable a registry entry is; the stand-in registry only records it.
 */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    @Override
    public String toString() {
        return name;
    }
}
