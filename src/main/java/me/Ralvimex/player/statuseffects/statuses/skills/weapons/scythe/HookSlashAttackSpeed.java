/*
 * Grants a player +20 attack speed while the status lasts, with a burst of sounds and particles
 * when it starts and smoke particles each tick. Only Player entities get the stat: onApply and
 * onExpire both check the type, so any other entity gets the per-tick smoke but no stat change.
 * The player's data comes from the player manager by UUID, and expiry removes exactly the +20 that
 * onApply added.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class HookSlashAttackSpeed extends TemporaryStatus {
	public HookSlashAttackSpeed(Core plugin) {
		super(plugin, "Reaper's Frenzy");
		mLinkedStatus = TemporaryStatuses.HOOK_SLASH_ATTACK_SPEED;
	}

	@Override
	public void onApply() {
		if (mEntity instanceof Player) {
			Player player = (Player) mEntity;
			PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
			// Sounds and particles are centred one block above the player's feet.
			Location loc = player.getLocation().add(0, 1, 0);
			World world = player.getWorld();

			world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);

			ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, .45f, 40, loc, 40);
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, .15f, 50, loc, 40);

			data.addExtraStat(Stat.ATTACK_SPEED, 20);
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.SMOKE_NORMAL.display(0.4f, 0.4f, 0.4f, .05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		if (mEntity instanceof Player) {
			Player player = (Player) mEntity;
			PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
			data.removeExtraStat(Stat.ATTACK_SPEED, 20);
		}
	}
}
