/*
 * Implements a two-stage axe skill. Casting grants a temporary movement speed status, and the next
 * auto attack made while that status still has time left is replaced by a cone cleave. Mechanic 0
 * creates the status and stores it in mStatus. onAutoAttack reads mStatus, cancels the status and
 * runs mechanic 1 for the damage. mStatus is the only state carried from the cast to the later
 * attack.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.RushdownSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Rushdown extends Skill
{
	/**
	 * Holds the speed status from the latest cast. Null means no cleave is pending.
	 */
	private TemporaryStatus mStatus = null;

	public Rushdown(Core plugin)
	{
		super(plugin);
		mId = "Rushdown";
		mName = "Rushdown";
		mShortName = "RUSH";
		mCooldown = 200;
		mWeaponType = WeaponType.AXE;
		mMana = 10;
		mLevel = 7;
		mDescription = "Gain 10%% Movement Speed every 0.5 seconds for the next 3 seconds. Your next Normal Attack " +
				"within the next 5 seconds will cleave the area in front of you, dealing %d%% Physical Damage to enemies, and remove the Movement Speed buff.";
		mSkillMultipliers.add(new SkillMultiplier("Cleave Damage", 0.7, 2));
		mCastMechanics.add(() ->
		{
			// Each cast replaces the stored reference with a fresh status. Its mTime of 100 is the
			// window that onAutoAttack checks.
			mStatus = mData.addTemporaryStatus(new RushdownSpeed(plugin, 60));
			mStatus.mEntity = mEntity;
			mStatus.mTime = 100;
			mStatus.run();
			return true;
		});
		mCastMechanics.add(() ->
		{
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			double range = mParameters.getAttackRange() + 0.5;
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			// Targets come from a box extending the attack range plus 0.5 horizontally and 4
			// vertically. Each is kept only when the dot product of the look direction and the
			// direction to the target exceeds 0.6, which is roughly a 53 degree half-angle cone.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range))
			{
				if (Utils.canBeDamaged(mEntity, e))
				{
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					if (dir.dot(toMobVector) > 0.6)
					{
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(
								getSkillPotency(), mCooldown)).attackParameters(mParameters).skill(this));
					}
				}
			}
			return true;
		});
	}

	@Override
	public void onAutoAttack(EntityAttackStringEvent event)
	{
		// The cleave fires only while the stored status still has time. Once mTime reaches 0,
		// normal attacks pass through unchanged.
		if (mStatus != null && mStatus.mTime > 0)
		{
			// Cancelling the status removes the speed buff. Nulling the field ensures only one
			// attack per cast can consume the cleave.
			mStatus.cancel();
			mStatus = null;
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			World world = loc.getWorld();
			ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40);
			ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, mEntity.getLocation(), 40);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
			world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.75f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
			double range = mParameters.getAttackRange() + 0.5;
			Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.0, 210, 0, 150,
					isHandMirrored(),
					5,
					0, 0, 0.3, (l, rings) ->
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
			// Damage comes from mechanic 1. The event is then flagged so the regular attack does
			// not land as well.
			mCastMechanics.get(1).execute();
			event.setNoAttack(true);
		}
	}

	@Override
	protected void onSuccessfulCast()
	{
		Location loc = mEntity.getLocation().add(0.0, 1, 0.0);
		World world = mEntity.getWorld();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1f, 0.9f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.25f);
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the circle drawing receives a location without the caster's
		// facing.
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60,
				1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50,
				0.4f, false, ParticleEffect.SMOKE_NORMAL);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 15, mEntity.getLocation(), 40);
		// The speed status starts only after the cast visuals have been started.
		mCastMechanics.get(0).execute();
	}
}
