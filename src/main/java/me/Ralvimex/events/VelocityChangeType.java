/*
 * Labels the cause of a velocity change; OTHER is the default type.
 */
package me.Ralvimex.events;

public enum VelocityChangeType {

    MELEE,
    OTHER;

}
