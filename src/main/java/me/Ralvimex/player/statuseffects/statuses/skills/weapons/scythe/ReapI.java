/*
 * Raises the bearer's ability damage by an amount that grows with how hurt the target already is,
 * and draws smoke, crit and portal particles at half the bearer's height each tick.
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

public class ReapI extends TemporaryStatus {
	public ReapI(Core plugin) {
		super(plugin, "Reap I");

		mLinkedStatus = TemporaryStatuses.REAP_I;
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		LivingEntity damagee = event.getDamagee();
		// Fraction of max health the target is missing: 0 at full health, approaching 1 near
		// death.
		double percentMissing = 1 - damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		// A fifth of the missing fraction is added to the multiplier, e.g. a target at 30 of 100
		// health gives 0.7 * 0.2 = 0.14.
		double bonusDamage = percentMissing * 0.2;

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
