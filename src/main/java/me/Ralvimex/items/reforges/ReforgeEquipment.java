/*
 * Reforge variant for equipment; all parsing is inherited from Reforge.
 */
package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

public class ReforgeEquipment extends Reforge {

	public ReforgeEquipment(JsonObject json) {
		super(json);
	}

}
