/*
 * Makes a passive skill that tracks shield blocking for its holder every tick and stops vanilla
 * shield use for custom shields. prepareUser starts a repeating task that sets blocking while the
 * hand is raised and the data reports shield use. Otherwise the task clears blocking and recovers
 * one block tick. The task stops once the holder's entity data no longer matches. onInteract
 * denies the in-hand use on main-hand right-clicks with an RPGShield.
 */
package me.Ralvimex.abilities.core.refactor.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitRunnable;

public class ShieldBlock extends Skill {

    private BukkitRunnable mRunnable = null;

    public ShieldBlock(Core plugin) {
        super(plugin);
        mId = "Shield Block";
        mName = "Shield Block";
        mCooldown = 0;
        mMana = 0;
        mPassive = true;
        mDescription = "Used for blocking attacks.";
    }

    @Override
    public Skill prepareUser(LivingEntity player, Location loc) {
        super.prepareUser(player, loc);

        // Cancels any earlier task so that calling prepareUser again does not leave two loops
        // updating the same data.
        if (mRunnable != null) {
            mRunnable.cancel();
        }

        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                // Ends once the holder has left and its data is gone.
                if (mPlugin.mEntityManager.getEntityData(mEntity) != mData) {
                    cancel();
                    return;
                }
                // Both checks must pass. A raised hand without shield use counts as not blocking
                // and recovers a tick.
                if (mEntity.isHandRaised() && mData.isUsingShield()) {
                    mData.setBlocking(true);
                } else {
                    mData.setBlocking(false);
                    // Recovery happens one tick at a time, and only on ticks spent not blocking.
                    mData.recoverBlockTick(1);
                }
            }
        };

        mRunnable.runTaskTimer(mPlugin, 0, 1);

        return this;
    }

    @Override
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks on air or a block, in the main hand, with a shield item get past this
        // check.
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
                && event.getItem() != null && event.getItem().getType() == Material.SHIELD && event.getHand() == EquipmentSlot.HAND) {
            RPGItem rpgItem = Utils.getRPGItem(event.getItem());
            if (rpgItem instanceof RPGShield) {
                // Denies only the use of the item in hand, for items that resolve to an RPGShield;
                // plain vanilla shields are left alone.
                event.setUseItemInHand(Event.Result.DENY);
            }
        }
    }
}
