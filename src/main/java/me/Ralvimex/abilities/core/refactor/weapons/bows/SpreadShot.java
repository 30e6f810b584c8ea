/*
 * Fires a fan of 7 arrows in one cast, each wrapped in a SpecializedProjectile whose target
 * callback runs the single cast mechanic. The mechanic damages a living, damageable target once
 * and records its UUID in mHits. mHits is cleared at the start of each cast, so an enemy struck by
 * several arrows of the same volley takes damage only once.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class SpreadShot extends Skill {
	/**
	 * UUIDs of entities already damaged by the current volley. Only entities that were actually
	 * damaged are added, so one that could not be damaged may still be checked again by a later
	 * arrow.
	 */
	private final List<UUID> mHits = new ArrayList<>();
	public SpreadShot(Core plugin) {
		super(plugin);
		mId = "Spread Shot";
		mName = "Spread Shot";
		mShortName = "SprSh";
		
		mCooldown = 140;
		mWeaponType = WeaponType.BOW;
		mMana = 7;
		mLevel = 2;
		mDescription = "Instantaneously fires 7 arrows in a cone, dealing %d%% Physical Damage per arrow.";
		mNote = "An enemy can only be damaged once when using this skill.";
		
		mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 0.75, 2));
		
		mCastMechanics.add(() -> {
			boolean success = false;
			Entity target = getMechanicTarget();
			if(target instanceof LivingEntity le) {
				if(!mHits.contains(le.getUniqueId())) {
					if(Utils.canBeDamaged(mEntity, le)) {
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
						success=true;
						mHits.add(le.getUniqueId());
					}
				}
			}
			return success;
		});
		
	}

	@Override
	protected void onSuccessfulCast() {
		mHits.clear();
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.25f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1, 1.2f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 1.25f);

		Location loc = mEntity.getLocation();
		Vector direction = loc.getDirection();
		Location arrowLoc = loc.clone().add(0, 1.5, 0);

		// The look direction with pitch dropped, used as the horizontal reference for the fan.
		Vector dirY = new Location(loc.getWorld(), 0, 0, 0, loc.getYaw(), 0).getDirection().normalize();

		Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);
		Utils.drawParticleCircleExplosion(mEntity, arrowLoc, 0, 0.55, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);

		Vector vec;
		for (int i = 0; i < 7; i++) {
			// Angles run -21, -14, -7, 0, 7, 14, 21 in steps of 7.
			int angle = -21 + 7 * i;
			if (angle != 0) {
				vec = VectorUtils.rotateYAxis(dirY, angle);
				// Takes the offset from dirY to its rotated copy and adds it to the real look
				// direction, so the fan spreads sideways while keeping the caster's pitch. The
				// centre arrow skips this step and uses the direction unchanged.
				vec.multiply(Math.sqrt(vec.getX() * vec.getX() + vec.getZ() * vec.getZ())).subtract(dirY);
				vec = direction.clone().add(vec).normalize();
			} else {
				vec = direction.clone();
			}

			// Each arrow starts half a block along its own direction from a point 1.5 above the
			// feet, and flies at twice its unit direction.
			Arrow arrow = loc.getWorld().spawn(arrowLoc.clone().add(vec.clone().multiply(0.5)), Arrow.class);
			arrow.setShooter(mEntity);
			arrow.setVelocity(vec.clone().normalize().multiply(2));
			// Unlike KeenShot, reach here is the plain attack range.
			SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), 100, new ArrowSkillTrail(mEntity));

			sProj.setFunctions(new CodeSnip() {
				@Override
				public void runOnTarget(Entity entity) {
					executeMechanicWithTarget(mCastMechanics.get(0), entity);
				}
			});

		}
	}
}
