/*
 * Combines the 0.4 missing-health damage bonus on ability hits with +8 life steal for the bearer:
 * onApply adds the life steal extra stat, onExpire removes the same 8, and each tick draws smoke,
 * crit and portal particles at half the bearer's height.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;

public class ReapIII extends TemporaryStatus {
	public ReapIII(Core plugin) {
		super(plugin, "Reap III");

		mLinkedStatus = TemporaryStatuses.REAP_III;
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		LivingEntity damagee = event.getDamagee();
		// Missing health fraction; a target at full health yields 0, so no bonus is added.
		double percentMissing = 1 - damagee.getHealth() / damagee.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		// E.g. a target at 60 of 200 health misses 0.7, adding 0.28 to the multiplier.
		double bonusDamage = percentMissing * 0.4;

		event.setDamageMultiplier(event.getDamageMultiplier() + bonusDamage);

		return true;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.LIFE_STEAL, 8);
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

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// Matches the +8 added in onApply so life steal returns to its previous level.
		data.removeExtraStat(Stat.LIFE_STEAL, 8);
	}
}
