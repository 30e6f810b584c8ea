/*
 * A bleed status. While it is active, it lowers incoming healing and sprays red item-crack
 * particles from the middle of the entity's body each tick. On every tick that is a multiple of
 * 20, it deals physical ability damage with a 0.3 factor on behalf of the player who applied it.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class TripleShotBleed extends TemporaryStatus {

    public TripleShotBleed(Core plugin) {
        super(plugin, "Pindown");
        mLinkedStatus = TemporaryStatuses.TRIPLE_SHOT_BLEED;
    }

    /**
     * The int cast truncates, so a heal of 7 becomes 5.6 and then 5, and a heal of 1 becomes 0.
     */
    @Override
    public boolean onHeal(EntityHealEvent event) {
        // Incoming healing is reduced by 20% while bleeding.
        event.setAmount((int)(event.getAmount() * 0.80));
        return true;
    }

    @Override
    public void onTick(int tick) {
        LivingEntity entity = mEntity;
        // Particles are centred at half the entity's height, so they appear on its body whatever
        // its size.
        Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4f, 0.4f, 0.4f, 0f, 1, loc, 40.0);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0.4f, 0.4f, 0.4f, 0f, 1, loc, 40.0);

        // Damage needs a player applier, because it is dealt through that player's PlayerData.
        if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
            Player player = (Player) mApplier;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            // If the applier has no PlayerData, the damage is skipped, but the hurt sound below
            // still plays.
            if (data != null) data.abilityPhysicalDamage(0.3, entity);

            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.0f, 1.4f);
        }
    }
}
