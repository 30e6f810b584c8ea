// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.util.profiling;

/**
 * The profiler goal selectors report to; the stand-in records nothing.
 */
public interface GameProfilerFiller {
}
