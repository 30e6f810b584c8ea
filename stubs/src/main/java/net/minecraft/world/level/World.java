// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.util.profiling.GameProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.scores.Scoreboard;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;

/**
 * A world, around the Bukkit world: its entities are the Bukkit world's entities.
 */
public abstract class World {
    private static final GameProfilerFiller PROFILER = new GameProfilerFiller() { };

    private final org.bukkit.World world;
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final LightEngine lightEngine = new LightEngine(this);

    protected World(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    /**
     * The world's game rules.
     */
    public GameRules W() {
        return gameRules;
    }

    /**
     * The game time in ticks.
     */
    public long U() {
        // Server tick count here, unlike the game, which reads the world's own game time.
        return ((CraftServer) Bukkit.getServer()).getCurrentTick();
    }

    /**
     * The profiler for goal selectors.
     */
    public Supplier<GameProfilerFiller> ad() {
        return () -> PROFILER;
    }

    /**
     * The light engine.
     */
    public LightEngine l_() {
        return lightEngine;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * The handles of all entities in this world.
     */
    public List<Entity> getEntityHandles() {
        List<Entity> handles = new ArrayList<>();
        for (org.bukkit.entity.Entity entity : world.getEntities()) {
            handles.add(((CraftEntity) entity).getHandle());
        }
        return handles;
    }

    /**
     * The entities of type whose boxes meet box and that pass predicate.
     */
    public <T extends Entity> List<T> a(Class<T> type, AxisAlignedBB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntityHandles()) {
            if (type.isInstance(entity)) {
                T t = type.cast(entity);
                if (t.getBoundingBox().intersects(box) && predicate.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + world.getName() + "]";
    }
}
