/*
 * Contract for anything a player can be put onto and taken off.
 */
package me.Ralvimex.player;

public interface PlayerMount
{
	public void mount();
	public void dismount();
}
