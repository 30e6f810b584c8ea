/*
 * Base class for a timed effect on a living entity; subclasses override the on* hooks. run() fires
 * StatusApplyEvent and, unless the event is cancelled, calls onApply, adds one stack and starts a
 * timer. The timer runs every server tick: it calls onTick with the remaining time, counts mTime
 * down, and expires the status at zero or once the entity is dead or invalid. It also registers
 * the status with the status manager. cancel() stops the timer, unregisters the status, removes it
 * from the entity's data, calls onExpire and resets the time and stacks. mEntity, mApplier, mTime,
 * mLevel and mAbsorption must be set before run().
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.StatusApplyEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TemporaryStatus implements Cloneable {
    public LivingEntity mEntity;

    public LivingEntity mApplier;

    /**
     * getAsJsonObject serializes the status only when this is set.
     */
    public TemporaryStatuses mLinkedStatus;

    public final Core mPlugin;

    private final String mId;

    public String mStatusName;

    public StatusType mType;

    /**
     * Counted in server ticks; the default of 20 equals one second, the same divisor the sidebar
     * uses.
     */
    public int mTime = 20;

    public int mLevel = 1;


    public double mAbsorption = 0;
    public boolean mStun = false;
    protected StatusCC mStatusCC = null;

    /**
     * Non-null only while the timer is running; cancel relies on this to do its work just once.
     */
    private BukkitRunnable mRunnable;

    protected RPGWeapon mWeapon = null;

    public boolean mStackable;

    private int mStacks = 0;

    public TemporaryStatus(Core plugin, LivingEntity entity, String id, String statusName, boolean stackable, StatusType type) {
        mPlugin = plugin;
        mEntity = entity;
        mId = id;
        mStatusName = statusName;
        mType = type;
        mStackable = stackable;
    }

    public TemporaryStatus(Core plugin, LivingEntity entity, String id, String statusName, StatusType type) {
        this(plugin, entity, id, statusName, true, type);
    }

    /**
     * Uses the status name as the id and makes the status stackable.
     */
    public TemporaryStatus(Core plugin, LivingEntity entity, String statusName, StatusType type) {
        this(plugin, entity, statusName, statusName, true, type);
    }

    /**
     * Uses the status name as the id and the BUFF type.
     */
    public TemporaryStatus(Core plugin, LivingEntity entity, String statusName) {
        this(plugin, entity, statusName, statusName);
    }

    public TemporaryStatus(Core plugin, LivingEntity entity, String id, String statusName) {
        this(plugin, entity, id, statusName, StatusType.BUFF);
    }

    public TemporaryStatus(Core plugin, String statusName) {
        this(plugin, null, statusName, statusName, StatusType.BUFF);
    }

    /**
     * Builds a status with no entity, named "status".
     */
    public TemporaryStatus(Core plugin) {
        this(plugin, "status");
    }

    public void setWeapon(RPGWeapon weapon) {
        mWeapon = weapon;
    }

    public void onApply() {}

    public void onTick(int tick) {}

    public void onExpire() {}

    public void onAbsorptionExpire() {}

    protected void onStackIncrease() {}

    protected void onStackDecrease() {}

    /**
     * Used to change the number of stacks this status has.
     * If the stacks hits or goes below zero, it will expire
     * @param stacks the number of stacks to add, or to remove if negative
     */
    public void changeStacks(int stacks) {
        if (stacks != 0) {
            if (stacks > 0) {
                // Hooks run once per stack before the count changes, so changeStacks(3) calls
                // onStackIncrease three times.
                for(int i = 0; i < stacks; i++) {
                    onStackIncrease();
                }
            } else {
                for(int i = 0; i < Math.abs(stacks); i++) {
                    onStackDecrease();
                }
            }
            mStacks += stacks;
            if (mStacks <= 0) {
                // When stacks drop to zero or below, the status cancels only if it still has time
                // left.
                if (mTime > 0) {
                    cancel();
                }
            }
        }
    }

    public int getStacks() {
        return mStacks;
    }

    public boolean onAbilityRecast() {return false;}

    /**
     * Every boolean event hook here defaults to true except onAbilityRecast, which defaults to
     * false.
     */
    public boolean onAbilityCast(AbilityCastEvent event) {return true;}

    public boolean onBowShoot(EntityShootBowEvent event) {return true;}

    public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {return true;}

    public boolean onInteract(PlayerInteractEvent event) {return true;}

    public boolean onAnimate(PlayerAnimationEvent event) {return true;}

    public void onCalculateStats(CalculateStatsEvent event) {}

    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {return true;}

    public boolean onAbilityDamage(AbilityDamageEvent event) {return true;}

    public boolean onAbilityDamaged(AbilityDamageEvent event) {return true;}

    public boolean onDamaged(EntityDamageByEntityEvent event) {return true;}

    public boolean onDamage(EntityDamageByEntityEvent event) {return true;}

    public boolean onHeal(EntityHealEvent event) {return true;}

    public boolean onAbilityDeath(AbilityDeathEvent event) {return true;}

    public void onSkillDamaged(SkillDamageEvent event) {}

    public void onDeath() {}

    public boolean onDash() {return true;}

    public String getId() {
        return mId;
    }

    public String getStatusName() {
        return mStatusName;
    }

    public StatusType getStatusType() {
        return mType;
    }

    public StatusCC getStatusCC() {return mStatusCC;}


    public void run() {
        // Without an entity, nothing is fired, applied or registered.
        if (mEntity == null) return;
        StatusApplyEvent statusApplyEvent = new StatusApplyEvent(mEntity, mApplier, this);
        Bukkit.getPluginManager().callEvent(statusApplyEvent);

        if (!statusApplyEvent.isCancelled()) {
            onApply();
            // Each successful run adds exactly one stack.
            changeStacks(1);
            // Ticks every server tick, counting mTime down until expiry
            mRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    // onTick sees the time before the decrement, so a status with mTime 3 gets
                    // onTick(3), onTick(2) and onTick(1), then expires.
                    onTick(mTime);
                    mTime--;

                    // Checked after the tick, so an entity that has died still receives that
                    // tick's onTick.
                    if (mEntity == null || mEntity.isDead() || !mEntity.isValid()) {
                        expire();
                        return;
                    }
                    if (mTime <= 0) {
                        expire();
                    }
                }
            };
            // The timer starts with no delay and repeats every server tick.
            mRunnable.runTaskTimer(mPlugin, 0, 1);

            if (mEntity != null) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                // The absorption display is refreshed only for player data and only when
                // absorption is positive.
                if (mAbsorption > 0 && data instanceof PlayerData pData) {
                    pData.updateAbsorptionPercentage();
                }
            }
            mPlugin.mStatusManager.addEffect(this);
        }

    }

    public void cancel() {
        // A second call finds mRunnable null and does nothing.
        if (mRunnable != null) {
            mRunnable.cancel();
            mPlugin.mStatusManager.removeEffect(this);

            if (mEntity != null) {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                if (data != null) {
                    data.mStatuses.remove(this);
                    if (mAbsorption > 0 && data instanceof PlayerData pData) {
                        pData.updateAbsorptionPercentage();
                    }
                }
            }
            // onExpire runs after the status has left the manager and the entity's list.
            onExpire();
            mRunnable = null;
            // The time is zeroed before the stack reset so the nested changeStacks call skips
            // cancel.
            mTime = 0;
            changeStacks(-mStacks);
        }
    }

    private void expire() {
        cancel();
    }

    @Override
    public TemporaryStatus clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the entity, applier and other
            // references.
            TemporaryStatus status = (TemporaryStatus) super.clone();
            // The clone drops the shared runnable reference without cancelling it, so the
            // original's timer keeps running.
            if (status.mRunnable != null) {
                status.mRunnable = null;
            }
            return status;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public JsonObject getAsJsonObject() {
        // Without a linked status this returns null; subclasses override it to save their own
        // data. Level is written only above 1, and absorption and stun only when set.
        if (mLinkedStatus != null) {
            JsonObject json = new JsonObject();
            json.addProperty("status", mLinkedStatus.toString());
            json.addProperty("duration", mTime);
            if (mLevel > 1) {
                json.addProperty("level", mLevel);
            }
            if (mAbsorption > 0) {
                json.addProperty("absorption", mAbsorption);
            }
            if (mStun) {
                json.addProperty("stun", true);
            }
            return json;
        }
        return null;
    }
}
