/*
 * Shows an item on an entity's back using a small, invisible marker armor stand that rides the
 * entity and wears the item as a helmet. setBackWeapon creates the stand and a per-tick task that
 * copies the entity's yaw to it, swaps the worn item, or removes both when given null.
 * hideBackWeapon removes the stand but keeps the stored item, and showBackWeapon rebuilds the
 * stand from it.
 */
package me.Ralvimex.entities;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

public class EntityBackItem {

    private final LivingEntity mEntity;
    private ItemStack mBackWeapon;
    private ArmorStand mBackWeaponHolder = null;
    private BukkitRunnable mBackWeaponRunnable = null;
    /**
     * While true, setBackWeapon only records the item and spawns nothing.
     */
    private boolean mHiddenBack;

    public EntityBackItem(LivingEntity entity) {
        mEntity = entity;
    }

    public ItemStack getBackWeapon() {
        return mBackWeapon;
    }

    public void setBackWeapon(ItemStack weapon) {
        // Stored before the hidden check so that showBackWeapon can restore it later.
        mBackWeapon = weapon;

        if (mHiddenBack) {
            return;
        }

        if (mBackWeaponHolder == null || !mBackWeaponHolder.isValid()) {
            if (weapon == null) {
                return;
            }
            // The consumer configures the stand and mounts it as a passenger before the stand
            // enters the world.
            mBackWeaponHolder = mEntity.getWorld().spawn(mEntity.getLocation().add(0, 1.75, 0), ArmorStand.class, (stand) -> {
                stand.setGravity(false);
                stand.setBasePlate(false);
                stand.setSmall(true);
                stand.setMarker(true);
                stand.setInvisible(true);
                stand.setInvulnerable(true);
                stand.setHeadPose(new EulerAngle(0, 0, 0));
                stand.addScoreboardTag("RemoveOnEnableTag");
                mEntity.addPassenger(stand);
            });
            // Cancels any earlier timer so that only one task ever updates the stand.
            if (mBackWeaponRunnable != null && !mBackWeaponRunnable.isCancelled()) {
                mBackWeaponRunnable.cancel();
            }
            mBackWeaponRunnable = new BukkitRunnable() { // Update the weapon armor stands position
                @Override
                public void run() {
                    // Once the stand or the entity is gone, the task stops and removes the stand,
                    // though the yaw update below still runs on that tick.
                    if (!mBackWeaponHolder.isValid() || !mEntity.isValid()) {
                        cancel();
                        mBackWeaponHolder.remove();
                    }
                    mBackWeaponHolder.setRotation(mEntity.getLocation().getYaw(), 0);
                }
            };
            mBackWeaponRunnable.runTaskTimer(Core.getInstance(), 0, 1);
        }
        if (weapon == null) {
            mBackWeaponHolder.remove();
            mBackWeaponRunnable.cancel();
            return;
        }

        //If the player doesn't want to see it
        if (mEntity instanceof Player player) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // When the player's SHEATHE_WEAPONS option is off, the stand is passed to the hider
            // for that player.
            if (data != null && !(Boolean)data.mOptions.getOptionValue(RPGOption.SHEATHE_WEAPONS)) {
                Core.getInstance().mHider.hideEntity(player, mBackWeaponHolder);
            }
        }

        // The stand wears a clone, so later changes to the caller's stack don't alter the
        // displayed item.
        mBackWeaponHolder.getEquipment().setHelmet(weapon.clone(), true);
    }

    public void hideBackWeapon() {
        if (!mHiddenBack) {
            mHiddenBack = true;
            updateBackWeaponVisibility();
        }
    }

    public void showBackWeapon() {
        if (mHiddenBack) {
            mHiddenBack = false;
            updateBackWeaponVisibility();
        }
    }

    private void updateBackWeaponVisibility() {
        if (mHiddenBack) {
            if (mBackWeaponHolder != null && mBackWeaponHolder.isValid()) {
                mBackWeaponHolder.remove();
                mBackWeaponRunnable.cancel();
            }
        } else {
            // Showing again reuses setBackWeapon with the stored item; if that item is null,
            // nothing is shown.
            setBackWeapon(getBackWeapon());
        }
    }
}
