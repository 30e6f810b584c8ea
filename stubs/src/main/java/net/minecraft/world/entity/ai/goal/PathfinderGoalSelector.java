// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.profiling.GameProfilerFiller;

/**
 * A mob's goals with their priorities (lower runs first). Each tick() stops the running goals
 * that may not go on, starts the goals that can start and whose flags are free or held by an
 * interruptable goal of lower priority (which is stopped), then ticks the running goals.
 */
public class PathfinderGoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<PathfinderGoal.Type, Wrapped> lockedFlags = new EnumMap<>(PathfinderGoal.Type.class);

    public PathfinderGoalSelector(Supplier<GameProfilerFiller> profiler) {
    }

    /**
     * Adds goal at priority.
     */
    public void a(int priority, PathfinderGoal goal) {
        Wrapped wrapped = new Wrapped(priority, goal);
        int index = 0;
        // Goals are kept sorted by priority here. Minecraft checks them in the order they were
        // added.
        while (index < goals.size() && goals.get(index).priority <= priority) {
            index++;
        }
        // A goal added twice is kept twice here. Minecraft ignores the second add.
        goals.add(index, wrapped);
    }

    public void tick() {
        for (Wrapped wrapped : new ArrayList<>(goals)) {
            if (wrapped.running && !wrapped.goal.b()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(w -> !w.running);
        for (Wrapped wrapped : new ArrayList<>(goals)) {
            if (wrapped.running || !flagsFreeFor(wrapped) || !wrapped.goal.a()) {
                continue;
            }
            for (PathfinderGoal.Type flag : wrapped.goal.getFlags()) {
                Wrapped holder = lockedFlags.get(flag);
                if (holder != null && holder.running) {
                    holder.stop();
                }
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        tickRunningGoals(true);
    }

    private boolean flagsFreeFor(Wrapped wrapped) {
        for (PathfinderGoal.Type flag : wrapped.goal.getFlags()) {
            Wrapped holder = lockedFlags.get(flag);
            if (holder != null && holder.running
                    && !(holder.goal.isInterruptable() && wrapped.priority < holder.priority)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ticks the running goals: all of them, or (all false) only those that tick every tick.
     */
    public void tickRunningGoals(boolean all) {
        for (Wrapped wrapped : new ArrayList<>(goals)) {
            if (wrapped.running && (all || wrapped.goal.E_())) {
                wrapped.goal.e();
            }
        }
    }

    private static final class Wrapped {
        private final int priority;
        private final PathfinderGoal goal;
        private boolean running;

        Wrapped(int priority, PathfinderGoal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void start() {
            running = true;
            goal.c();
        }

        void stop() {
            running = false;
            goal.d();
        }
    }
}
