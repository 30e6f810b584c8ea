/*
 * Declares an empty marker interface with no methods.
 */
package me.Ralvimex.items.types;

public interface RPGOffhand {
}
