/*
 * A spear skill whose cast mechanic damages every entity passing canBeDamaged within a box around
 * the caster and reports whether any was hit. onSuccessfulCast applies all damage at once up front
 * and plays a hit sound if needed. It then starts a task that runs every tick, drawing particle
 * strokes around a fixed centre until a full turn is done, after which the task cancels itself.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CircleSwing extends Skill {
	/**
	 * Shared across all casts and used only to vary sound pitch.
	 */
	private static final Random RANDOM = new Random();
	
	public CircleSwing(Core plugin) {
		super(plugin);
		mId = "Circle Swing";
		mName = "Circle Swing";
		mShortName = "CiSw";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mMana = 8;
		mLevel = 4;
		mDescription = "Spins and sweeps your spear around you, dealing %d%% Physical Damage.";
		
		mSkillMultipliers.add(new SkillMultiplier("Swing Damage", 0.75, 2));

		mCastMechanics.add((SkillMechanicCast) () -> {

			// Same 7-by-6 box as Twirl for an attack range of 3, but with no movement.
			double range = mParameters.getAttackRange() + 0.5;
			boolean hit = false;
			
			for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity entity = (LivingEntity)e;
					mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(CircleSwing.this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					Location loc = entity.getLocation().add(0, 1, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.2f, 30, loc, 40);
					hit = true;
				}
			}
			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		// The spin animation that follows is visual only; every hit has already landed here.
		if (mCastMechanics.get(0).execute() == true) {
			Location loc = mEntity.getLocation();
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
		}
		
		new BukkitRunnable() {
			// Angle in degrees, advanced 15 per step.
			double rotation = 0;
			// Computed once when the task starts, so later changes to attack range do not affect a
			// running spin.
			final double radius = mParameters.getAttackRange() - 1;
			// Captured once, so the circle stays where the cast began even if the caster moves.
			final Location loc = mEntity.getLocation();
			// Phase for the height bob: the offset 1 + sin(y) starts at 1, peaks near 2, and ends
			// around 0.7 on the last step.
			double y = 0;

			@Override
			public void run() {
				boolean sound = false;
				// Two steps per tick, so the 24 steps of a full turn finish in 12 ticks.
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// loc is shifted in place to the point on the circle; the subtract below must
					// use the same radian and y, or the centre drifts.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = loc.clone().add(0, 1, 0);

					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// Walks l by dir up to 100 times, stopping early once it comes within 0.5 of
					// the circle point. Sweep particles are added while it is within 1.
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(mEntity, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if (l.distance(loc) <= 1) {
							ParticleEffect.SWEEP_ATTACK.display(mEntity, 0f, 0f, 0f, 0, 1, l, 40);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					
					ParticleEffect.SWEEP_ATTACK.display(mEntity, 0f, 0f, 0f, 0, 1, loc, 40);
					ParticleEffect.CRIT.display(mEntity, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					// sound is reset each tick, so the two sounds play once per tick, on the first
					// step only.
					if (sound == false) {
						world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					// Undoes the earlier add before rotation and y advance, returning loc to the
					// centre.
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					rotation += 15;
					y += 0.15;
					// The break stops a second step from drawing past the full turn after
					// cancelling.
					if (rotation >= 360) {
						this.cancel();
						break;
					}
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

	}
}
