// Stand-in for CraftBukkit 1.18.2: only what the plug-in calls (one import in player/EntityNameTag.java).
package org.bukkit.craftbukkit.v1_18_R2;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

/**
 * The 1.18.2 world class the plug-in still names. The stand-in's 1.19.2 CraftWorld extends it, so the plug-in's
 * cast to it works on the stand-in server's worlds.
 */
public abstract class CraftWorld implements World {
	/** The Minecraft world behind this one. */
	public abstract WorldServer getHandle();
}
