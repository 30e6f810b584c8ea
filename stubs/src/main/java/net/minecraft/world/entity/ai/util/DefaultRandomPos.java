// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.World;

/**
 * Random places a mob can walk to.
 */
public final class DefaultRandomPos {
    private static final int TRIES = 10;

    private DefaultRandomPos() {
    }

    /**
     * A random spot within horizontal blocks across and vertical blocks up or down of the mob,
     * inside its home radius, standing on a solid block (or at its own height where the column has
     * no solid block at all), or null when ten tries find none.
     */
    public static Vec3D a(EntityCreature mob, int horizontal, int vertical) {
        RandomSource random = mob.dR();
        World world = mob.getBukkitEntity().getWorld();
        BlockPosition here = mob.db();
        // The game keeps the try with the best walk-target value; this stub returns the first
        // fitting spot.
        for (int i = 0; i < TRIES; i++) {
            int x = here.getX() + random.a(2 * horizontal + 1) - horizontal;
            int z = here.getZ() + random.a(2 * horizontal + 1) - horizontal;
            int top = here.getY() + vertical;
            int bottom = here.getY() - vertical;
            Integer standY = null;
            boolean anySolid = false;
            for (int y = top; y >= bottom; y--) {
                boolean solid = world.getBlockAt(x, y - 1, z).getType().isSolid();
                anySolid |= solid || world.getBlockAt(x, y, z).getType().isSolid();
                if (solid && !world.getBlockAt(x, y, z).getType().isSolid() && !world.getBlockAt(x, y + 1, z).getType().isSolid()) {
                    standY = y;
                    break;
                }
            }
            if (standY == null && !anySolid) {
                standY = here.getY();
            }
            if (standY != null && mob.a(new BlockPosition(x, standY, z))) {
                return new Vec3D(x + 0.5D, standY, z + 0.5D);
            }
        }
        return null;
    }
}
