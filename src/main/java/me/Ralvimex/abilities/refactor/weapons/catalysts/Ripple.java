/*
 * Casts a targeted area skill. When the channel starts, a ray from the caster's eyes fixes a
 * target point, and during the channel spiralling confluences and three turning strands play
 * there. On success, three rings fire one second apart; each damages enemies near the point and
 * applies or lengthens a resistance debuff. The two entries of mCastMechanics are used by index:
 * entry 0 picks mTargetLoc and must run before any animation reads it, and entry 1 hits targets
 * around the location given to executeMechanicWithLocation. mRotation is shared by the channel
 * strands and every ring animation, and mConfluences caps how many confluences one cast shows.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.RippleResistanceDebuff;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Ripple extends Skill
{

	/**
	 * Half-width of the cube searched for targets around the ripple point, 12 blocks across. It is
	 * also the radius of the channel strands, so the strands mark the area that will be hit.
	 */
	private static final double RADIUS = 6;


	// The skill is cast facing a location to use as the main point, does a confluence animation there during the channel, then uses an outward ripple AE

	private Location mTargetLoc;
	/**
	 * Angle in degrees. The strands advance it by 5 per tick during the channel, and each running
	 * ring animation advances it by 25 per tick.
	 */
	private double mRotation = 0;
	/**
	 * Confluences shown this cast. onBeginCast shows the first, and onTickCast adds more only
	 * while this is below 3, so at most three play per cast.
	 */
	private int mConfluences = 0;

	public Ripple(Core plugin)
	{
		super(plugin);

		mId = "Ripple";
		mName = "Ripple";
		mShortName = "RIP";

		mCooldown = 220;
		mWeaponType = WeaponType.CATALYST;
		mMana = 11;
		mChannelTime = 40;
		mLevel = 7;
		mRole = SkillRole.MAGICAL;

		mDescription = "Create a confluence of mana at the specified location and cause it to ripple, causing 3 rings of mana to travel outward, dealing %d%% Magical Damage per ring " +
				"to all nearby enemies andreducing their Resistance by 20%% for 3 seconds. Enemies that are already afflicted by the debuff have its duration increased by 2 " +
				"seconds, up to a maximum of 8 seconds.";

		mSkillMultipliers.add(new SkillMultiplier("Ripple Ring Damage", 0.65, 2.0, 3, true)
				.setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

		mCastMechanics.add(() ->
		{
			// Raytrace to select a location
			World world = mEntity.getWorld();
			Location loc = mEntity.getEyeLocation();
			Vector dir = loc.getDirection();
			// The ray ignores fluids and passable blocks and has a 0.4 hit width. It stops only on
			// entities the caster can damage, so allies and the caster do not block it.
			RayTraceResult result = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4, e -> Utils.canBeDamaged(mEntity, e));
			if (result != null)
			{
				Entity entity = result.getHitEntity();
				if (entity != null)
				{
					// A hit entity centres the skill on that entity's feet; the 0.1 lift keeps
					// particles just above the ground.
					mTargetLoc = entity.getLocation().add(0, 0.1, 0);
				}
				else
				{
					mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
				}
			}

			// Didn't hit anything, use the location at max range
			else
			{
				// Both add and multiply change their objects in place. The eye location is moved
				// out by the full attack range, for example 20 blocks along the look direction for
				// a range of 20.
				mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1, 0);
			}

			return true;
		});

		mCastMechanics.add(() ->
		{
			Location loc = getMechanicLocation();

			// getNearbyEntities takes half-extents, so this checks a cube reaching 6 blocks each
			// way from the point. The mechanic runs once per ring, so one target can be hit up to
			// three times per cast.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS))
			{
				if (Utils.canBeDamaged(mEntity, e))
				{
					LivingEntity le = (LivingEntity) e;

					// Apply damage
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters)
							.skill(this)
							.damageType(DamageType.MAGICAL).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

					// The status effect isn't a skill, it is applied by a skill
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					if (eData != null)
					{
						TemporaryStatus status = eData.getStatus(RippleResistanceDebuff.class);
						if (status == null)
						{
							// A new debuff lasts 60 ticks (3 seconds). run() is called only after
							// mEntity, mTime and mApplier have been set on it.
							status = eData.addTemporaryStatus(new RippleResistanceDebuff(plugin));
							status.mEntity = le;
							status.mTime = 20 * 3;
							status.mApplier = mEntity;
							status.run();
						}
						else
						{
							// An existing debuff gains 40 ticks, capped at 200. For example, one
							// with 180 ticks left goes to 200, not 220.
							status.mTime = Math.min(20 * 10, status.mTime + (20 * 2));
						}
					}
				}
			}
			return true;
		});
	}

	@Override
	protected void onBeginCast()
	{
		// Resetting first keeps values from an earlier cast out of this one. Mechanic 0 must run
		// before confluence because the animation reads mTargetLoc.
		mTargetLoc = null;
		mRotation = 0;
		mConfluences = 0;
		mCastMechanics.get(0).execute();
		confluence(mTargetLoc, mRotation);
	}

	@Override
	protected void onTickCast(int ticks)
	{
		mRotation += 5.0D;

		// Show confluence animations every 13 ticks - toward the center
		if ((ticks % 13) == 0 && mConfluences < 3)
		{
			confluence(mTargetLoc, 90);
		}

		// Show the 3 giant strands
		for (int strand = 0; strand < 3; strand++)
		{
			// The three strands sit 120 degrees apart on a 6-block circle and turn 5 degrees per
			// tick, so one full turn takes 72 ticks.
			double radian = Math.toRadians(mRotation + (strand * 120));
			Vector vec = new Vector(FastMath.cos(radian) * RADIUS, 0, FastMath.sin(radian) * RADIUS);

			Location l = mTargetLoc.clone().add(vec);
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.8f), 0, 0, 0, 1, 1, l, 40.0);
		}
	}

	@Override
	protected void onSuccessfulCast()
	{
		/*
		 * When the cast completes, cause an outward ripple 3 times from the location.
		 * If an enemy is hit, apply a debuff reducing their resistance, or extend its duration if it is already applied
		 */

		mRotation = 0;
		// A copy is taken so the pending rings keep this point even if a later cast changes
		// mTargetLoc.
		Location loc = mTargetLoc.clone();
		// Delay between rings
		new BukkitRunnable()
		{
			// The task runs at once and then every 20 ticks, and t counts the rings. Rings fire at
			// ticks 0, 20 and 40, and the task stops after the third.
			int t = 0;
			@Override
			public void run()
			{
				t++;
				ripple(loc);

				if (t >= 3)
				{
					cancel();
				}
			}

		}.runTaskTimer(mPlugin, 0, 20);
	}

	/**
	 * Plays one inward spiral at loc, starting at angle r. Each tick draws two steps of three arcs
	 * that shrink from radius 7 toward the centre while dropping from 5 blocks above. When the
	 * radius reaches zero, it finishes with sounds and a burst.
	 */
	private void confluence(Location loc, double r)
	{
		mConfluences++;
		World world = loc.getWorld();

		world.playSound(loc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, 1.25f);

		new BukkitRunnable()
		{
			// 3 spikes
			final int slices = 3;
			final double anglePerSlice = 60.0;
			double radius = 7;
			double rotation = r;
			double cos = 0;
			double swirlRotation = 0;

			@Override
			public void run()
			{
				for (int i = 0; i < 2; i++)
				{
					// progress runs from 0 at radius 7 to 1 at the centre. It drives both the
					// colour transition and the dust size, which grows from 1.2 to 1.7.
					double progress = 1.0D - (radius / 7.0D);

					for (int slice = 0; slice < slices; slice++)
					{
						// Each arc spans 72 degrees in 4-degree steps, giving 18 points. rotation
						// then moves 120 degrees per slice, so after three slices it is back at
						// its old angle plus 360. The arcs therefore keep their places while
						// swirlRotation turns them 8 degrees per step.
						for (double degree = rotation; degree < rotation + anglePerSlice + 12.0D; degree += 4.0D)
						{
							double radian = Math.toRadians(degree + swirlRotation);
							Vector vec = new Vector(FastMath.cos(radian) * radius, 5.0D * Math.cos(cos), FastMath.sin(radian) * radius);

							Location l = loc.clone().add(vec);
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1.0D - progress), 1.2f + (0.5f * (float) progress)), 0, 0, 0, 1, 1, l, 40.0);
						}
						rotation += 360.0D / slices;
					}

					swirlRotation += 8.0D;

					// This step is 7 / 26. With two steps per tick, the radius reaches about zero
					// after 26 steps, roughly 13 ticks.
					radius -= 0.2692307692307692D;

					// Over the same 26 steps cos climbs to pi/2, so the height 5·cos(cos) falls
					// from 5 blocks to about 0 as the spiral closes.
					cos += 2.0D * Math.PI / 104.0D;
				}

				if (radius <= 0.0D)
				{
					cancel();

					world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1.25f, 1.5f);
					world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.25f);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40.0);
					ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 65, loc, 40.0);

					// Yaw and pitch are zeroed on a copy, so loc itself is left unchanged before
					// the point is passed to the circle helper.
					Location l = loc.clone();
					l.setYaw(0);
					l.setPitch(0);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.15, 0, 0, 100, 3, true, ParticleEffect.CRIT_MAGIC);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	/**
	 * Fires one ring. It applies mechanic 1 at loc at once, plays sounds and bursts, then animates
	 * the ring outward to radius 7 and back in.
	 */
	private void ripple(Location loc)
	{
		executeMechanicWithLocation(mCastMechanics.get(1), loc);
		World world = loc.getWorld();

		// Play sounds for the ripple
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 1.5f);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
		world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.8f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 2f);

		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 60, loc, 40.0);
		ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.125f, 40, loc, 40.0);

		Location l = loc.clone();
		l.setYaw(0);
		l.setPitch(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.125f, 0, 0, 120, 5.5f, true, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 120, 0.65f, true, ParticleEffect.SOUL_FIRE_FLAME);

		double radiusTicks = 14;

		new BukkitRunnable()
		{
			double radius = 0;
			// Each ring starts from the shared mRotation, so successive rings continue from where
			// the turning left off.
			double degrees = mRotation;
			double pi = 0;
			final double piInc = Math.PI / 350.0D;
			final double radiusInc = 0.1D;
			double y = 0.0D;
			boolean retract = false;

			@Override
			public void run()
			{
				// There are five 5-degree steps per tick, so the radius changes by 0.5 per tick.
				// That is about 14 ticks out to 7 and about 14 back, longer than the 20-tick gap,
				// so each ring's animation overlaps the start of the next ring.
				for (double d = degrees; d < degrees + 25.0D; d += 5.0D)
				{
					for (int strand = 0; strand < 3; strand++)
					{
						double radian1 = FastMath.toRadians(d + (120 * strand));

						for (int ring = 0; ring < 5; ring++)
						{
							// Five stacked rings are drawn, each 0.1 higher than the last. Their
							// radial offset, ring·0.3·cos(pi), starts up to 1.2 blocks outside the
							// main radius and swings to the inside as pi reaches pi over 70 steps.
							Vector vec = new Vector(FastMath.cos(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3D))), 0.1 * ring, FastMath.sin(radian1) * (radius + (FastMath.cos(pi) * (ring * 0.3D))));

							Location l = loc.clone().add(vec);

							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (ring + 1) / 6.0D), 1.2f + (0.1f * (ring + 1))), 0, 0, 0, 1, 1, l, 40.0);

							// Only the two outer rings, index 3 and 4, also get crit particles.
							if ((ring + 1) >= 4)
							{
								ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0, 1, l, 40.0);
							}
						}
					}

					pi += Math.PI / 70.0D;
					y += 0.004285714285714286D;
					radius += retract ? -radiusInc : radiusInc;
				}

				degrees += 25.0D;
				// mRotation advances too, so any ring or channel that reads it later continues
				// this turn.
				mRotation += 25.0D;

				// The checks use >= and <= because repeated 0.1 steps do not land exactly on 7 or
				// 0.
				if (!retract && radius >= 7.0D)
				{
					retract = true;
				}
				else if (retract && radius <= 0.0D)
				{
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
