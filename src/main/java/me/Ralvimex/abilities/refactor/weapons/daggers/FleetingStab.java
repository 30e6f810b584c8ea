/*
 * A dagger skill whose cast walks a short line forward from the caster. It damages each damageable
 * living entity it touches once, through the cast mechanic, and then launches the caster
 * backwards. The constructor sets the skill's fixed values and registers that mechanic.
 * onSuccessfulCast hands each target to the mechanic through executeMechanicWithTarget.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

/**
 * Dagger skill that thrusts forward, damaging every enemy along a line once, and launches the
 * caster backwards.
 */
public class FleetingStab extends Skill {

	public FleetingStab(Core plugin) {
		super(plugin);

		mId = "Fleeting Stab";
		mName = "Fleeting Stab";
		mShortName = "FLEE";
		mCooldown = 180;
		mWeaponType = WeaponType.DAGGER;
		mMana = 9;
		mLevel = 7;
		mDescription = "Quickly thrust your dagger forward, dealing %d%% Physical Damage to all enemies in a line before dashing backwards.";
		mSkillMultipliers.add(new SkillMultiplier("Stab Damage", 0.9, 1));

		mCastMechanics.add(() -> {
			// The cast only hands LivingEntity targets to this mechanic, so the cast holds.
			LivingEntity entity = (LivingEntity) getMechanicTarget();
			// skillDamage rolls the amount from the caster's stats, scaled by the single Stab
			// Damage multiplier, and deals it to the target.
			mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		// Starts 1.1 blocks above the caster's feet and is moved in place by each step; the pitch
		// tilts the line.
		Location loc = mEntity.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();
		double range = mParameters.getAttackRange() + 0.5;

		// Steps of a third of a block cover the range; each entity is struck at most once although
		// the boxes of neighbouring steps overlap.
		List<LivingEntity> hit = new ArrayList<>();
		// Example: an attack range of 3 gives a range of 3.5, so i runs from 0 to 10. That is 11
		// steps, ending about 3.67 blocks ahead.
		for (int i = 0; i < range * 3; i++) {
			loc.add(dir.clone().multiply(0.3333));
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.15f, 0.15f, 0.15f, 0.01f, 3, loc, 40);
			ParticleEffect.CRIT.display(mEntity, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);

			// The box is 1.3 blocks wide, so a target slightly off the aimed line is still caught.
			for (Entity e : world.getNearbyEntities(loc, 0.65, 0.65, 0.65)) {
				if (e instanceof LivingEntity entity && !hit.contains(entity) && Utils.canBeDamaged(mEntity, entity)) {
					executeMechanicWithTarget(mCastMechanics.get(0), entity);
					ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.15f);
					hit.add(entity);
				}
			}
		}
		ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.25f, 0.25f, 0.25f, 0, 3, loc, 40);

		// The dash goes away from where the caster looks, always lifting a little.
		Location from = mEntity.getLocation();
		// Example: looking level gives a horizontal unit vector. With Y set to 0.365 it normalizes
		// to about 0.94 back and 0.34 up, which is 0.85 and 0.31 after scaling by 0.9. Looking
		// straight down gives a purely upward 0.9.
		Vector back = from.getDirection().normalize().multiply(-1).setY(0.365).normalize().multiply(0.9);
		Utils.setVelocity(mEntity, back);

		ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.125F, 30, from, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 12, from, 40.0);
		world.playSound(from, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(from, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.75f);
		world.playSound(from, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.4f);
	}
}
