package me.Ralvimex.events;

import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;

import org.bukkit.Color;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before an attack string swings. Listeners may change its damage, tint the swing, or take
 * it over with setNoAttack (the skill then does its own attack instead).
 */
public class EntityAttackStringEvent extends Event {

    /**
     * One list for all instances; Bukkit registers listeners through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mEntity;
    private final AttackString mAttackString;
    private final boolean mOffhand;
    private final boolean mEnhanced;
    /**
     * Mutable across listeners: each sees the damage earlier ones set, and nothing rounds it.
     */
    private double mDamage;
    /**
     * Starts false; once a listener sets it, the string does not swing and the skill must attack
     * itself.
     */
    private boolean mNoAttack = false;
    /**
     * Null means no tint; the last listener to set a colour wins.
     */
    private Color mColorForNextAttack = null;

    public EntityAttackStringEvent(LivingEntity entity, AttackString attackString, boolean offhand, boolean enhanced, double damage) {
        mEntity = entity;
        mAttackString = attackString;
        mOffhand = offhand;
        mEnhanced = enhanced;
        mDamage = damage;
    }

    public LivingEntity getEntity() {
        return mEntity;
    }

    public AttackString getAttackString_2() {
        return mAttackString;
    }

    public boolean isOffhand() {
        return mOffhand;
    }

    public boolean isEnhanced() {
        return mEnhanced;
    }

    public double getDamage() {
        return mDamage;
    }

    public void setDamage(double damage) {
        mDamage = damage;
    }

    public boolean doesNoAttack() {
        return mNoAttack;
    }

    public void setNoAttack(boolean noAttack) {
        mNoAttack = noAttack;
    }

    /**
     * Null unless a listener tinted the swing; the string then uses its own colour.
     */
    public Color getColorForNextAttack() {
        return mColorForNextAttack;
    }

    public void setColorForNextAttack(Color color) {
        mColorForNextAttack = color;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
