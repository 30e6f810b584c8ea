/*
 * Goal that moves the mob toward its G() target until the target is within range and has been seen
 * for 20 straight e() calls, then stops navigation and steers with mob.A().a using fixed ±0.4 and
 * ±0.5 values while facing the target. Every 20 such calls each direction may flip at random, and
 * the 25% and 75% bands of the squared range force backing off or closing in. Swings follow the
 * same cooldown, hand alternation and reach rules as the melee goal, using mAttackCooldown and
 * mAttackDistance.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import me.Ralvimex.entities.EntityData;

import net.minecraft.world.EnumHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.player.EntityHuman;

public class PathfinderGoalStrafeAttack extends PathfinderGoal {
    private final EntityCreature mob;
    private final double speedModifier;
    private int attackIntervalMin;
    /**
     * Squared once here so it compares directly with the squared distance d0 in e().
     */
    private final float attackRadiusSqr;
    private int attackTime = -1;
    /**
     * Positive counts consecutive calls with E().a(target) true, negative counts calls with it
     * false; it resets to 0 whenever that result changes.
     */
    private int seeTime;
    private boolean strafingClockwise;
    private boolean strafingBackwards;
    /**
     * -1 while approaching; from 0 upward counts strafing calls, and reaching 20 triggers the
     * random flips and a reset to 0.
     */
    private int strafingTime = -1;
    private int ticksUntilNextAttack;
    private int mAttackCooldown;
    private double mAttackDistance;
    private double strafeSpeed;
    /**
     * Each flip draws its own mob.dR().i(), so the two flips happen independently.
     */
    private double switchChance;
    public float mStrafeDistance;
    private boolean offhand = false;
    private EntityData data;

    public PathfinderGoalStrafeAttack(EntityCreature actor, double speed, int attackInterval, float range, double strafeSpeed, double switchChance, float strafeDistance, int attackCooldown, double attackDistance, EntityData data) {
        this.mob = actor;
        this.speedModifier = speed;
        this.attackIntervalMin = attackInterval;
        this.attackRadiusSqr = range * range;
        this.strafeSpeed = strafeSpeed;
        this.switchChance = switchChance;
        this.mAttackCooldown = attackCooldown;
        this.mAttackDistance = attackDistance;
        this.data = data;
        // A strafeDistance of 0 or less falls back to the squared attack range; otherwise it is
        // squared like the range.
        if (strafeDistance <= 0.0F) {
            this.mStrafeDistance = attackRadiusSqr;
        } else {
            this.mStrafeDistance = strafeDistance * strafeDistance;
        }
    }

    public void setMinAttackInterval(int attackInterval) {
        this.attackIntervalMin = attackInterval;
    }

    public boolean a() {
        // Starts whenever a target exists; liveness and position checks are left to b().
        return mob.G() != null;
    }

    public boolean b() {
        EntityLiving livingEntity = mob.G();
        if (livingEntity == null) {
            return false;
        } else if (!livingEntity.bp()) {
            return false;
        } else if (!mob.a(livingEntity.db())) {
            return false;
        } else {
            // Non-players always pass; a player passes only when both B_() and f() are false.
            return !(livingEntity instanceof EntityHuman) || !livingEntity.B_() && !((EntityHuman)livingEntity).f();
        }
    }

    public void c() {
        super.c();
        mob.u(true);
    }

    public void d() {
        EntityLiving livingEntity = mob.G();
        // Only a target rejected by IEntitySelector.e is cleared when the goal stops.
        if (!IEntitySelector.e.test(livingEntity)) {
            mob.h((EntityLiving)null);
        }

        mob.u(false);
        mob.D().n();
    }

    public boolean E_() {
        return true;
    }

    public void e() {
        EntityLiving livingEntity = mob.G();
        if (livingEntity != null) {
            double d0 = mob.h(livingEntity.dg(), livingEntity.di(), livingEntity.dm());
            boolean flag = mob.E().a(livingEntity);
            boolean flag1 = this.seeTime > 0;
            // Example: seen for 5 calls, seeTime is 5; once lost it resets to 0 and then drops to
            // -1.
            if (flag != flag1) {
                this.seeTime = 0;
            }

            if (flag) {
                ++this.seeTime;
            } else {
                --this.seeTime;
            }

            // Otherwise the mob paths toward the target and strafingTime returns to -1, which
            // disables the steering below.
            if (!(d0 > (double)this.attackRadiusSqr) && this.seeTime >= 20) {
                mob.D().n();
                ++this.strafingTime;
            } else {
                mob.D().a(livingEntity, this.speedModifier);
                this.strafingTime = -1;
            }

            if (this.strafingTime >= 20) {
                if ((double)mob.dR().i() < this.switchChance) {
                    this.strafingClockwise = !this.strafingClockwise;
                }

                if ((double)mob.dR().i() < this.switchChance) {
                    this.strafingBackwards = !this.strafingBackwards;
                }

                this.strafingTime = 0;
            }

            // Example: range 10 gives 100; past 75 the mob moves forward, under 25 it backs off,
            // and in between the last choice holds.
            if (this.strafingTime > -1) {
                if (d0 > (double)(this.attackRadiusSqr * 0.75F)) {
                    this.strafingBackwards = false;
                } else if (d0 < (double)(this.attackRadiusSqr * 0.25F)) {
                    this.strafingBackwards = true;
                }

                mob.A().a(this.strafingBackwards ? -0.4F : 0.4F, this.strafingClockwise ? 0.5F : -0.5F);
                // Recomputed every call from the GenericAttributes.d value plus strafeSpeed, so
                // the boost does not accumulate.
                mob.r((float) (mob.b(GenericAttributes.d) + strafeSpeed));
                mob.a(livingEntity, 30.0F, 30.0F);
            } else {
                mob.z().a(livingEntity, 30.0F, 30.0F);
            }

            // Decrementing before the check means a cooldown of n allows the next swing on the
            // n-th following call.
            this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
            this.checkAndPerformAttack(livingEntity, d0);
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
        // The cooldown comes from data for mAttackCooldown, so that value is not a tick count
        // itself.
        this.ticksUntilNextAttack = a(data.getAttackSpeedTime(mAttackCooldown));
    }

    protected double getAttackReachSqr(EntityLiving entity) {
        // Example: cX() of 0.6 for both and mAttackDistance 2 give 1.44 + 0.6 + 4 = 6.04.
        return (double)(mob.cX() * 2.0F * mob.cX() * 2.0F + entity.cX()) + mAttackDistance * mAttackDistance;
    }
}
