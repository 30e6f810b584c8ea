// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A living entity shoots a bow; force runs from 0 to 1 with how far the bow was drawn.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private boolean mCancelled;

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        mCancelled = cancel;
    }

    /**
     * Unlike Bukkit, this stub stores bow, consumable and hand without getBow, getConsumable or
     * getHand, and has no setProjectile.
     */
    private final ItemStack mBow;
    private final ItemStack mConsumable;
    private Entity mProjectile;
    private final EquipmentSlot mHand;
    private final float mForce;
    private boolean mConsumeItem;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable, Entity projectile, EquipmentSlot hand, float force, boolean consumeItem) {
        super(shooter);
        mBow = bow;
        mConsumable = consumable;
        mProjectile = projectile;
        mHand = hand;
        mForce = force;
        mConsumeItem = consumeItem;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Entity getProjectile() {
        return mProjectile;
    }

    public float getForce() {
        return mForce;
    }

    public boolean shouldConsumeItem() {
        return mConsumeItem;
    }

    public void setConsumeItem(boolean consumeItem) {
        mConsumeItem = consumeItem;
    }
}
