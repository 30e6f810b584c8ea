/*
 * Each time a() is polled, it rolls a random chance and then runs findTarget. findTarget scans
 * entities of targetType and keeps the nearest one, by squared distance, that passes the predicate
 * and the inherited check with TARGETING. a() reports whether a target was found, and c() then
 * sets that stored target on the mob, so the target field carries the result from the search to
 * c().
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityTargetEvent;

/**
 * Targets the nearest entity of the given class within the mob's follow range that the predicate
 * accepts. A search runs on average once every randomInterval ticks.
 */
public class PathfinderGoalNearestAttackableTargetCustom<T extends EntityLiving> extends PathfinderGoalTarget {

   private static final PathfinderTargetCondition TARGETING = PathfinderTargetCondition.a();
   private static final Random RANDOM = new Random();
   protected final Class<T> targetType;
   protected final int randomInterval;
   @Nullable
   protected final Predicate<EntityLiving> targetPredicate;
   @Nullable
   protected EntityLiving target;

   public PathfinderGoalNearestAttackableTargetCustom(EntityInsentient mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<EntityLiving> targetPredicate) {
      super(mob, mustSee, mustReach);
      this.targetType = targetType;
      this.randomInterval = randomInterval;
      this.targetPredicate = targetPredicate;
      this.a(EnumSet.of(PathfinderGoal.Type.d));
   }

   public boolean a() {
      // A search happens with chance 1 in randomInterval; with 20, about one poll in twenty
      // searches. Zero or less searches on every poll.
      if (this.randomInterval > 0 && RANDOM.nextInt(this.randomInterval) != 0) {
         return false;
      }
      this.findTarget();
      return this.target != null;
   }

   protected void findTarget() {
      double range = this.l();
      AxisAlignedBB box = AxisAlignedBB.a(e.cZ()).c(range, 4.0D, range);
      List<? extends T> list = e.s.a(this.targetType, box, IEntitySelector.f);
      Location from = e.getBukkitEntity().getLocation();
      double nearest = Double.MAX_VALUE;
      // Cleared first, so a search that finds nothing leaves no target from an earlier search.
      this.target = null;
      for (T candidate : list) {
         // The mob itself is always skipped. The predicate runs before the inherited check.
         if (candidate == e || (this.targetPredicate != null && !this.targetPredicate.test(candidate)) || !this.a(candidate, TARGETING)) {
            continue;
         }
         double distance = candidate.getBukkitEntity().getLocation().distanceSquared(from);
         // A strict comparison, so on equal distance the first candidate in the list is kept.
         if (distance < nearest) {
            nearest = distance;
            this.target = candidate;
         }
      }
   }

   public void c() {
      // The reason passed is CLOSEST_ENTITY, and the target is set before the inherited c() runs.
      e.setTarget(this.target, EntityTargetEvent.TargetReason.CLOSEST_ENTITY, true);
      super.c();
   }
}
