// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * A goal of a mob. Its selector starts it when a() answers true and no goal of higher priority
 * holds one of its flags, then ticks it with e() until b() answers false or a goal of higher
 * priority takes one of its flags; then it stops with d().
 */
public abstract class PathfinderGoal {
    private final EnumSet<Type> flags = EnumSet.noneOf(Type.class);

    /**
     * Whether the goal can start.
     */
    public abstract boolean a();

    /**
     * Whether the running goal goes on; by default, as long as it could start.
     */
    public boolean b() {
        return a();
    }

    /**
     * Whether a goal of higher priority may interrupt this one.
     */
    public boolean isInterruptable() {
        return true;
    }

    /**
     * Called when the goal starts.
     */
    public void c() {
    }

    /**
     * Called when the goal stops.
     */
    public void d() {
    }

    /**
     * Whether the running goal ticks every tick rather than every other tick.
     */
    public boolean E_() {
        return false;
    }

    /**
     * One tick of the running goal.
     */
    public void e() {
    }

    /**
     * Sets the goal's flags: two running goals of one selector never share a flag.
     */
    public void a(EnumSet<Type> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Type> getFlags() {
        return flags;
    }

    /**
     * ticks in server ticks, made into this goal's ticks: halved (rounded up) unless the goal
     * ticks every tick.
     */
    protected int a(int ticks) {
        return E_() ? ticks : (ticks + 1) / 2;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Flags: a moving, b looking, d targeting.
     */
    public enum Type {
        /**
         * Minecraft also has a jump flag, which this stub lacks.
         */
        a, b, d
    }
}
