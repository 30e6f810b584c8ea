/*
 * Lists the crowd-control kinds a status can report through getStatusCC.
 */
package me.Ralvimex.player.statuseffects;

public enum StatusCC {
    STUN,
    PARALYZE,
    SILENCE,
    DISTRACT;
}
