/*
 * Gives the bearer's ability hits 30 extra stats against targets that are off solid ground, with
 * crit particles drawn one block up each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class UpheavalDamageBonus extends TemporaryStatus {
	public UpheavalDamageBonus(Core plugin) {
		super(plugin, "Upheaval Combo");
		mLinkedStatus = TemporaryStatuses.UPHEAVAL_DAMAGE_BONUS;
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// Checks the block 0.1 below the target's feet; air or any other non-solid block there
		// counts as airborne.
		if (!event.getDamagee().getLocation().add(0, -0.1, 0).getBlock().getType().isSolid()) {
			event.setExtraStats(event.getExtraStats() + 30);
		}

		return true;
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, .05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
	}
}
