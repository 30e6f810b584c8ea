// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.control.ControllerMove;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
import net.minecraft.world.entity.ai.sensing.EntitySenses;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

/**
 * A mob with AI, around the Bukkit mob: its goals and target goals run each server tick through
 * tickGoals(), and its target is the Bukkit mob's target.
 */
public class EntityInsentient extends EntityLiving {
    /** The goals. */
    public PathfinderGoalSelector bS;
    /** The target goals. */
    public PathfinderGoalSelector bT;

    private final ControllerLook lookControl = new ControllerLook(this);
    private final ControllerMove moveControl = new ControllerMove(this);
    private final NavigationAbstract navigation = new NavigationAbstract(this);
    private final EntitySenses sensing = new EntitySenses(this);
    private boolean aggressive;
    private int aiTicks;

    public EntityInsentient(Mob bukkitEntity) {
        super(bukkitEntity);
        this.bS = new PathfinderGoalSelector(W().ad());
        this.bT = new PathfinderGoalSelector(W().ad());
    }

    @Override
    public Mob getBukkitEntity() {
        return (Mob) super.getBukkitEntity();
    }

    /**
     * One server tick of AI: target goals, goals, then navigation, movement and looking. Goals
     * are started and stopped on every other tick; running goals that ask for it tick every tick.
     */
    public void tickGoals() {
        if (!bp()) {
            return;
        }
        aiTicks++;
        if (aiTicks % 2 != 0 && aiTicks > 1) {
            bT.tickRunningGoals(false);
            bS.tickRunningGoals(false);
        } else {
            bT.tick();
            bS.tick();
        }
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    /**
     * The target, or null.
     */
    public EntityLiving G() {
        LivingEntity target = getBukkitEntity().getTarget();
        return target == null ? null : (EntityLiving) handleOf(target);
    }

    /**
     * Sets the target. With fireEvent, an EntityTargetLivingEntityEvent is called first (dropping
     * the target for an unknown reason counts as forgetting it): a cancelled event keeps the old
     * target, and the event's target is the one set. Returns whether the target was changed.
     */
    public boolean setTarget(EntityLiving target, EntityTargetEvent.TargetReason reason, boolean fireEvent) {
        EntityLiving current = G();
        if (current == target) {
            return false;
        }
        if (fireEvent) {
            // Spigot picks TARGET_DIED here when the old target is dead. This stub always gives
            // FORGOT_TARGET.
            if (reason == EntityTargetEvent.TargetReason.UNKNOWN && current != null && target == null) {
                reason = EntityTargetEvent.TargetReason.FORGOT_TARGET;
            }
            EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(getBukkitEntity(),
                    target == null ? null : target.getBukkitEntity(), reason);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            target = event.getTarget() == null ? null : (EntityLiving) handleOf(event.getTarget());
        }
        getBukkitEntity().setTarget(target == null ? null : target.getBukkitEntity());
        return true;
    }

    /**
     * Sets the target, calling the target event.
     */
    public void h(EntityLiving target) {
        setTarget(target, EntityTargetEvent.TargetReason.UNKNOWN, true);
    }

    /**
     * The navigation.
     */
    public NavigationAbstract D() {
        return navigation;
    }

    /**
     * The look control.
     */
    public ControllerLook z() {
        return lookControl;
    }

    /**
     * The move control.
     */
    public ControllerMove A() {
        return moveControl;
    }

    /**
     * The senses.
     */
    public EntitySenses E() {
        return sensing;
    }

    /**
     * Sets whether the mob is aggressive (attacking).
     */
    public void u(boolean aggressive) {
        // This stub only stores the value. Minecraft sets a mob flag that is sent to clients.
        this.aggressive = aggressive;
    }

    /**
     * Turns at once to face target's eyes.
     */
    public void a(Entity target, float maxYaw, float maxPitch) {
        // This stub ignores maxYaw and maxPitch and turns at once. Minecraft turns by at most
        // those per call.
        lookAt(target.dg(), target.getEyeY(), target.dm());
    }

    /**
     * Turns at once to face x, y, z.
     */
    public void lookAt(double x, double y, double z) {
        double dx = x - dg();
        double dy = y - getEyeY();
        double dz = z - dm();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        getBukkitEntity().setRotation(yaw, pitch);
    }
}
