// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import java.util.Map;
import org.bukkit.entity.Entity;

/**
 * An entity is damaged by another entity. It shares EntityDamageEvent's handler list, so
 * listeners of EntityDamageEvent get it too.
 */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity mDamager;

    /**
     * Bukkit also takes modifier functions here.
     */
    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        super(damagee, cause, modifiers);
        mDamager = damager;
    }

    public Entity getDamager() {
        return mDamager;
    }
}
