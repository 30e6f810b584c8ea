/*
 * Status that weakens healing on its carrier: onHeal scales every heal event down, onApply sends a
 * player carrier a notice, and onTick sprays red block-crack particles around the body.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.visceri;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class VisceriBleed extends TemporaryStatus {

	public VisceriBleed(Core plugin) {
		super(plugin, "Visceri's Fangs");
		mLinkedStatus = TemporaryStatuses.VISCERI_BLEED;

		mType = StatusType.WOUND;
	}

	@Override
	public boolean onHeal(EntityHealEvent event) {
		// Multiplies rather than subtracts, so a heal of 10 becomes 2 and a heal of 0 stays 0.
		event.setAmount(event.getAmount() * 0.2);
		return true;
	}

	@Override
	public void onApply() {
		Utils.runPlayer(mEntity, (player) -> {
			// The 80% and 10 seconds in this text are literals and are not read from the status
			// itself.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c-80% Healing Received for 10 seconds&4]"));
		});
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f,
				0.1f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}
}
