/*
 * Runs a dagger skill with two charges in which each cast thrusts twice, three ticks apart. Each
 * thrust ray-traces for one damageable entity and damages it, with a bonus if the entity carries a
 * Wound status. The cast mechanic stores the struck point in mStrikeLoc. stab, which runs once per
 * thrust, runs the mechanic and uses that point for impact effects. Ranger players get a Converge
 * instead.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Converge;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Eviscerate extends Skill {

	/**
	 * This is written by the cast mechanic and read by stab only after the mechanic returns true.
	 */
	private Location mStrikeLoc = null;

	public Eviscerate(Core plugin) {
		super(plugin);
		mId = "Eviscerate";
		mName = "Eviscerate";
		mShortName = "EVIS";
		mCooldown = 140;
		mWeaponType = WeaponType.DAGGER;
		mMana = 7;
		// The skill starts with both charges available.
		mMaxCharges = 2;
		mCharges = mMaxCharges;
		mDescription = "Thrusts your Dagger forward twice with haste, each dealing %d%% Physical Damage to a single enemy. Hitting an enemy with a Wound status effect deals %d%% bonus Physical Damage.";

		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.9, 1.0, 2));
		// Index 1 is added to index 0's value when a Wound status is found.
		mSkillMultipliers.add(new SkillMultiplier("Bleed Bonus Damage", 0.2, 1.0, 2));

		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0.0, 1.15, 0.0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange() + 0.5;

			RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> {
				return (Utils.canBeDamaged(mEntity, e));
			});

			if (result != null && result.getHitEntity() != null) {
				LivingEntity entity = (LivingEntity) result.getHitEntity();

				Location l = entity.getLocation().add(0.0, entity.getHeight() / 2.0, 0.0);

				double bonusDamage = 0.0;
				// The scan stops at the first WOUND status, so several Wound statuses still add
				// the bonus once. Entities with no tracked data get no bonus.
				EntityData eData = plugin.mEntityManager.getEntityData(entity);
				if (eData != null) {
					for (TemporaryStatus status : eData.getStatuses()) {
						if (status.getStatusType() == StatusType.WOUND) {
							bonusDamage = mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown);
							break;
						}
					}
				}

				mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
						.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + bonusDamage));

				mStrikeLoc = l.clone();
				return true;
			}

			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// The first stab runs now and the second 3 ticks later, which is 0.15 seconds. Each stab
		// runs the mechanic, so one cast traces and damages twice, each time from the caster's
		// position and facing at that moment. The two thrusts can therefore hit different targets,
		// or one can miss.
		mStrikeLoc = null;

		stab(0f, 200.0);
		Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
			stab(0.25f, 20.0);
			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
		}, 3);
	}

	/**
	 * pitchBonus raises two of the swing sound pitches, and angle is passed only to the curved
	 * stab drawing.
	 */
	private void stab(float pitchBonus, double angle) {
		World world = mEntity.getWorld();
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 12, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 50, mEntity.getLocation(), 40);

		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.15f + pitchBonus);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.25f + pitchBonus);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1f, 1f);

		Location loc = mEntity.getLocation().add(0.0, 1.15, 0.0);
		double range = mParameters.getAttackRange() + 0.5;
		Utils.drawCurvedStab(mPlugin, loc, 0.5, range, angle, -20.0, 90.0, isHandMirrored(), 4, 0.0, -5.0, 0.25, (l, ring) -> {
			// The dust colour shifts by ring/4.0 and grows 0.05 in size per ring. Sparks and magic
			// crits are added from ring 1.
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (ring / 4.0)), 0.9f + 0.05f * ring), 0f, 0f, 0f, 1f, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.05f, 1, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.5f, 1, l, 40);
			}
		});

		// mStrikeLoc is read only after a true return, which has just set it for this thrust.
		if (mCastMechanics.get(0).execute()) {
			ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 45, mStrikeLoc, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, mStrikeLoc, 40);

			world.playSound(mStrikeLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
			world.playSound(mStrikeLoc, Sound.ITEM_TRIDENT_HIT, 1f, 1f);
			world.playSound(mStrikeLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1f, 0.85f);
		}
	}

	@Override
	public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);

		if (data instanceof PlayerData) {
			PlayerData pData = (PlayerData) data;
			if (pData.getClassType() == ClassType.RANGER) {
				return new Converge(mPlugin);
			}
		}

		return this;
	}

}
