/*
 * Implements a cleric skill that wraps one ally, or the caster, in a shield whose size comes from
 * healing potency. prepareSkill runs the first cast mechanic, which picks the target into mTarget
 * and refuses it while a BarrierPrevent status tied to this caster is on it. onSuccessfulCast
 * later runs the second mechanic on that same mTarget, so prepareSkill must run first. The second
 * mechanic adds a BarrierAbsorption status and a BarrierPrevent status tagged with the caster, and
 * that second status is what the first mechanic looks for next time. A timer task then draws a
 * rising ring of particles around the target.
 */
package me.Ralvimex.abilities.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierAbsorption;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierPrevent;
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

public class Barrier extends Skill
{
	/**
	 * Written by the first cast mechanic and read by the second mechanic and the particle
	 * animation; it carries the chosen target from prepare to success.
	 */
	private LivingEntity mTarget;
	/**
	 * Remaining time of the blocking BarrierPrevent status, written only when targeting is
	 * refused; prepareSkill turns it into seconds for its message.
	 */
	private int mExhaustDuration = 0;
	
	public Barrier(Core plugin)
	{
		super(plugin);
		mId = "Barrier";
		mName = "Barrier";
		mShortName = "BRIR";
		mClass = ClassType.CLERIC;
		mMana = 10;
		mCooldown = 120;
		mChannelTime = 25;
		mLevel = 6;
		mRole = SkillRole.BUFF;
		mDescription = "Select an ally and enshroud them with a barrier with an absorption strength of %d%% Healing Potency and lasts for 12 seconds. The ally cannot be targeted again by other Barriers for 30 seconds once applied. Not targeting a player will instead target yourself.";
		
		// The single multiplier scales the healing output; the second mechanic reads it as element
		// 0.
		mSkillMultipliers.add(new SkillMultiplier("Barrier Potency", 0.50, 1.0, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
		
		// Picks the target and refuses it while a Barrier from this caster still blocks it
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			mTarget = null;
			if(mData instanceof PlayerData playerData)
				mTarget = playerData.getTarget();
			// A player's selected target wins. Otherwise a 20-block ray of width 0.5 from the eyes
			// looks for a living ally other than the caster, and a miss falls back to the caster.
			if(mTarget == null)
			{
				Location loc = mEntity.getEyeLocation();
				Vector dir = loc.getDirection();
				double range = 20.0D;
				RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5D, (entity) -> entity instanceof LivingEntity && !entity.getUniqueId().equals(mEntity.getUniqueId()) && Utils.isValidAlly(mEntity, entity));
				if(result != null)
					mTarget = (LivingEntity)result.getHitEntity();
				else
					mTarget = mEntity;
			}
			EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
			// If the target has no entity data, no block is checked and the cast proceeds.
			if(entityData != null)
			{
				// The caster is passed to the lookup alongside the status class, matching the
				// mApplier set on BarrierPrevent in the second mechanic.
				TemporaryStatus status = entityData.getStatus(mEntity, BarrierPrevent.class);
				if(status != null)
				{
					mExhaustDuration = status.mTime;
					return false;
				}
			}
			return true;
		});
		
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
			if(entityData != null)
			{
				// The multiplier result goes through generateDamage, and the resulting
				// mDamageResult becomes the shield's absorption amount instead of a direct heal.
				DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters).damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
				mData.generateDamage(info);
				double absorption = info.mDamageResult;
				TemporaryStatus status = entityData.addTemporaryStatus(new BarrierAbsorption(mPlugin));
				status.mAbsorption = absorption;
				// prepareSkill divides mTime by 20 to get seconds, and on that scale 15 * 16 = 240
				// gives the 12 seconds in the description.
				status.mTime = 15 * 16;
				status.mEntity = mTarget;
				status.run();
				status = entityData.addTemporaryStatus(new BarrierPrevent(mPlugin));
				// On the same scale 500 gives 25 seconds; mApplier is set so the first mechanic
				// can find this status on the next cast.
				status.mTime = 500;
				status.mEntity = mTarget;
				status.mApplier = mEntity;
				status.run();
			}
			// Returns true even when the target has no entity data, in which case neither status
			// is applied.
			return true;
		});
	}
	
	@Override
	public String prepareSkill()
	{
		if(mCastMechanics.get(0).execute())
			return null;
		// Integer division floors the seconds, so 430 remaining gives 21 seconds.
		return "You cannot apply another Barrier to that target for the next " + (mExhaustDuration / 20) + " seconds.";
	}
	
	@Override
	protected void onBeginCast()
	{
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0F, 2.0F);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 1.5F);
	}
	
	@Override
	protected void onTickCast(int ticks)
	{
		// Each channel tick puts two particles one block above the caster's feet.
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 2, mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		// Applies the shield first, using the target stored during prepareSkill, and then plays
		// the effects at the caster.
		mCastMechanics.get(1).execute();
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation();
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0F, 2.0F);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 1.5F);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25F, 1.5F);
		ParticleEffect.SPELL.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 25, loc, 40.0D);
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 35, loc, 40.0D);
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0F), 0.4F, 0.4F, 0.4F, 1.0F, 40, loc, 40.0D);
		new BukkitRunnable()
		{
			// Copied into the task so that a later cast reassigning mTarget does not move this
			// animation.
			final LivingEntity target = mTarget;
			int t = 0;
			double rotation = 0.0D;
			double y = 0.0D;
			public void run()
			{
				++t;
				rotation += 8.0D;
				// Recomputed each tick from the target's current position, so the ring follows a
				// moving target, starting half a block below its feet.
				Location loc = target.getLocation().subtract(0.0D, 0.5D, 0.0D);
				// y rises by 4.4 / 24, about 0.183, per tick, so the stop check at 2.75 ends the
				// task after about 15 ticks.
				y += (4.4D / 24.0D);
				if(y <= 0.0D)
					y = 2.75D;
				// Places five points 72 degrees apart on a ring of radius 1.25; rotation gains 8
				// degrees per tick, so the ring turns as it climbs.
				for(double i = 0; i < 360; i += 72)
				{
					double radian1 = FastMath.toRadians(rotation + i);
					loc.add(FastMath.cos(radian1) * 1.25D, y, FastMath.sin(radian1) * 1.25D);
					ParticleEffect.SPELL_INSTANT.display(mEntity, 0.05F, 0.05F, 0.05F, 0.0F, 1, loc, 40.0D);
					ParticleEffect.SPELL.display(mEntity, 0.05F, 0.05F, 0.05F, 0.0F, 2, loc, 40.0D);
					ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0F), 0.1F, 0.1F, 0.1F, 1.0F, 2, loc, 40.0D);
					// Undoing the offset returns loc to the ring centre before the next point is
					// placed.
					loc.subtract(FastMath.cos(radian1) * 1.25D, y, FastMath.sin(radian1) * 1.25D);
				}
				if(y >= 2.75D)
					cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
}
