/*
 * Marker interface with no members; the imbuement menu only accepts items whose RPG type
 * implements it.
 */
package me.Ralvimex.items.imbuements;

public interface RPGImbuable
{
}
