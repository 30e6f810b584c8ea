/*
 * Callback producing the MenuItem for one index of a list.
 */
package me.Ralvimex.utils.menus;

public interface DictionaryItemConstructor {
    MenuItem createItem(int index);
}
