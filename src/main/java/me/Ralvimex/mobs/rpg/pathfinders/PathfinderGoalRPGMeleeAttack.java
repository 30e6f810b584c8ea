/*
 * Melee goal that moves the mob toward its G() target, repaths on a throttled schedule and swings
 * once the target is within a reach built from cX() of both entities plus attackRange. a() does
 * its full check at most once per 20 units of mob.s.U() and caches a path; c() starts that path
 * and clears both counters, e() repaths and attacks while b() holds, and d() clears the target
 * when IEntitySelector.e rejects it. The attack cooldown is data.getAttackSpeedTime(attackSpeed)
 * passed through the inherited a(...).
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import java.util.EnumSet;

import me.Ralvimex.entities.EntityData;

import net.minecraft.world.EnumHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.pathfinder.PathEntity;

public class PathfinderGoalRPGMeleeAttack extends PathfinderGoal {

   /**
    * Base repath delay; e() adds 5 or 10 by distance and 15 if the new path is refused.
    */
   private static final int RECALCULATION_TICKS = 15;
   protected final EntityCreature mob;
   private final double speedModifier;
   /**
    * When false, b() lasts only while mob.D().l() is false; when true, b() uses the mob.a(...) and
    * player checks instead, and e() may repath without E().a(target).
    */
   private final boolean followingTargetEvenIfNotSeen;
   private PathEntity path;
   /**
    * Target position at the last repath; all three at 0.0 counts as never pathed and forces the
    * first repath.
    */
   private double pathedTargetX;
   private double pathedTargetY;
   private double pathedTargetZ;
   private int ticksUntilNextPathRecalculation;
   /**
    * Counts down by one per e() call, floored at 0; a swing needs it at 0 and resetAttackCooldown
    * refills it.
    */
   private int ticksUntilNextAttack;
   private final int attackInterval;
   /**
    * Value of mob.s.U() at the last full a() evaluation; starts at 0.
    */
   private long lastCanUseCheck;
   private static final long COOLDOWN_BETWEEN_CAN_USE_CHECKS;
   private int attackSpeed;
   private double attackRange;
   /**
    * Used only when mob.b(EnumHand.b).b() is false: swings then alternate, starting with
    * EnumHand.a, and this flag flips after each.
    */
   private boolean offhand = false;
   private EntityData data;
   private boolean strafingClockwise;

   public PathfinderGoalRPGMeleeAttack(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen, int attackSpeed, double attackRange, EntityData data) {
      this.attackInterval = 20;
      this.mob = mob;
      this.speedModifier = speedModifier;
      this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
      this.attackSpeed = attackSpeed;
      this.attackRange = attackRange;
      this.data = data;
      this.a(EnumSet.of(PathfinderGoal.Type.a, PathfinderGoal.Type.b));
   }

   public boolean a() {
      long i = mob.s.U();
      // Example: a full check at 100 means 110 returns false at once and 120 checks again.
      if (i - this.lastCanUseCheck < 20L) {
         return false;
      } else {
         this.lastCanUseCheck = i;
         EntityLiving entityliving = mob.G();
         if (entityliving == null) {
            return false;
         } else if (!entityliving.bp()) {
            return false;
         } else {
            // The path is kept for c(); without one the goal can still start if the squared reach
            // is at least mob.h(...) of the target's coordinates, the value e() passes as
            // squaredDistance.
            this.path = mob.D().a(entityliving, 3);
            if (this.path != null) {
               return true;
            } else {
               return this.getAttackReachSqr(entityliving) >= mob.h(entityliving.dg(), entityliving.di(), entityliving.dm());
            }
         }
      }
   }

   public boolean b() {
      EntityLiving entityliving = mob.G();
      if (entityliving == null) {
         return false;
      } else if (!entityliving.bp()) {
         return false;
      } else if (!this.followingTargetEvenIfNotSeen) {
         return !mob.D().l();
      } else if (!mob.a(entityliving.db())) {
         return false;
      } else {
         // Non-players always pass; a player passes only when both B_() and f() are false.
         return !(entityliving instanceof EntityHuman) || !entityliving.B_() && !((EntityHuman)entityliving).f();
      }
   }

   public void c() {
      // Zeroing both counters lets the first e() call repath and swing at once.
      mob.D().a(this.path, this.speedModifier);
      mob.u(true);
      this.ticksUntilNextPathRecalculation = 0;
      this.ticksUntilNextAttack = 0;
   }

   public void d() {
      EntityLiving entityliving = mob.G();
      // An acceptable target is kept when the goal stops; only a rejected one is cleared.
      if (!IEntitySelector.e.test(entityliving)) {
         mob.h((EntityLiving)null);
      }

      mob.u(false);
      mob.D().n();
   }

   public boolean E_() {
      return true;
   }

   public void e() {
      EntityLiving entityliving = mob.G();
      if (entityliving != null) {
         mob.z().a(entityliving, 30.0F, 30.0F);
         double d0 = mob.h(entityliving.dg(), entityliving.di(), entityliving.dm());
         this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
         // Repaths when the target is seen or following is on, the countdown is 0, and either no
         // earlier repath, the target moved at least 0.25 by h() from the last point, or a random
         // float falls under 0.05.
         if ((this.followingTargetEvenIfNotSeen || mob.E().a(entityliving)) && this.ticksUntilNextPathRecalculation <= 0 && (this.pathedTargetX == 0.0D && this.pathedTargetY == 0.0D && this.pathedTargetZ == 0.0D || entityliving.h(this.pathedTargetX, this.pathedTargetY, this.pathedTargetZ) >= 0.25D || mob.dR().i() < 0.05F)) {
            this.pathedTargetX = entityliving.dg();
            this.pathedTargetY = entityliving.di();
            this.pathedTargetZ = entityliving.dm();
            this.ticksUntilNextPathRecalculation = RECALCULATION_TICKS;
            // Example: d0 of 900 exceeds 256 but not 1024, so the delay is 15 + 5 = 20 before the
            // a(...) adjustment.
            if (d0 > 1024.0D) {
               this.ticksUntilNextPathRecalculation += 10;
            } else if (d0 > 256.0D) {
               this.ticksUntilNextPathRecalculation += 5;
            }

            PathEntity path = mob.D().a(entityliving, 1);
            if (path != null && !mob.D().a(path, this.speedModifier)) {
               this.ticksUntilNextPathRecalculation += 15;
            }
            this.ticksUntilNextPathRecalculation = a(this.ticksUntilNextPathRecalculation);
         }

         // Decrementing before the check means a cooldown of n allows the next swing on the n-th
         // following call.
         this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
         this.checkAndPerformAttack(entityliving, d0);
      }
   }

   protected void checkAndPerformAttack(EntityLiving target, double squaredDistance) {
      double d0 = this.getAttackReachSqr(target);
      if (squaredDistance <= d0 && this.ticksUntilNextAttack <= 0) {
         this.resetAttackCooldown();
         if (mob.b(EnumHand.b).b()) {
            mob.a(EnumHand.a);
         } else {
            if (offhand) mob.a(EnumHand.b);
            else {
               mob.a(EnumHand.a);
            }
            offhand = !offhand;
         }

         target.a(DamageSource.c(mob), 0.0F);
         target.W = 0;
      }


   }

   protected void resetAttackCooldown() {
      // The cooldown comes from data for the attackSpeed value, so attackSpeed is not a tick count
      // itself.
      this.ticksUntilNextAttack = a(this.data.getAttackSpeedTime(attackSpeed));
   }

   protected boolean isTimeToAttack() {
      return this.ticksUntilNextAttack <= 0;
   }

   protected int getTicksUntilNextAttack() {
      return this.ticksUntilNextAttack;
   }

   /**
    * Returns the length resetAttackCooldown would set, without touching the counter.
    */
   protected int getAttackInterval() {
      return a(data.getAttackSpeedTime(attackSpeed));
   }

   protected double getAttackReachSqr(EntityLiving entity) {
      // Example: cX() of 0.6 for both and attackRange 1 give 1.44 + 0.6 + 1 = 3.04.
      return (double)(mob.cX() * 2.0F * mob.cX() * 2.0F + entity.cX()) + attackRange * attackRange;
   }

   static {
      COOLDOWN_BETWEEN_CAN_USE_CHECKS = 20L;
   }
}
