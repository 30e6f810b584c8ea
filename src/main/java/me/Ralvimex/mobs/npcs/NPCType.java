/*
 * NPC roles set by a YAML file's type key; only MERCHANT loads a trade.
 */
package me.Ralvimex.mobs.npcs;

public enum NPCType {
    MERCHANT,
    REFORGER
}
