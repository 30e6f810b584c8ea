/*
 * Reports a death caused by a skill. It carries the damaging and damaged entities plus the attack
 * and damage parameter objects from the hit. The entities are final and the parameter objects have
 * only getters, so listeners read the same references that were handed in and cannot cancel or
 * replace anything.
 */
package me.Ralvimex.events;

import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntitySkillDeathEvent extends Event {

    /**
     * One static list is shared by every instance. Bukkit finds it through the static
     * getHandlerList, and getHandlers returns that same list.
     */
    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mDamager;
    private final LivingEntity mDamagee;
    private AttackParameters mParameters;
    private DamageParameters mDamageParameters;

    public EntitySkillDeathEvent(LivingEntity damager, LivingEntity damagee, AttackParameters attackParameters, DamageParameters damageParameters) {
        this.mDamager = damager;
        this.mDamagee = damagee;

        this.mParameters = attackParameters;
        this.mDamageParameters = damageParameters;
    }

    /**
     * Gets the entity that damaged the other entity
     * This can be null, so be extra careful
     *
     * @return the entity that damaged
     */
    public LivingEntity getDamager() {
        return mDamager;
    }

    public LivingEntity getDamagee() {
        return mDamagee;
    }

    public AttackParameters getAttackParameters() {
        return mParameters;
    }

    public DamageParameters getDamageParameters() {
        return mDamageParameters;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
