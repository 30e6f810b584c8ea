/*
 * Holds the Combo action type: the constructor ignores its JSON value, doAction has an empty body,
 * and the client-side call goes through the same doAction.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ComboAction implements SpellActionBase {

	public ComboAction(JsonElement value) {
	}
	
	@Override
	public void doAction(Location loc, Entity entity) {
	}
	
	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		doAction(loc, entity);
	}
	
	@Override
	public String getString() {
		return "Combo";
	}

}
