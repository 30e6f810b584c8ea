/*
 * Reforge variant for weapons; all parsing is inherited from Reforge.
 */
package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

public class ReforgeWeapon extends Reforge {

	public ReforgeWeapon(JsonObject json) {
		super(json);
	}

}
