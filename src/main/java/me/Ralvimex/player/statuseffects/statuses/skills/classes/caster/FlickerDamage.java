/*
 * Burning damage-over-time status. onApply plays three sounds and a burst of flame and smoke
 * particles. After that, onTick keeps light flame and smoke going every tick. On every 20th tick
 * it has the applier's entity data deal damage to the carrier, scaled from the status level, with
 * a crit chance taken from the applier's stats.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

public class FlickerDamage extends TemporaryStatus {
	public FlickerDamage(Core plugin) {
		super(plugin, "Flicker");
		mLinkedStatus = TemporaryStatuses.FLICKER_DAMAGE;
	}

	@Override
	public void onApply() {
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0, 1, 0);

		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1, 2);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 0.8f);
		ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.2f, 50, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40);
		ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.125f, 15, loc, 40);
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.FLAME.display(mEntity, 0.4f, 0.4f, 0.4f,
				0.045f, 1, mEntity.getLocation().add(0, 1, 0), 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f,
				0.03f, 1, mEntity.getLocation().add(0, 1, 0), 40);

		// Damage pulses only on ticks that are multiples of 20; the particles above run on every
		// tick.
		if (tick % 20 == 0) {
			// For example, level 10 gives 2 damage per pulse before any crit.
			double damage = mLevel / 5;

			// With no applier, no damage is dealt. If the applier has no entity data, the tick
			// returns early, after the particles have already shown.
			if (mApplier != null) {
				EntityData mobData = Core.getInstance().mEntityManager.getEntityData(mApplier);
				if (mobData == null) return;
				// CRIT_CHANCE is read as a percent, so a value of 25 gives 0.25, about one pulse
				// in four.
				boolean crit = Math.random() <= ( 0 + ( mobData.getStat(Stat.CRIT_CHANCE) * 0.01 ) );
				// A crit doubles the pulse, so 2 becomes 4, and the crit flag is passed on to
				// damage.
				mobData.damage(mEntity, 0, damage * (crit ? 2 : 1), crit);
			}
		}
	}

}
