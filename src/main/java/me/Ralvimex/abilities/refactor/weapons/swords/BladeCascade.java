/*
 * Runs a sword skill in two stages: an opening thrust picks one target and damages it, then a
 * delayed flurry hits that target three more times. The first cast mechanic traces entities only,
 * stores the nearest damageable one in mTarget and damages it. The second damages whatever mTarget
 * holds. onSuccessfulCast draws four stabs and calls the first mechanic. Only on a hit does it
 * start a timer that waits 10 ticks, runs five times one tick apart, and calls the second mechanic
 * on every other run.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BladeCascade extends Skill
{
	/**
	 * Written only by the first mechanic and left unchanged on a miss, so it can still hold an
	 * earlier target; the second mechanic and the timer both read this field.
	 */
	private LivingEntity mTarget;
	
	public BladeCascade(Core plugin) 
	{
		super(plugin);
		mId = "Blade Cascade";
		mName = "Blade Cascade";
		mShortName = "BlCa";
		mCooldown = 180;
		mWeaponType = WeaponType.SWORD;
		mMana = 9;
		mLevel = 10;
		
		mDescription = "Thrust your sword forward marking the first enemy hit as your target, dealing %d%% Physical Damage. Then, after 0.5 seconds, rapidly strikes the target three times, dealing %d%% Physical Damage per strike.";
		
		// The opening thrust uses 1 / 10 (0.1) and each rapid strike uses 9 / 10 (0.9).
		mSkillMultipliers.add(new SkillMultiplier("First Strike Damage", 1 / 10d, 1));
		mSkillMultipliers.add(new SkillMultiplier("Rapid Strike Damage", 9 / 10d, 1, 3));
		
		mCastMechanics.add(() -> 
		{
			World world = mEntity.getWorld();
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = loc.getDirection();
			double range = mParameters.getAttackRange() + 0.5;
			// rayTraceEntities ignores blocks; reach is attack range plus 0.5, and entity boxes
			// are widened by 0.5.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, e -> Utils.canBeDamaged(mEntity, e));
			
			if (result != null)
			{
				// The cast relies on the canBeDamaged filter letting only living entities through.
				mTarget = (LivingEntity) result.getHitEntity();
				
				if (mTarget != null)
				{
					mData.skillDamage(new DamageParameters(mTarget)
						.skill(this)
						.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
						.attackParameters(mParameters));
										
					return true;
				}
			}
			
			return false;
		});
		
		mCastMechanics.add(() -> 
		{
			// Only null is checked here; the timer tests isValid and isDead before each call.
			if (mTarget != null)
			{		
				mData.skillDamage(new DamageParameters(mTarget)
					.skill(this)
					.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1)))
					.attackParameters(mParameters));
				
				return true;
			}		
			
			return false;
		});
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		Vector dir = loc.getDirection();
		double range = mParameters.getAttackRange() + 0.5;

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 1.1F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.5F);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1F);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 1F);

		double baseSize = 0.8;
		
		// The four stabs differ only in angle (45, -45, 135, -135). Each ring passes ring / 5.0 to
		// getTransition toward white and grows the dust by 0.05 from 0.8; for example, ring 3
		// passes 0.6 and gets size 0.95.
		Utils.drawCurvedStab(
			mPlugin, 
			loc, 
			0, 
			range, 
			45, 
			-15, 
			120, 
			false, 
			3, 
			0.0, 0.0, 0.25, 
			(l, ring) -> 
			{
				ParticleEffect.DUST_COLOR_TRANSITION.display(
					mEntity, 
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0), (float) (baseSize + 0.05F * ring)), 
					0.0F, 0.0F, 0.0F, 1.0F, 1, l, 
					40);
				
				if (ring >= 1)
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
			}
		);
		
		Utils.drawCurvedStab(
			mPlugin, 
			loc, 
			0, 
			range, 
			-45, 
			-15, 
			120, 
			false, 
			3, 
			0.0, 0.0, 0.25, 
			(l, ring) -> 
			{
				ParticleEffect.DUST_COLOR_TRANSITION.display(
					mEntity, 
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0), (float) (baseSize + 0.05F * ring)), 
					0.0F, 0.0F, 0.0F, 1.0F, 1, l, 
					40);
				
				if (ring >= 1)
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
			}
		);
				
		Utils.drawCurvedStab(
			mPlugin, 
			loc, 
			0, 
			range, 
			135, 
			-15, 
			120, 
			false, 
			3, 
			0.0, 0.0, 0.25, 
			(l, ring) -> 
			{
				ParticleEffect.DUST_COLOR_TRANSITION.display(
					mEntity, 
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0), (float) (baseSize + 0.05F * ring)), 
					0.0F, 0.0F, 0.0F, 1.0F, 1, l, 
					40);
				
				if (ring >= 1)
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
			}
		);
				
		Utils.drawCurvedStab(
			mPlugin, 
			loc, 
			0, 
			range, 
			-135, 
			-15, 
			120, 
			false, 
			3, 
			0.0, 0.0, 0.25, 
			(l, ring) -> 
			{
				ParticleEffect.DUST_COLOR_TRANSITION.display(
					mEntity, 
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5.0), (float) (baseSize + 0.05F * ring)), 
					0.0F, 0.0F, 0.0F, 1.0F, 1, l, 
					40);
				
				if (ring >= 1)
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
			}
		);
		
		// Everything below needs a hit, because only a true return guarantees that this call set
		// mTarget.
		if (mCastMechanics.get(0).execute())
		{
			Location eloc = mTarget.getLocation().add(0, mTarget.getHeight() / 2.0, 0);
			ParticleEffect.CRIT_MAGIC.display(mTarget, 0.0F, 0.0F, 0.0F, 0.8F, 50, eloc, 40);
			ParticleEffect.EXPLOSION_NORMAL.display(mTarget, 0.0F, 0.0F, 0.0F, 0.20F, 8, eloc, 40);
			ParticleEffect.END_ROD.display(mTarget, 0.0F, 0.0F, 0.0F, 0.15F, 8, eloc, 40);
			
			world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25F, 1F);
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1F);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 1F);
			
			// Attacks
			new BukkitRunnable()
			{
				// Each array has five entries, indexed by t from 0 to 4 (one per run); the closing
				// burst reuses index 4.
				final int[] yaws = { 30, -40, 0, 80, -60 };
				final int[] pitches = { 50, -25, 5, 60, 20 };
				final int[] angles = { -70, 30, -50, 10, -160 };
				
				// Rises by 0.125 per strike, so the throw pitch goes 1.0, 1.25, 1.5 and the return
				// pitch goes 1.2, 1.325, 1.45.
				float soundPitch = 0;
				int t = 0;
				// Rises by 0.1 per run: 1.5 to 1.9 across the five runs, then 2.0 for the closing
				// burst.
				float speed = 1.5F;
				
				@Override
				public void run()
				{
					// Read again each run so the effects follow the target; setting pitch to 0 and
					// using the caster's yaw from cast time keeps the circles' frame fixed.
					Location eloc = mTarget.getLocation().add(0, mTarget.getHeight() / 2.0, 0);
					eloc.setPitch(0);
					eloc.setYaw(loc.getYaw());
					
					// Marks the first run, 10 ticks (half a second) after the opening hit.
					if (t == 0)
						world.playSound(eloc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25F, 0.9F);
					
					// Only even t deals damage: runs 0, 2 and 4 give the three strikes, while runs
					// 1 and 3 are visual only.
					if (t % 2 == 0)
					{
						world.playSound(eloc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1F + soundPitch * 2);
						world.playSound(eloc, Sound.ITEM_TRIDENT_RETURN, 1.25F, 1.2F + soundPitch);

						soundPitch += 0.125F;
						
						if (mTarget.isValid() && !mTarget.isDead())
						{
							if (mCastMechanics.get(1).execute())
								world.playSound(eloc, Sound.ITEM_TRIDENT_HIT, 1.25F, 0.8F);
						}
					}
							
					Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t], 0.5, yaws[t], pitches[t], 0, -0.18, 0.5, 30, speed, false, ParticleEffect.CRIT);
					Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t], 0.5, yaws[t], pitches[t], 0, -0.18, 0.5, 40, speed + 0.15F, false, ParticleEffect.ELECTRIC_SPARK);
					
					ParticleEffect.END_ROD.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 6, eloc, 40);
					
					speed += 0.1F;
					t++;
					
					// t has already been raised, so this fires after the fifth run, with t - 1
					// equal to 4.
					if (t >= 5)
					{
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.3F, 20, eloc, 40);
						Utils.drawParticleCircleExplosion(mEntity, eloc, angles[t - 1], 0.75, yaws[t - 1], pitches[t - 1], 0, -0.18, 0.5, 50, speed, false, ParticleEffect.CRIT);
						
						this.cancel();
						return;
					}
				}
			}.runTaskTimer(mPlugin, 10, 1);
		}
	}
}
