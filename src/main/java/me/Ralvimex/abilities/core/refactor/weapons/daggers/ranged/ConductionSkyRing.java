/*
 * A package-private runnable that draws one expanding purple ring around owner.loc. It passes the
 * caster, read from owner.conduction through Conduction.getCaster, to each particle display call.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class ConductionSkyRing extends BukkitRunnable {
	double radius = 0D;
	final ConductionImpactTask owner;

	ConductionSkyRing(ConductionImpactTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		for (int i = 0; i < 3; i++) {
			radius += 0.25;
			for (int degree = 0; degree < 360; degree += 8) {
				double radian = Math.toRadians(degree);
				Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
				Location l = owner.loc.clone().add(vec);
				ParticleEffect.DUST_COLOR_TRANSITION.display(Conduction.getCaster(owner.conduction), new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float)(radius / 3)), 1.0f), 0, 0, 0, 1, 1, l, 40);
			}
			// Three steps of 0.25 per run reach 3.0 on step 12, so the ring cancels during its
			// fourth run; the break skips the rest of that run.
			if (radius >= 3.0) {
				cancel();
				break;
			}
		}
	}
}
