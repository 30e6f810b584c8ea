/*
 * Debuff that makes its bearer take 10% more ability damage from the entity that applied it, and
 * ends itself once the bearer is back on the ground.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

public class UpheavalWeakness extends TemporaryStatus {
	public UpheavalWeakness(Core plugin) {
		super(plugin, "Upheaval Weakness");

		mType = StatusType.DEBUFF;
	}

	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		// Compared by UUID; hits from anyone else, or with no applier set, pass unchanged, e.g. 50
		// from the applier becomes 55.
		if (mApplier != null && mApplier.getUniqueId().equals(event.getDamager().getUniqueId())) {
			event.setDamage(event.getDamage() * 1.1);
		}

		return true;
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.SMOKE_NORMAL.display(mEntity, .4f, .4f, .4f, 0f, 1, mEntity.getLocation().add(0, 1, 0), 40);

		// Ends once the target lands again
		if (tick > 1) {
			// Ticks up to 1 are skipped, so a bearer still standing when the debuff starts is not
			// cleared at once.
			if (mEntity.isOnGround()) {
				cancel();
			}
		}
	}

}
