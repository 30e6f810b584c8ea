package me.Ralvimex.events;

/**
 * The type of healing for an EntityHealEvent
 */
public enum HealType {

    POTION,
    SPELL,
    /*
    Use this ONLY if you use a HEAL_ regain reason
     */
    REGEN,
    CUSTOM

}
