/*
 * Goal that sends the creature to random positions near the spot where a() first ran, while it has
 * no G() target. a() counts its calls, waits until the count passes 100, and then passes only when
 * entity.dR().a(wanderTimer) returns 0, unless a target was seen or f() set interrupted, in which
 * case both waits are skipped. Any coordinate more than leash from the start is replaced by the
 * start value, and e() navigates there, using speed 1.0 for the first move after a target.
 */
package me.Ralvimex.mobs.rpg.pathfinders;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

public class PathfinderGoalWander extends PathfinderGoal {

    private EntityCreature entity;
    private double x;
    private double y;
    private double z;
    private double speed;
    private int wanderTimer;
    private boolean interrupted;
    /**
     * Never reset, so once past 100 the delay no longer applies.
     */
    private int timer;
    private int leash;
    private boolean setLocation = false;
    /**
     * Set when a() sees a target and cleared by e() after the next move, so that move is immediate
     * and uses speed 1.0.
     */
    private boolean target = false;
    private double startX;
    private double startY;
    private double startZ;

    public PathfinderGoalWander(EntityCreature creature, double speed, int wanderTimer, int leash) {
        this.entity = creature;
        this.speed = speed;
        this.wanderTimer = wanderTimer;
        this.leash = leash;
        timer = 0;
    }

    @Override
    public boolean a() {

        if (entity.G() != null) {
            target = true;
            return false;
        }

        timer++;

        // The start point is taken on the first call without a target and is never updated
        // afterwards.
        if (!setLocation) {
            startX = entity.dg();
            startY = entity.di();
            startZ = entity.dm();
            setLocation = true;
        }

        if (interrupted || target) {
            // move right away, skipping the idle delay and random chance
        } else if (timer <= 100) {
            return false;
        } else if (entity.dR().a(wanderTimer) != 0) {
            return false;
        }

        // A null result fails a() while leaving interrupted and target set, so the next call tries
        // again without waiting.
        Vec3D randomPos = DefaultRandomPos.a(entity, leash, leash);

        if (randomPos == null) {
            return false;
        }

        x = randomPos.a(EnumDirection.EnumAxis.a);
        // Clamping is per axis: a start x of 100, leash 10 and random x of 112 give 100, while y
        // and z keep their values.
        if (Math.abs(x - startX) > leash) {
            x = startX;
        }
        y = randomPos.a(EnumDirection.EnumAxis.b);

        if (Math.abs(y - startY) > leash) {
            y = startY;
        }
        z = randomPos.a(EnumDirection.EnumAxis.c);

        if (Math.abs(z - startZ) > leash) {
            z = startZ;
        }

        interrupted = false;
        return true;
    }

    public boolean b() {return false;}

    public void e() {
        if (entity.G() == null) {
            entity.D().a(x, y, z, target ? 1.0 : speed);
            target = false;
        }
    }

    /**
     * Makes the next a() call skip both the delay and the random check.
     */
    public void f() {
        this.interrupted = true;
    }

    public void setTimeBetweenMovement(int timer) {this.wanderTimer = timer;}
}
