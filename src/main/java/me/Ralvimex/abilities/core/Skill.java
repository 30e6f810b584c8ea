/*
 * Holds the plugin, id, name, entity and location for subclasses; prepareSkill returns null and
 * cast does nothing.
 */
package me.Ralvimex.abilities.core;

import me.Ralvimex.Core;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class Skill {

	protected final Core mPlugin;
	protected String mId;
	protected String mName;
	protected Entity mEntity;
	protected Location mLocation;
	
	public Skill(Core plugin) {
		this.mPlugin = plugin;
	}
	
	public String prepareSkill() {
		return null;
	};
	
	public void cast() {
	};
	
}
