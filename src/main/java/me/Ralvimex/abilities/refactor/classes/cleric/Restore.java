/*
 * Implements an instant cleric heal with the same targeting and healing steps as Heal, but with
 * its own cooldown, mana, level and multiplier values. It sets no channel time and overrides
 * neither onBeginCast nor onTickCast. prepareSkill picks the target into mTarget and
 * onSuccessfulCast heals it, so prepareSkill must run first.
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
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Restore extends Skill
{
	
	/**
	 * Holds the target between prepareSkill and onSuccessfulCast.
	 */
	private LivingEntity mTarget;
	
	public Restore(Core plugin)
	{
		super(plugin);
		mId = "Restore";
		mName = "Restore";
		mShortName = "RSTE";
		mCooldown = 200;
		mClass = ClassType.CLERIC;
		mMana = 20;
		mLevel = 8;
		mRole = SkillRole.SUPPORT;
		mDescription = "Instantly heals the targeted ally for %d%% Healing Potency. Not targeting an ally will instead target yourself.";
		mNote = "This has a static range of 20 blocks.";
		
		// Unlike Heal and Barrier, this multiplier is built with the three-argument constructor.
		mSkillMultipliers.add(new SkillMultiplier("Restore Potency", 0.4, 1.0).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
		
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			mTarget = null;
			if(mData instanceof PlayerData playerData)
			{
				mTarget = playerData.getTarget();
				// A selected player target skips the ray trace, so the range and ally filter do
				// not apply to it.
				if(mTarget != null)
					return true;
			}
			Location loc = mEntity.getEyeLocation();
			Vector dir = loc.getDirection();
			double range = 20.0D;
			// Searches 20 blocks along the view direction for a living entity other than the
			// caster that Utils.isValidAlly accepts; a miss falls back to the caster.
			RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5D, (entity) -> entity instanceof LivingEntity && !entity.getUniqueId().equals(mEntity.getUniqueId()) && Utils.isValidAlly(mEntity, entity));
			if(result != null)
				mTarget = (LivingEntity)result.getHitEntity();
			else
				mTarget = mEntity;
			return mTarget != null;
		});
		
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters).damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
			mData.generateDamage(info);
			// The heal amount is the mDamageResult that generateDamage wrote into info just above.
			Utils.healEntity(mTarget, mEntity, info.mDamageResult, HealType.SPELL, true);
			return true;
		});
	}
	
	@Override
	public String prepareSkill()
	{
		if(mCastMechanics.get(0).execute())
			return null;
		// Returned only when the targeting mechanic fails.
		return "No target found...";
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		// Heals first so the effects follow an applied heal; mTarget is the entity chosen in
		// prepareSkill.
		mCastMechanics.get(1).execute();
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 1.5F);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 1.5F);
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 45, mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
		// Target-side sounds and particles mirror the caster-side ones, one block above the
		// target's feet.
		world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 1.5F);
		world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75F, 2.0F);
		Location loc = mTarget.getLocation().add(0.0D, 1.0D, 0.0D);
		ParticleEffect.END_ROD.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 25, loc, 40.0D);
		ParticleEffect.FIREWORKS_SPARK.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 10, loc, 40.0D);
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 40, loc, 40.0D);
	}
	
}
