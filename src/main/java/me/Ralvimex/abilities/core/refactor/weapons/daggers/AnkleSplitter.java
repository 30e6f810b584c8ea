/*
 * Runs a dagger slash that damages and slows every damageable entity in a forward cone around the
 * caster, then draws a horizontal particle arc. onSuccessfulCast plays the opening effects and
 * then runs the damage pass, which is stored as the first cast mechanic. It plays the extra impact
 * sounds only when that pass reports a hit. A player whose class is Ranger gets a ShockingBlitz in
 * place of this skill.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.ShockingBlitz;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class AnkleSplitter extends Skill {

	/**
	 * mCooldown is also passed into the damage formula, so changing it changes damage as well as
	 * how often the skill can be cast.
	 */
	public AnkleSplitter(Core plugin) {
		super(plugin);
		mId = "Ankle Splitter";
		mName = "Ankle Splitter";
		mShortName = "ANK";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 4;
		mDescription = "Slash your dagger horizontally, dealing %d%% Physical Damage to all enemies in a cone and reducing their Movement Speed by 40%% for 3 seconds.";

		mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.7, 2.0));

		mCastMechanics.add(() -> {
			// Both the search box and the drawn arc, which uses range - 1.0, are based on the
			// attack range plus half a block.
			double range = mParameters.getAttackRange() + 0.5;

			Location loc = mEntity.getLocation().add(0.0, 1.0, 0.0);
			Vector dir = loc.getDirection();
			boolean hit = false;

			// The box is centred on the caster's feet and reaches range blocks sideways and 4
			// blocks up and down, while the cone test below measures from one block above the
			// feet.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4.0, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

					// A dot product above 0.2 keeps targets within about 78 degrees of the look
					// direction, pitch included; a target straight behind gives about -1 and is
					// skipped.
					if (dir.dot(toMobVector) > 0.2) {
						// Hit
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
						hit = true;

						Location l = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
						ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.7f, 20, l, 40);

						// Entities with no tracked data still take damage but are not slowed.
						EntityData eData = mPlugin.mEntityManager.getEntityData(le);
						if (eData != null) {
							TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.ANKLE_SPLITTER_SLOW);
							status.mEntity = le;
							// 60 ticks is 3 seconds at the server's 20 ticks per second, which
							// matches the description.
							status.mTime = 60;
							status.mApplier = mEntity;
							status.run();
						}
					}
				}
			}

			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0.0, 1.0, 0.0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 70, mEntity.getLocation(), 40);

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.25f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.35f);

		double range = mParameters.getAttackRange() + 0.5;
		// Damage is dealt here, after the opening sounds, and the four impact sounds need at least
		// one entity hit.
		if (mCastMechanics.get(0).execute()) {
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
		}

		// The dust colour moves along the transition by rings/4.0 and grows 0.1 in size per ring.
		// Sparks and magic crits are added from ring 2, and smoke from ring 3.
		Utils.drawHalfArc(mPlugin, loc, range - 1.0, 15.0, 40.0, 180.0, isHandMirrored(), 4, 0.0, 0.0, 0.2, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings / 4.0)), 0.75f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40);
			if (rings >= 2) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);

				if (rings >= 3) {
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 2, l, 40);
				}
			}
		});
	}

	@Override
	public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);

		if (data instanceof PlayerData) {
			PlayerData pData = (PlayerData) data;
			if (pData.getClassType() == ClassType.RANGER) {
				return new ShockingBlitz(mPlugin);
			}
		}

		return this;
	}

}
