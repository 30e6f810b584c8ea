/*
 * Defines a scythe skill that cleaves targets in front of the caster, knocks them away and tags
 * each with an UpheavalWeakness status. The constructor sets the inherited fields and registers a
 * single cast mechanic. onSuccessfulCast plays the opening particles and sounds, runs mechanic 0,
 * and layers extra sounds when it returns true. It then draws a particle half-arc from chest
 * height.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.UpheavalWeakness;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Upheaval extends Skill {

	public Upheaval(Core plugin) {
		super(plugin);

		mId = "Upheaval";
		mName = "Upheaval";
		mShortName = "UPH";
		mCooldown = 180;
		mWeaponType = WeaponType.SCYTHE;
		mMana = 9;
		mLevel = 7;
		mDescription = "Perform a quick upward cleave, dealing %d%% Physical Damage to all enemies in a line and knocking them up. Enemies knocked up by Upheaval take 10%% more damage from you while airborne.";
		mSkillMultipliers.add(new SkillMultiplier("Upheaval Cleave Damage", 0.7, 2));

		mCastMechanics.add((SkillMechanicCast) () -> {
			// The cast point sits 1.15 above the feet and is the origin for both the facing test
			// and the knockback, while the entity search below is centred on the feet.
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			boolean hit = false;
			double range = mParameters.getAttackRange() + 0.5;

			// The box spans range horizontally and 4 vertically; the dot test then trims it to a
			// forward wedge.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					// This vector runs from the cast point to the target's feet, so it tilts
					// downward even for a target level with the caster. A dot above 0.2 against
					// the eye direction means an angle under roughly 78 degrees.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// Only enemies roughly in front of the caster are hit
					if (dir.dot(toMobVector) > 0.2) {
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
						hit = true;

						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);
						// Knockback starts from the cast point and is applied after this target's
						// damage and particles.
						Utils.KnockAway(loc, le, 0F, 0.8F);

						// Targets without EntityData are still damaged and knocked back but get no
						// weakness status.
						EntityData eData = mPlugin.mEntityManager.getEntityData(le);
						if (eData != null) {
							// The status fields are filled before run(), so it starts with its
							// applier, target and a time of 60 already set. Every hit adds a fresh
							// status object through addTemporaryStatus.
							TemporaryStatus status = eData.addTemporaryStatus(new UpheavalWeakness(mPlugin));
							status.mApplier = mEntity;
							status.mEntity = le;
							status.mTime = 60;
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
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
		double range = mParameters.getAttackRange() + 0.5;

		// The mechanic runs after the opening effects, so those effects play even when nothing is
		// hit.
		if (mCastMechanics.get(0).execute()) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}

		// The radius is range minus 2, e.g. attack range 3 gives 1.5 blocks. Unlike Twirl, this
		// location keeps the caster's pitch.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.5 - 0.5, 75, 40, 210, isHandMirrored(), 8, 0, 0, 0.25, true, (l, rings) -> {
			// Colour and size scale as in Twirl (rings/8, and 1.1 plus 0.1 per ring), but smoke
			// already starts at ring 3, and ring 4 adds sparks and ash.
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
				new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
					ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
				}
			}
		});
	}
}
