// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.projectiles;

/** Something that can shoot projectiles. */
public interface ProjectileSource {
}
