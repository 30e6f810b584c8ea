/*
 * Exposes the refinement state of items that can be refined.
 */
package me.Ralvimex.items.refinements;

public interface RPGRefineable {
	
	public RefinementData getRefinementData();
	
}
