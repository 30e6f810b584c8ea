/*
 * Carries one skill hit from damager to damagee through the listeners, together with the skill,
 * the attack parameters and two damage figures. Only the final damage and the cancel flag can be
 * changed. The entities, skill and parameters are final, and the base damage has no setter.
 */
package me.Ralvimex.events;

import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class SkillDamageEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private boolean mCancelled = false;

    private final LivingEntity mDamager;
    private final LivingEntity mDamagee;
    private final AttackParameters mParameters;
    private final Skill mSkill;
    /**
     * The base damage stays as constructed because it has no setter. mFinalDamage, by contrast,
     * can be rewritten by any listener, so the two can be compared afterward.
     */
    private double mDamage;
    private double mFinalDamage;

    public SkillDamageEvent(LivingEntity damager, LivingEntity damagee, Skill skill, AttackParameters parameters,
                            double damage, double finalDamage) {
        this.mDamager = damager;
        this.mDamagee = damagee;

        this.mSkill = skill;
        this.mParameters = parameters;

        this.mDamage = damage;
        this.mFinalDamage = finalDamage;
    }

    public LivingEntity getDamager() {
        return mDamager;
    }

    public LivingEntity getDamagee() {
        return mDamagee;
    }

    public AttackParameters getAttackParameters() {
        return this.mParameters;
    }

    public Skill getSkill() {
        return this.mSkill;
    }

    public double getDamage() {
        return this.mDamage;
    }

    public double getFinalDamage() {
        return this.mFinalDamage;
    }

    /**
     * Each call replaces the previous value, so when several listeners set it, the last one wins.
     * There is no range check, so zero or negative damage is kept as given.
     */
    public void setFinalDamage(double damage) {
        this.mFinalDamage = damage;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.mCancelled = cancelled;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
