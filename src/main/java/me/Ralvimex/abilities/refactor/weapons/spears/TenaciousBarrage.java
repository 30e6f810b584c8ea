/*
 * Runs a spear skill: once cast, it applies a temporary status and then makes up to nine thrusts,
 * one every 3 ticks. The first cast mechanic makes one thrust. It damages the nearest damageable
 * entity in line and stores that entity's location in mHit. The second mechanic applies the
 * status. onSuccessfulCast runs the second mechanic once, then starts a timer that draws the stabs
 * and calls the first mechanic on each run, using mHit for hit effects.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.TenaciousBarrageAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class TenaciousBarrage extends Skill
{
	/**
	 * Shared by every instance; nextInt(-15, 16) draws from -15 to 15 inclusive and
	 * nextFloat(0.25F) from 0 up to but not including 0.25.
	 */
	private static final Random RANDOM = new Random();

	// Location of spear hit
	private Location mHit = null;
	
	public TenaciousBarrage(Core plugin) 
	{
		super(plugin);
		mId = "Tenacious Barrage";
		mName = "Tenacious Barrage";
		mShortName = "TeBa";
		mCooldown = 240;
		mWeaponType = WeaponType.SPEAR;
		mMana = 12;
		mLevel = 10;
		mDescription = "Lose 50%% movement speed and rapidly thrust your spear outward 9 times, dealing %d%% Physical Damage per thrust to a single enemy.";
		
		// 9 / 81 is one ninth, about 0.111, applied to each thrust.
		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 9 / 81d, 1));
		
		mCastMechanics.add(() -> 
		{
			Location loc = mEntity.getLocation().add(0, 1.25, 0);
			World world = loc.getWorld();
			double range = mParameters.getAttackRange();
			// World.rayTrace tests blocks as well as entities, so a block nearer than the enemy
			// gives no hit entity and the thrust misses; fluids are ignored and entity boxes are
			// widened by 0.4.
			RayTraceResult result = loc.getWorld().rayTrace(loc, mEntity.getLocation().getDirection(), range, FluidCollisionMode.NEVER, true, 0.4D, e -> Utils.canBeDamaged(mEntity, e));
	
			if (result != null && result.getHitEntity() != null)
			{
				// The cast relies on the canBeDamaged filter letting only living entities through.
				LivingEntity target = (LivingEntity) result.getHitEntity();
				mData.skillDamage(new DamageParameters(target)
					.attackParameters(mParameters)
					.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
					.skill(this));
				Location l = target.getLocation();
				
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0F, 1.15F);
				world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0F, 1.15F);
				ParticleEffect.CRIT.display(target, 0.0F, 0.0F, 0.0F, 0.65F, 12, l, 40);

				// Set before the true return so the timer can play its hit effects at the struck
				// target.
				mHit = l.clone();
				return true;
			}
				
			return false;
		});
		
		mCastMechanics.add(() -> 
		{
			TemporaryStatus status = mData.addTemporaryStatus(new TenaciousBarrageAttackSpeed(mPlugin));
			// Nine timer runs every 3 ticks from tick 0 end at tick 24; 24 + 3 adds one more
			// period after the last thrust.
			status.mTime = (24 + 3);
			status.mEntity = mEntity;
			status.run();

			return true;
		});
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		Location loc = mEntity.getLocation().add(0, 1, 0);
		World world = mEntity.getWorld();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0F, 0.90F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 0.8F);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0F, 1.25F);
		ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.75F, 25, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15F, 45, loc, 40);

		double range = mParameters.getAttackRange();
		
		// Status
		mCastMechanics.get(1).execute();
		
		new BukkitRunnable()
		{
			int t = 0;
			final int[] angles = { -45, 135 };
			
			@Override
			public void run() 
			{
				// Checked before t is raised; with null data the thrusts continue.
				if (mData != null && mData.isDead())
				{
					this.cancel();
					return;
				}

				t++;
				
				Location loc = mEntity.getLocation().add(0, 1.25, 0);
				World world = loc.getWorld();
				
				Vector dir = loc.getDirection();
				// The random tilt only affects the drawn stab; the damage ray in the first
				// mechanic reads the caster's unjittered facing.
				dir = VectorUtils.rotateXAxis(dir, RANDOM.nextInt(-15, 16));
				dir = VectorUtils.rotateYAxis(dir, RANDOM.nextInt(-15, 16));
				loc.setDirection(dir);
				
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 1.25F + RANDOM.nextFloat(0.25F));

				for (int angle : angles)
				{
					// This changes the loop copy, not the array, so odd t draws at -45 and 135 and
					// even t draws at 45 and -135.
					angle *= (t % 2 == 0 ? -1 : 1);
					
					Utils.drawCurvedStab(
						mPlugin, 
						loc, 
						0, 
						range - 1, 
						angle, 
						-15, 
						120, 
						false, 
						2, 
						0, 0, 0.25, 
						(l, ring) -> 
						{
							// Both ends of the transition are the same color, so ring only
							// enlarges the dust: size 1.0 plus 0.05 per ring.
							ParticleEffect.DUST_COLOR_TRANSITION.display(
								mEntity, 
								new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, 0.5 * ring), 1.0F + 0.05F * ring), 
								0.0F, 0.0F, 0.0F, 1.0F, 1, l, 
								40);
							
							if (ring >= 1)
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
						}
					);
				}

				if (mCastMechanics.get(0).execute())
				{
					world.playSound(mHit, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.0F, 1.15F);
					world.playSound(mHit, Sound.ITEM_TRIDENT_HIT, 1.0F, 1.15F);
					ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.65F, 12, mHit, 40);
				}
				
				// t is raised before this check, so there are at most nine runs, at ticks 0, 3,
				// ..., 24.
				if (t >= 9)
					this.cancel();
			}
			
		}.runTaskTimer(mPlugin, 0, 3);
	}
}
