/*
 * A scythe skill whose cast mechanic hits entities roughly in front of the caster within a box
 * around them. Each one it hits is damaged, knocked away from a point at chest height, and given
 * an UpheavalWeakness status when it has entity data. onSuccessfulCast shows burst particles and
 * plays sounds, then runs the mechanic once. It adds impact sounds only on a hit, then draws a
 * narrower, smaller particle half-arc than Twirl's.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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

		// Index 0 of mSkillMultipliers, read by that index in the cast mechanic.
		mSkillMultipliers.add(new SkillMultiplier("Upheaval Cleave Damage", 0.7, 2));

		mCastMechanics.add((SkillMechanicCast) () -> {
			// Chest-height origin used both for the facing test and as the point targets are
			// knocked away from.
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			boolean hit = false;

			double range = mParameters.getAttackRange() + 0.5;

			// World.getNearbyEntities can also return the caster itself; canBeDamaged is the only
			// filter applied. The box is centred on the caster's feet, with half-sizes range, 4,
			// range.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					
					// A target standing exactly at the origin gives a zero vector, whose
					// normalised form is NaN; the NaN dot product fails the test below, so it is
					// skipped.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// A dot product above 0.2 keeps targets within about 78 degrees of the eye
					// direction in 3D, so looking up or down tilts the accepted cone.
					if (dir.dot(toMobVector) > 0.2) {
						LivingEntity le = (LivingEntity)e;
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(Upheaval.this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
						hit = true;
						
						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40);
						Utils.KnockAway(loc, le, 0, 0.8f);

						
						// Entities without EntityData still take damage and knockback, but get no
						// weakness status.
						EntityData eData= mPlugin.mEntityManager.getEntityData(le);
						if (eData != null) {
							// The status is configured after it is added and before run(), so
							// run() already sees its applier, target and duration.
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
		Location loc = mEntity.getLocation().clone().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.75f, 70, mEntity.getLocation(), 40);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.25f);

		// The arc radius below is range - 2, so an attack range of 3 gives 1.0, and any attack
		// range under 2 passes a negative radius.
		double range = mParameters.getAttackRange() + 0.5;

		// Damage, knockback and the statuses are applied here, after the burst particles and
		// sounds.
		if (mCastMechanics.get(0).execute() == true) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.5 - 0.5, 75, 40, 210, isHandMirrored(), 8, 0, 0, 0.25, true, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
			// Unlike Twirl, smoke starts at ring 3; rings 4 and up add sparks and ash.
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
