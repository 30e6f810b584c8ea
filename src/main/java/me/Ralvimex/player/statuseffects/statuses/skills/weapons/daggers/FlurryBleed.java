/*
 * A bleeding wound that cuts the healing the entity receives to 60%. Once a second, it has the
 * player who applied it deal physical ability damage to the bleeding entity. Item-crack particles
 * mark the entity at mid-body every tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class FlurryBleed extends TemporaryStatus {

    public FlurryBleed(Core plugin) {
        super(plugin, "Quick Cuts");
        mLinkedStatus = TemporaryStatuses.FLURRY_BLEED;
        mType = StatusType.WOUND;
    }

    @Override
    public boolean onHeal(EntityHealEvent event) {
        // The heal is truncated to an int, so a 7-point heal becomes 4 (7 × 0.6 = 4.2).
        event.setAmount((int) (event.getAmount() * 0.6));
        return true;
    }

    @Override
    public void onTick(int tick) {
        LivingEntity entity = mEntity;
        Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
        // once a second
        if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
            // Damage happens only when the applier is a player with PlayerData. Otherwise the
            // bleed only shows particles and reduces healing.
            Player player = (Player) mApplier;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            if (data != null) data.abilityPhysicalDamage(0.3, entity);
        }
    }

}
