// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.resources;

/**
 * A namespaced id such as "minecraft:plains"; a string without a colon is in the "minecraft"
 * namespace.
 */
public class MinecraftKey implements Comparable<MinecraftKey> {
    private final String namespace;
    private final String path;

    /**
     * No character check here; Minecraft throws on invalid characters.
     */
    public MinecraftKey(String id) {
        int colon = id.indexOf(':');
        if (colon >= 0) {
            this.namespace = colon == 0 ? "minecraft" : id.substring(0, colon);
            this.path = id.substring(colon + 1);
        } else {
            this.namespace = "minecraft";
            this.path = id;
        }
    }

    public MinecraftKey(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * The path, without the namespace.
     */
    public String a() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftKey k && k.namespace.equals(namespace) && k.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(MinecraftKey o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
