/*
 * Spins a ring of particles around the caster for 60 ticks while hitting nearby enemies and
 * granting a movement status. A successful cast runs cast mechanic 1 once for the status. It then
 * starts a per-tick task that calls mechanic 0 every tenth tick for damage and draws the arc.
 * mRunnable is non-null only while that task runs, which is how onRecast knows to stop it.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WhirlwindMovement;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Whirlwind extends Skill {
	private BukkitRunnable mRunnable = null;

	private static final Random RANDOM = new Random();

	public Whirlwind(Core plugin) {
		super(plugin);
		mId = "Whirlwind";
		mName = "Whirlwind";
		mShortName = "WHIRL";
		mCooldown = 240;
		mWeaponType = WeaponType.AXE;
		mMana = 12;
		mLevel = 4;
		mDescription = "Gain 20%% Movement Speed and spin your axe around you six times over the next 3 seconds, dealing %d%% Physical Damage per hit to all nearby enemies. Casting a skill or casting Whirlwind again while spinning will cancel Whirlwind.";
		mSkillMultipliers.add(new SkillMultiplier("Whirlwind Damage", 0.8, 2.0, 6));
		mCastMechanics.add((SkillMechanicCast) () -> {
			double range = mParameters.getAttackRange();
			// Box half-sizes: the attack range horizontally and 3 blocks vertically around the
			// caster.
			for (Entity e : mEntity.getNearbyEntities(range, 3.0, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity entity = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
					Location l = entity.getLocation().add(0.0, 1.0, 0.0);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.2F, 30, l, 40.0);
				}
			}
			return true;
		});
		mCastMechanics.add((SkillMechanicCast) () -> {
			TemporaryStatus status = mData.addTemporaryStatus(new WhirlwindMovement(plugin));
			status.mEntity = mEntity;
			status.mTime = 60;
			status.run();
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		double range = mParameters.getAttackRange();
		World world = mEntity.getWorld();
		boolean mirror = isHandMirrored();
		double radiusInc = 0.008726646259971648;
		mCastMechanics.get(1).execute();
		mRunnable = new BukkitRunnable() {
			int t = 0;
			double rotation = 0.0;
			final double radius = range - 1.0;
			double degrees = 0.0;
			double y = 0.0;
			double pi = 0.0;

			@Override
			public void cancel() {
				super.cancel();
				mRunnable = null;
			}

			@Override
			public void run() {
				Location loc = mEntity.getLocation().add(0.0, 1.0, 0.0);
				// Ticks 0, 10, 20, 30, 40 and 50 deal damage, giving the six hits over the 60-tick
				// run.
				if (t % 10 == 0) mCastMechanics.get(0).execute();
				if (t % 15 == 0) world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0F, 0.7F);
				t++;
				boolean sound = false;
				// Each tick sweeps a 30-degree arc in 5-degree steps, which is six angles. Since
				// degrees advances 30 per tick, 60 ticks cover 1800 degrees, five full turns.
				for (double d = degrees; d < degrees + 30.0; d += 5.0) {
					// Angles are negated unless the hand is mirrored, which reverses the sweep
					// direction.
					double radian1 = FastMath.toRadians(!mirror ? -d : d);
					for (int ring = 0; ring < 8; ring++) {
						// Ring 0 sits at range minus 1 and each further ring 0.25 farther out. y
						// grows 2.5 degrees per step, so the sine lifts and lowers the arc by up
						// to one block.
						Vector vec = new Vector(FastMath.cos(radian1) * (radius + (double) ring * 0.25), Math.sin(Math.toRadians(y)) * 1.0, FastMath.sin(radian1) * (radius + (double) ring * 0.25));
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() - 120.0F);
						Location l = loc.clone().add(vec);
						if (!sound) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.9F + RANDOM.nextFloat() * 0.5F);
							world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 0.8F + RANDOM.nextFloat() * 0.5F);
							sound = true;
						}
						int rings = ring + 1;
						// Both grow outward: the fraction given to getTransition runs from 0.125
						// at ring 0 to 1.0 at ring 7, and the size from 1.3 to 2.0.
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.2F + 0.1F * rings), 0.0F, 0.0F, 0.0F, 1.0F, 1, l, 40.0);
						if (rings >= 4) {
							ParticleEffect.WHITE_ASH.display(mEntity, 0.015F, 0.015F, 0.015F, 0.1F, 2, l, 40.0);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.325F, 1, l, 40.0);
							ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.325F, 1, l, 40.0);
							if (rings >= 7) {
								// Only the two outer rings get these. d is a multiple of 5, so 0,
								// 15 or 30 show a cloud and 10, 20, 40 or 50 a sweep.
								if (d % 15.0 == 0.0) ParticleEffect.CLOUD.display(mEntity, 0.0F, 0.0F, 0.0F, 0.075F, 1, l, 40.0);
								else if (d % 10.0 == 0.0) ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.2F, 0.2F, 0.2F, 0.0F, 1, l, 40.0);
							}
						}
					}
					pi += radiusInc * 4.0;
					y += 2.5;
				}
				degrees += 30.0;
				// Stopping here goes through the cancel override, so mRunnable becomes null and a
				// later recast no longer counts as a stop.
				if (t >= 60) cancel();
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0L, 1L);
	}

	@Override
	public boolean onRecast() {
		// Casting Whirlwind again while spinning stops the spin instead of starting a new one.
		if (mRunnable != null) {
			mRunnable.cancel();
			return true;
		}
		return false;
	}
}
