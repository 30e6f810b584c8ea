/*
 * Arrow trail that draws a small burst of electric sparks and magic crits at each location it is
 * given; the tick count is ignored.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class ArrowSkillTrail implements SpecializedProjectile.ArrowTrail {
	/**
	 * Entity passed to the particle helper.
	 */
	private final Entity mEntity;

	public ArrowSkillTrail(Entity entity) {
		mEntity = entity;
	}

	@Override
	public void playParticles(Location loc, int ticks) {
		Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 1.0, 90.0, 2.0, 5, 1.0F, true, ParticleEffect.ELECTRIC_SPARK, ParticleEffect.CRIT_MAGIC);
	}
}
