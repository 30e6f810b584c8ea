/*
 * Timed status that raises a player's SKILL_DAMAGE stat by 20 for its duration. It gives a sound
 * cue on apply and shows magic crit particles every tick, and onExpire removes the same 20 so the
 * bonus ends with the status. The amount is written separately in onApply and onExpire, so
 * changing one without the other leaves a lasting stat offset.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RecklessPursuitDamageBonus extends TemporaryStatus {
    public RecklessPursuitDamageBonus(Core plugin) {
        super(plugin, "Reckless Pursuit");
        mLinkedStatus = TemporaryStatuses.RECKLESS_PURSUIT_DAMAGE_BONUS;
    }

    @Override
    public void onApply() {
        // Non-players get no bonus and no sound, though the tick particles still show on them.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.addExtraStat(Stat.SKILL_DAMAGE, 20.0);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
        }
    }

    @Override
    public void onTick(int tick) {
    	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.removeExtraStat(Stat.SKILL_DAMAGE, 20);
        }

    }
}
