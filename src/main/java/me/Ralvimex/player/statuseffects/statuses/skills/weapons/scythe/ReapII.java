/*
 * Same missing-health damage bonus as the first Reap tier but with a 0.4 factor, plus the same
 * per-tick smoke, crit and portal particles at half the bearer's height.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;

public class ReapII extends TemporaryStatus {
	public ReapII(Core plugin) {
		super(plugin, "Reap II");

		mLinkedStatus = TemporaryStatuses.REAP_II;
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		LivingEntity damagee = event.getDamagee();
		// One minus current over max health: 0 for an unhurt target, near 1 for one almost dead.
		double percentMissing = 1 - damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		// Example: a target at 25 of 100 health misses 0.75, giving 0.75 * 0.4 = 0.3 added to the
		// existing multiplier.
		double bonusDamage = percentMissing * 0.4;

		event.setDamageMultiplier(event.getDamageMultiplier() + bonusDamage);

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTick(int tick) {
		LivingEntity entity = mEntity;
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
		ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, .05f, 3, loc, 40);
	}
}
