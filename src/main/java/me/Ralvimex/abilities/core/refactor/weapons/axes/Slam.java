/*
 * Implements a single-target axe strike that, on a hit, sends a shockwave to other damageable
 * entities around the struck target. Mechanic 0 traces along the caster's facing and records the
 * first target's UUID and location in fields. Mechanic 1 reads those fields, so onSuccessfulCast
 * clears them, runs mechanic 0, and runs mechanic 1 and the impact visuals only when mechanic 0
 * reports a hit. A scheduled task then draws expanding dirt rings at the impact point.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Slam extends Skill
{
	/**
	 * These fields hold the impact point and the struck entity for the current cast. Both stay
	 * null when the trace misses.
	 */
	private Location mSlamLocation = null;
	private UUID mTargetHit = null;

	public Slam(Core plugin)
	{
		super(plugin);
		mId = "Slam";
		mName = "Slam";
		mShortName = "SLAM";
		mCooldown = 120;
		mWeaponType = WeaponType.AXE;
		mMana = 6;
		mLevel = 1;
		mDescription = "Slam your axe downwards, dealing %d%% Physical Damage to the enemy you're looking at. Hitting an enemy " +
				"creates a shockwave, dealing %d%% Physical Damage to all nearby enemies.";
		mSkillMultipliers.add(new SkillMultiplier("Slam Damage", 0.6, 1));
		mSkillMultipliers.add(new SkillMultiplier("Shockwave Damage", 0.4, 2));
		mCastMechanics.add(() ->
		{
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			Vector dir = loc.getDirection();
			double range = mParameters.getAttackRange() + 0.5;
			boolean hit = false;
			// The trace advances half a block per step while i stays below twice the reach. With
			// an attack range of 3 the reach is 3.5, which gives 7 steps and a 3.5 block ray.
			for (int i = 0; i < range * 2; i++)
			{
				loc.add(dir.clone().multiply(0.5));
				// Each step checks a one-block box around the current point and stops at the first
				// damageable entity, so at most one target takes the slam damage.
				for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5))
				{
					if (Utils.canBeDamaged(mEntity, e))
					{
						LivingEntity entity = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(entity).skill(this).attackParameters(mParameters).damageMultiplier(
								mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
						mTargetHit = entity.getUniqueId();
						mSlamLocation = entity.getLocation();
						hit = true;
						break;
					}
				}
				if (hit)
				{
					break;
				}
			}
			return hit;
		});
		mCastMechanics.add(() ->
		{
			// This mechanic requires mechanic 0 to have hit, since it dereferences both fields.
			// The search box reaches 4 blocks in each direction from the struck target's location.
			for (Entity near : mSlamLocation.getWorld().getNearbyEntities(mSlamLocation,
					4, 4, 4))
			{
				// The struck target is skipped so it does not also take shockwave damage.
				if (!mTargetHit.equals(near.getUniqueId()) && Utils.canBeDamaged(mEntity, near))
				{
					mData.skillDamage(new DamageParameters((LivingEntity) near).attackParameters(mParameters).skill(this).damageMultiplier(
							mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown)));
				}
			}
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast()
	{
		// Clearing the fields first keeps a previous cast's target and location from carrying over
		// into a miss.
		mSlamLocation = null;
		mTargetHit = null;
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.0f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.65f);
		Location loc = mEntity.getLocation().add(0, 1.1, 0);
		double range = mParameters.getAttackRange() + 0.5;
		Utils.drawHalfArc(mPlugin, loc, range - 1.0, 240, -30, 150,
				isHandMirrored(),
				7,
				0, 0, 0.25, (l, rings) ->
				{
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
									Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0),
									1.25f + (0.1f * rings)),
							0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40);
					if (rings >= 3)
					{
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 3,
								l, 40);
						ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.1f, 1,
								l, 40);
					}
				});

		// The shockwave and impact effects run only when the trace reports a hit.
		if (mCastMechanics.get(0).execute())
		{
			mCastMechanics.get(1).execute();
			ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.175f, 20, mSlamLocation, 40);
			ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.7f, 60, mSlamLocation, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f,
					0.1f, 0.2f, 50, mSlamLocation, 40);
			world.playSound(mSlamLocation, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
			world.playSound(mSlamLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.7f);
			world.playSound(mSlamLocation, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.25f, 1f);
			// The task starts with no delay and repeats every tick until it cancels itself.
			new BukkitRunnable()
			{
				double radius = 0.0;
				// The animation works on its own clone, so the offsets below never move
				// mSlamLocation.
				final Location loc = mSlamLocation.clone();

				@Override
				public void run()
				{
					// Each tick draws two rings and grows the radius by one block per ring. The
					// first tick draws radii 1 and 2, the second draws 3 and 4, and the radius
					// check then stops the task after those two ticks.
					for (int j = 0; j < 2; j++)
					{
						radius += 1;
						// Each ring places 24 points at 15 degree steps, each 0.1 above the impact
						// height.
						for (double i = 0.0; i < 360; i += 15.0)
						{
							double radian1 = Math.toRadians(i);
							loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
							ParticleEffect.ITEM_CRACK.display(mEntity,
									new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0),
									0.1f, 0.1f, 0.1f, 0.15f, 2, loc, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05f, 0.05f,
									0.05f, 0.1f, 3, loc, 40);
							// Undoing the offset returns loc to the center before the next angle
							// is drawn.
							loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
						}
					}

					if (radius >= 4)
					{
						cancel();
					}
				}
			}.runTaskTimer(Core.getInstance(), 0, 1);
		}
	}
}
