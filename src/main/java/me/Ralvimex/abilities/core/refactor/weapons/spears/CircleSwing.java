/*
 * Defines a spear skill that hits every damageable entity around the caster at once and then plays
 * a short spinning sweep animation. All the damage happens immediately when onSuccessfulCast runs
 * the cast mechanic. The repeating task started afterwards only draws particles and plays sounds,
 * orbiting a centre captured when the task object is built.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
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
	 * Shared by all instances; it only randomizes sound pitch.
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

		// Uses the same box search as Twirl but with no dash: attack range plus 0.5 horizontally
		// and 3 vertically.
		mCastMechanics.add((SkillMechanicCast) () -> {
			double range = mParameters.getAttackRange() + 0.5;
			boolean hit = false;

			for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity entity = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
						.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));

					Location loc = entity.getLocation().add(0, 1, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.2f, 30, loc, 40);
					hit = true;
				}
			}

			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();

		if (mCastMechanics.get(0).execute()) {
			Location loc = mEntity.getLocation();
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
		}

		// Runs every tick starting at once. With two 15-degree steps per tick, rotation reaches
		// 360 on the 24th step, so the task lasts 12 ticks before cancelling itself.
		new BukkitRunnable() {

			double rotation = 0;
			// The orbit radius is one block less than the attack range, e.g. 2 for attack range 3.
			final double radius = mParameters.getAttackRange() - 1;
			final Location loc = mEntity.getLocation();
			// y is an angle fed to sin and advances 0.15 per step. The height offset 1 + sin(y)
			// rises from 1 to 2 and ends near 0.7 at the last drawn step (y = 3.45).
			double y = 0;

			@Override
			public void run() {
				// Reset each tick, so the two sounds play once per tick on its first step rather
				// than on every step.
				boolean sound = false;
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// loc is moved in place to the orbit point and moved back below. The subtract
					// must use the same radian and y before they advance, or the centre would
					// drift.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					Location l = loc.clone().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// Walks up to 100 steps of 0.4 from a point one block above the orbit point,
					// emitting particles, and stops early once within 0.5 of that point.
					for (int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(mEntity, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if (l.distance(loc) <= 1) {
							ParticleEffect.SWEEP_ATTACK.display(mEntity, 0, 0, 0, 0, 1, l, 40);
						}
						if (l.distance(loc) < 0.5) {
							break;
						}
					}

					ParticleEffect.SWEEP_ATTACK.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
					ParticleEffect.CRIT.display(mEntity, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);

					if (!sound) {
						world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}

					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					rotation += 15;
					y += 0.15;

					// This check sits after the restore, so the centre is back in place when the
					// task ends.
					if (rotation >= 360) {
						this.cancel();
						return;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
