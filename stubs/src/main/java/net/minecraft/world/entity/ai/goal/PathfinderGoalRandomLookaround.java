// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityInsentient;

/**
 * Now and then (2% of checks) looks in a random direction for one to two seconds.
 */
public class PathfinderGoalRandomLookaround extends PathfinderGoal {
    private static final float PROBABILITY = 0.02F;

    private final EntityInsentient mob;
    private double relX;
    private double relZ;
    private int lookTime;

    public PathfinderGoalRandomLookaround(EntityInsentient mob) {
        this.mob = mob;
        this.a(EnumSet.of(PathfinderGoal.Type.a, PathfinderGoal.Type.b));
    }

    @Override
    public boolean a() {
        return mob.dR().i() < PROBABILITY;
    }

    @Override
    public boolean b() {
        return lookTime >= 0;
    }

    @Override
    public void c() {
        double angle = Math.PI * 2.0D * mob.dR().i();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        lookTime = 20 + mob.dR().a(20);
    }

    @Override
    public boolean E_() {
        return true;
    }

    @Override
    public void e() {
        lookTime--;
        mob.z().a(mob.dg() + relX, mob.getEyeY(), mob.dm() + relZ);
    }
}
