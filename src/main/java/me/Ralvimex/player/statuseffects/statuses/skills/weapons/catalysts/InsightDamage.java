/*
 * Gives a player a skill-damage bonus that scales with the status level for as long as the status
 * lasts. onApply plays the activation sounds and particle burst and adds 5 × mLevel to
 * SKILL_DAMAGE on the player's PlayerData, onTick draws an aura every tick, and onExpire takes the
 * same amount away. Only players get or lose the bonus, and the stat nets back to zero only if
 * apply and expire see the same mLevel.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class InsightDamage extends TemporaryStatus {

    public InsightDamage(Core plugin) {
        super(plugin, "Insight");
        mLinkedStatus = TemporaryStatuses.INSIGHT_DAMAGE;
    }

    @Override
    public void onApply() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1.25f);
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1.15f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.45f, 40, loc, 40);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.1f, 50, loc, 40);
            // Level 3 adds 15 skill damage, and onExpire subtracts 5 × mLevel again.
            data.addExtraStat(Stat.SKILL_DAMAGE, 5 * mLevel);
        }
    }

    @Override
    public void onTick(int tick) {
        // The particles are centered one block above the feet, and the 0.4 offsets spread them
        // around the body. This hook has no Player check, so non-player entities show the aura
        // too.
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.4f, 0.4f, 0.4f, 0.035f, 1, loc, 40);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 1, loc, 40);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 1, loc, 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // This mirrors the bonus from onApply, so the stat and the formula must stay identical
            // to it.
            data.removeExtraStat(Stat.SKILL_DAMAGE, 5 * mLevel);
        }
    }

}
