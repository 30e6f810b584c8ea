// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.IEntitySelector;

/**
 * Now and then (2% of checks) looks for a while at the mob's target, or at the nearest entity of
 * a type within lookDistance.
 */
public class PathfinderGoalLookAtPlayer extends PathfinderGoal {
    private static final float PROBABILITY = 0.02F;

    protected final EntityInsentient mob;
    protected final Class<? extends EntityLiving> lookAtType;
    protected final float lookDistance;
    protected Entity lookAt;
    private int lookTime;

    public PathfinderGoalLookAtPlayer(EntityInsentient mob, Class<? extends EntityLiving> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.a(EnumSet.of(PathfinderGoal.Type.b));
    }

    @Override
    public boolean a() {
        if (mob.dR().i() >= PROBABILITY) {
            return false;
        }
        if (mob.G() != null) {
            lookAt = mob.G();
        } else {
            lookAt = null;
            double best = Double.MAX_VALUE;
            // Only spectators are filtered out here, and distance is measured from the mob's feet,
            // unlike Minecraft, which measures from its eyes and also leaves out entities riding
            // the mob.
            List<? extends EntityLiving> found = mob.W().a(lookAtType, mob.getBoundingBox().c(lookDistance, 3.0D, lookDistance),
                    IEntitySelector.f);
            for (EntityLiving candidate : found) {
                double distance = mob.distanceToSqr(candidate);
                if (candidate != mob && distance <= (double) (lookDistance * lookDistance) && distance < best) {
                    best = distance;
                    lookAt = candidate;
                }
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean b() {
        return lookAt != null && lookAt.bp() && mob.distanceToSqr(lookAt) <= (double) (lookDistance * lookDistance) && lookTime > 0;
    }

    @Override
    public void c() {
        lookTime = a(40 + mob.dR().a(40));
    }

    @Override
    public void d() {
        lookAt = null;
    }

    @Override
    public void e() {
        if (lookAt != null && lookAt.bp()) {
            mob.z().a(lookAt.dg(), lookAt.getEyeY(), lookAt.dm());
            lookTime--;
        }
    }
}
