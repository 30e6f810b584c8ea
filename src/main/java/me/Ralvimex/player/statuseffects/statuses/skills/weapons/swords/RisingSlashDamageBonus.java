/*
 * Gives a player 15 extra skill damage while active, marked by a sound on apply, and shows magic
 * crit particles one block above the entity on every tick. onExpire must remove the same 15 that
 * onApply added, or the player keeps a leftover bonus after the status ends.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RisingSlashDamageBonus extends TemporaryStatus {

    public RisingSlashDamageBonus(Core plugin) {
	super(plugin, "Rising Combo Strike");
	mLinkedStatus = TemporaryStatuses.RISING_SLASH_DAMAGE_BONUS;
    }

    public void onApply() {
	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    // The player's data is found by UUID through the Core singleton.
	    PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

	    data.addExtraStat(Stat.SKILL_DAMAGE, 15);

	    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);
	}
    }

    public void onTick(int tick) {
	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    public void onExpire() {
	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

	    data.removeExtraStat(Stat.SKILL_DAMAGE, 15);
	}
    }
}
