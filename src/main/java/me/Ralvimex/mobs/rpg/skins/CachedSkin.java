/*
 * Declares an empty class in the skins package with no members.
 */
package me.Ralvimex.mobs.rpg.skins;

public class CachedSkin {
}
