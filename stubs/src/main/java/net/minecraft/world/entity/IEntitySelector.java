// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.EntityHuman;

/**
 * Common entity filters.
 */
public final class IEntitySelector {
    /** Anything but a player in creative or spectator mode (null passes). */
    public static final Predicate<Entity> e = entity -> !(entity instanceof EntityHuman) || !entity.B_() && !((EntityHuman) entity).f();
    /** Anything but a spectator. */
    public static final Predicate<Entity> f = entity -> !entity.B_();

    private IEntitySelector() {
    }
}
