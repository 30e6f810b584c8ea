/*
 * Implemented by items that report a required ClassType through getRequiredClass.
 */
package me.Ralvimex.items.types;

import me.Ralvimex.classes.ClassType;

public interface RPGClassItem {

    public ClassType getRequiredClass();
}
