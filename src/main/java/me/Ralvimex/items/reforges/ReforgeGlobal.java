/*
 * Reforge variant marked global; all parsing is inherited from Reforge.
 */
package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

public class ReforgeGlobal extends Reforge {

	public ReforgeGlobal(JsonObject json) {
		super(json);
	}

}
