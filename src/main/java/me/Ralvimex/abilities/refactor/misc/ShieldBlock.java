/*
 * Keeps a holder's blocking state in step with a raised hand and an in-use shield by checking once
 * per tick. While the hand is not raised with a shield, blocking is cleared and one unit of block
 * ticks is recovered. For right-clicks with a custom shield item in the main hand, the event's
 * item use is denied.
 */
package me.Ralvimex.abilities.refactor.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.player.PlayerData;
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
        mAlwaysActive = true;

        mDescription = "Used for blocking attacks.";
    }

    @Override
    public Skill prepareUser(LivingEntity entity, Location loc) {
        super.prepareUser(entity, loc);

        // Any timer left from an earlier preparation is cancelled first, so repeated calls never
        // leave two loops toggling the same data.
        if (mRunnable != null) mRunnable.cancel();

        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                // Ends once the holder has left or a rebuild of the holder's skills replaced this copy.
                if (mPlugin.mEntityManager.getEntityData(mEntity) != mData || ((PlayerData) mData).getSkillCollection().getSkill(mId) != ShieldBlock.this) {
                    cancel();
                    return;
                }
                if (mEntity.isHandRaised() && mData.isUsingShield()) {
                    mData.setBlocking(true);
                } else {
                    mData.setBlocking(false);
                    mData.recoverBlockTick(1.0);
                }
            }
        };
        // No delay, then it repeats every tick, so recoverBlockTick(1.0) is credited once for each
        // tick spent not blocking.
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        return this;
    }

    @Override
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand right clicks on air or a block while holding a shield-material item
        // count; off-hand events and other items pass through untouched.
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
                && event.getItem() != null && event.getItem().getType() == Material.SHIELD && event.getHand() == EquipmentSlot.HAND) {
            RPGItem rpgItem = Utils.getRPGItem(event.getItem());
            // Shield items that are not RPGShield keep their normal use.
            if (rpgItem instanceof RPGShield) {
                event.setUseItemInHand(Event.Result.DENY);
            }
        }
    }
}
