/*
 * Performs a single-target dagger thrust that only lands on an enemy found by a ray trace in front
 * of the caster, and forces a critical hit on targets at or below 40% of max health.
 * onSuccessfulCast clears mThrustLoc, plays the wind-up effects, then runs the one registered cast
 * mechanic, which damages and fills mThrustLoc on a hit. Impact effects are drawn only when the
 * mechanic reports a hit. Ranger players get a Barrage from getOverride instead.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Barrage;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class VitalTear extends Skill {

	/**
	 * Mid-height point of the entity struck by the current cast; null means no hit so far.
	 */
	private Location mThrustLoc = null;

	public VitalTear(Core plugin) {
		super(plugin);
		mId = "Vital Tear";
		mName = "Vital Tear";
		mShortName = "VIT";
		mCooldown = 240;
		mWeaponType = WeaponType.DAGGER;
		mMana = 12;
		mLevel = 5;
		mDescription = "Tears your dagger at an enemy\u2019s vital point, dealing %d%% Physical Damage to a single enemy. "
				+ "Vital Stab always critically strikes when the enemy has less than 40%% max health.";
		
		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 1, 1));

		mCastMechanics.add((SkillMechanicCast) () -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			World world = loc.getWorld();

			Vector dir = loc.getDirection().normalize();
			// The extra 0.5 lets the thrust reach a little past the weapon's range: with an attack
			// range of 3, the trace covers 3.5 blocks.
			double range = mParameters.getAttackRange() + 0.5;

			// Calculate where your weapon thrust stops and stabs somebody
			RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mEntity, e));
			// A block in the way, or nothing in range, leaves mThrustLoc null, so the mechanic
			// reports a miss and deals no damage.
			if (result != null && result.getHitEntity() != null) {
				LivingEntity entity = (LivingEntity) result.getHitEntity();
				// In the damage call below, crit chance is 1.0 when health divided by max health
				// is at most 0.4, else 0.0: 8 of 20 (0.4) crits, 9 of 20 (0.45) does not.
				Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);

				// Damage the first enemy being stabbed
				mData.skillDamage(new DamageParameters(entity).skill(this).attackParameters(mParameters)
						.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
						.critChance((entity.getHealth() / entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
								<= 0.4) ? 1.0 : 0.0));

				mThrustLoc = l.clone();
			}
			// The result depends on mThrustLoc rather than the ray result, so a leftover value
			// would count as a hit.
			return mThrustLoc != null;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// Must happen before the mechanic runs at the end of this method, or a previous cast's hit
		// point would draw impact effects after a miss.
		mThrustLoc = null;
		// Particle effects for preparing the thrust
		World world = mEntity.getWorld();
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.1f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);

		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		double range = mParameters.getAttackRange() + 0.5;

		// Draw half arc in front of the player
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 170, 30, 180, isHandMirrored(), 5, 0, 0, 0.25, true, (l, rings) -> {
			// rings / 5. sets how far the dust colour fades and each ring adds 0.1 to its size, so
			// ring 3 gives a 0.6 transition at size 1.15. From ring 3 up sparks and smoke are
			// added, and from ring 4 up more.
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5.), 0.85f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);

				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
					ParticleEffect.WHITE_ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
				}
			}
		});

		// Damage is dealt here, after the visuals start. mThrustLoc is set whenever this returns
		// true, so the effects below have a location.
		if (mCastMechanics.get(0).execute()) {
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 45, mThrustLoc, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
					0, 0, 0, 0.2f, 40, mThrustLoc, 40);

			loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
			loc.getWorld().playSound(mThrustLoc, Sound.ITEM_TRIDENT_HIT, 1, 1);
			loc.getWorld().playSound(mThrustLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1, 1);
			loc.getWorld().playSound(mThrustLoc, Sound.ITEM_AXE_STRIP, 1, 0.75f);
		}
	}

	@Override
	public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);

		// Any entity that is not a Ranger player, including non-players, keeps this skill.
		if (data instanceof PlayerData pData && pData.getClassType() == ClassType.RANGER) {
			return new Barrage(mPlugin);
		}

		return this;
	}

}
