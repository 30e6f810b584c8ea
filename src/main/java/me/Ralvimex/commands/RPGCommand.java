/*
 * Contract for a command that registers itself with the plugin and supplies a text description.
 */
package me.Ralvimex.commands;

import me.Ralvimex.Core;

public interface RPGCommand {
    void register(Core plugin);
    String getDescription();
}
