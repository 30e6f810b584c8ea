/*
 * Target goal that takes the entity returned by e.dS() as the creature's target, and can also hand
 * that entity to nearby mobs of the same class. a() accepts the candidate only when e.dT() differs
 * from the timestamp recorded at the last start, the game-rule exclusion does not apply, and
 * either the optional predicate or the inherited a(...) check with HURT_BY_TARGETING passes. c()
 * then sets the target, records the timestamp and, if setAlertOthers was called, runs alertOthers,
 * which gives the same entity to each qualifying neighbour through alertOther.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import com.google.common.base.Predicate;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTameableAnimal;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.event.entity.EntityTargetEvent;

public class HurtByTargetGoalCustom extends PathfinderGoalTarget {

   private static final PathfinderTargetCondition HURT_BY_TARGETING;
   private static final int ALERT_RANGE_Y;
   /**
    * Set only by setAlertOthers; c() calls alertOthers only while this is true.
    */
   private boolean alertSameType;
   /**
    * Reading of e.dT() taken in c(); a() refuses while e.dT() still equals it, so one reading
    * cannot start the goal twice.
    */
   private int timestamp;
   private final Class<?>[] toIgnoreDamage;
   @Nullable
   private Class<?>[] toIgnoreAlert;
   /**
    * When non-null and it accepts the candidate, a() returns true without running the inherited
    * check.
    */
   protected Predicate<EntityLiving> targetPredicate;

   public HurtByTargetGoalCustom(EntityCreature mobcreature, @Nullable Predicate<EntityLiving> targetPredicate, Class<?>... noRevengeTypes) {
      super(mobcreature, true);
      this.toIgnoreDamage = noRevengeTypes;
      this.a(EnumSet.of(PathfinderGoal.Type.d));
      this.targetPredicate = targetPredicate;
   }

   public boolean a() {
      int i = e.dT();
      EntityLiving entityliving = e.dS();
      if (i != this.timestamp && entityliving != null) {
         // A candidate of type EntityTypes.bn is refused while GameRules.J is on, even if the
         // predicate would accept it.
         if (entityliving.ad() == EntityTypes.bn && e.s.W().b(GameRules.J)) {
            return false;
         } else {
            // The predicate runs first, so its pass short-circuits the HURT_BY_TARGETING check
            // entirely.
            return (targetPredicate != null && targetPredicate.test(entityliving)) || a(entityliving, HurtByTargetGoalCustom.HURT_BY_TARGETING);
         }
      } else {
         return false;
      }
   }

   public void c() {
      e.setTarget(e.dS(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
      this.g = e.G();
      // Stored so that a() keeps returning false until e.dT() changes again.
      this.timestamp = e.dT();
      this.h = 300;
      if (this.alertSameType) {
         this.alertOthers();
      }

      // The superclass c() runs last, after the target is set and any neighbours are alerted.
      super.c();
   }

   /**
    * Replaces any earlier exclusion list and returns this for chaining after the constructor; with
    * no arguments the list is empty and excludes nothing.
    */
   public HurtByTargetGoalCustom setAlertOthers(Class<?>... toIgnoreAlert) {
      this.alertSameType = true;
      this.toIgnoreAlert = toIgnoreAlert;
      return this;
   }

   /**
    * Searches a box built from e.cZ() and widened by l() and 10 for mobs of e's runtime class
    * passing IEntitySelector.f. A candidate is skipped if it is e itself, already has a G() value,
    * has a different fL() when e is tameable, satisfies p(e.dS()), or has an excluded class.
    */
   protected void alertOthers() {
      double d0 = this.l();
      AxisAlignedBB axisalignedbb = AxisAlignedBB.a(e.cZ()).c(d0, 10.0D, d0);
      List<? extends EntityInsentient> list = e.s.a(e.getClass(), axisalignedbb, IEntitySelector.f);
      Iterator iterator = list.iterator();

      // Each nested do-while acts as a continue for one skip condition; the method leaves only
      // through the hasNext check.
      while(true) {
         EntityInsentient entityinsentient1;
         boolean flag;
         do {
            do {
               do {
                  do {
                     do {
                        if (!iterator.hasNext()) {
                           return;
                        }

                        entityinsentient1 = (EntityInsentient)iterator.next();
                     } while(e == entityinsentient1);
                  } while(entityinsentient1.G() != null);
               } while(e instanceof EntityTameableAnimal && ((EntityTameableAnimal)e).fL() != ((EntityTameableAnimal)entityinsentient1).fL());
            } while(entityinsentient1.p(e.dS()));

            // With no exclusion list the loop is left at once and the candidate is alerted.
            if (this.toIgnoreAlert == null) {
               break;
            }

            flag = false;
            Class[] ignoredClasses = this.toIgnoreAlert;
            int count = ignoredClasses.length;

            // A match on any listed class sets flag, which sends the outer do-while back for the
            // next candidate.
            for(int index = 0; index < count; ++index) {
               Class<?> oclass = ignoredClasses[index];
               if (entityinsentient1.getClass() == oclass) {
                  flag = true;
                  break;
               }
            }
         } while(flag);

         // Hands over e.dS(), the same entity c() just set as e's target.
         this.alertOther(entityinsentient1, e.dS());
      }

   }

   /**
    * Subclasses can override this to change how each alerted mob reacts; the default reports
    * TARGET_ATTACKED_NEARBY_ENTITY.
    */
   protected void alertOther(EntityInsentient mob, EntityLiving target) {
      mob.setTarget(target, EntityTargetEvent.TargetReason.TARGET_ATTACKED_NEARBY_ENTITY, true);
   }

   static {
      HURT_BY_TARGETING = PathfinderTargetCondition.a().d().e();
      ALERT_RANGE_Y = 10;
   }
}
