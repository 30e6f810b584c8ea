// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;

/** A tree of values addressed by dotted paths ("a.b.c"). */
public interface ConfigurationSection {

	boolean contains(String path);

	Object get(String path);

	Object get(String path, Object def);

	void set(String path, Object value);

	String getString(String path);

	boolean getBoolean(String path);

	@SuppressWarnings("rawtypes")
	List getList(String path);

	List<String> getStringList(String path);
}
