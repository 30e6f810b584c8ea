/*
 * Implements a cleric skill that heals one ally, or the caster, after a channel. prepareSkill runs
 * the first cast mechanic to pick the target into mTarget, and onSuccessfulCast runs the second to
 * heal that same target, so the calls must come in that order. The heal amount comes from the
 * skill multiplier passed through the caster's generateDamage and is applied with
 * Utils.healEntity.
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

public class Heal extends Skill
{
	
	/**
	 * Chosen in prepareSkill and read in onSuccessfulCast; it holds the target between the two
	 * calls.
	 */
	private LivingEntity mTarget;
	
	public Heal(Core plugin)
	{
		super(plugin);
		mId = "Heal";
		mName = "Heal";
		mShortName = "HEAL";
		mCooldown = 20;
		mClass = ClassType.CLERIC;
		mMana = 7;
		mLevel = 2;
		mChannelTime = 30;
		mRole = SkillRole.SUPPORT;
		mDescription = "Heals the targeted ally for %d%% Healing Potency. Not targeting an ally will instead target yourself.";
		mNote = "This has a static range of 20 blocks.";
		
		mSkillMultipliers.add(new SkillMultiplier("Heal Potency", 0.5, 1.0, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
		
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			mTarget = null;
			if(mData instanceof PlayerData playerData)
			{
				mTarget = playerData.getTarget();
				// A player's selected target is returned at once, so the 20-block range and the
				// ally filter below apply only when no target is selected.
				if(mTarget != null)
					return true;
			}
			Location loc = mEntity.getEyeLocation();
			Vector dir = loc.getDirection();
			double range = 20.0D;
			// The ray has a width of 0.5 from the eyes, and its filter skips the caster and any
			// entity that Utils.isValidAlly rejects.
			RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5D, (entity) -> entity instanceof LivingEntity && !entity.getUniqueId().equals(mEntity.getUniqueId()) && Utils.isValidAlly(mEntity, entity));
			if(result != null)
				mTarget = (LivingEntity)result.getHitEntity();
			else
				mTarget = mEntity;
			return mTarget != null;
		});
		
		mCastMechanics.add((SkillMechanicCast) () ->
		{
			// Uses the same multiplier path as Barrier's shield, but mDamageResult is applied here
			// as healing with HealType.SPELL.
			DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters).damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
			mData.generateDamage(info);
			Utils.healEntity(mTarget, mEntity, info.mDamageResult, HealType.SPELL, true);
			return true;
		});
	}
	
	@Override
	public String prepareSkill()
	{
		if(mCastMechanics.get(0).execute())
			return null;
		// Shown only when the targeting mechanic returns false.
		return "No target found...";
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
		// Two particles per channel tick, one block above the caster's feet.
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 2, mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		// The heal runs before the effects, so mTarget must still hold the target set by
		// prepareSkill.
		mCastMechanics.get(1).execute();
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 1.5F);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 1.5F);
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 45, mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
		// Sounds and particles are repeated at the target so both ends of the heal are visible;
		// with a self-target they land on the caster.
		world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 1.5F);
		world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75F, 2.0F);
		Location loc = mTarget.getLocation().add(0.0D, 1.0D, 0.0D);
		ParticleEffect.END_ROD.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 25, loc, 40.0D);
		ParticleEffect.FIREWORKS_SPARK.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 10, loc, 40.0D);
		ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 40, loc, 40.0D);
	}
	
}
