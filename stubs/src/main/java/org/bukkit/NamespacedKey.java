// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

/** A namespace:key identifier. */
public final class NamespacedKey {
	private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
	private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
			throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
		}
		if (key == null || !VALID_KEY.matcher(key).matches()) {
			throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
		}
		// There is no length check here, unlike Bukkit, which rejects a key whose namespace:key
		// form is 256 characters or longer.
		this.namespace = namespace;
		this.key = key;
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
	}

	public String getNamespace() {
		return namespace;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NamespacedKey)) {
			return false;
		}
		NamespacedKey o = (NamespacedKey) obj;
		return namespace.equals(o.namespace) && key.equals(o.key);
	}

	@Override
	public int hashCode() {
		return 47 * namespace.hashCode() + key.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
