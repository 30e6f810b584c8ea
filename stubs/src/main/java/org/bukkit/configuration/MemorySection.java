// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A configuration section that keeps its values in memory, child sections as nested MemorySections. */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();

	protected MemorySection() {
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public Object get(String path) {
		return get(path, null);
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) {
			return this;
		}
		int dot = path.indexOf('.');
		if (dot < 0) {
			Object value = map.get(path);
			return value == null ? def : value;
		}
		Object child = map.get(path.substring(0, dot));
		if (child instanceof MemorySection) {
			return ((MemorySection) child).get(path.substring(dot + 1), def);
		}
		return def;
	}

	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				map.remove(path);
			} else if (value instanceof Map) {
				MemorySection section = new MemorySection();
				section.fill((Map<?, ?>) value);
				map.put(path, section);
			} else {
				map.put(path, value);
			}
			return;
		}
		String head = path.substring(0, dot);
		Object child = map.get(head);
		if (!(child instanceof MemorySection)) {
			if (value == null) {
				return;
			}
			child = new MemorySection();
			map.put(head, child);
		}
		((MemorySection) child).set(path.substring(dot + 1), value);
	}

	/** Copies a loaded map into this section, nested maps as child sections. */
	protected void fill(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet()) {
			set(String.valueOf(e.getKey()), e.getValue());
		}
	}

	@Override
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof MemorySection ? null : value.toString();
	}

	@Override
	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	/** The list at the path, or null (raw, as the plug-in hands it on as a List of Object). */
	@Override
	@SuppressWarnings("rawtypes")
	public List getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	@Override
	public List<String> getStringList(String path) {
		List<?> list = getList(path);
		List<String> result = new ArrayList<>();
		if (list == null) {
			return result;
		}
		for (Object o : list) {
			if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
				result.add(String.valueOf(o));
			}
		}
		return result;
	}
}
