/*
 * Implements a spear skill that launches the caster backward and, three ticks later, thrusts
 * forward from wherever the caster then is. onSuccessfulCast applies the leap and schedules a
 * BukkitRunnable that draws two stabs and runs the single cast mechanic. That mechanic steps along
 * the look direction and damages enemies. The first enemy gets the thrust multiplier and the rest
 * get the pierce multiplier, with a fresh hit list for each run.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PiercingFeint extends Skill {

	public PiercingFeint(Core plugin) {
		super(plugin);
		mId = "Piercing Feint";
		mName = "Piercing Feint";
		mShortName = "PiFe";
		mCooldown = 180;
		mWeaponType = WeaponType.SPEAR;
		mMana = 9;
		mLevel = 3;
		mDescription = "Leap backwards before thrusting your spear forward, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line.";
		// Index 0 is used while the hit list is empty and index 1 afterwards, so the order of
		// these adds matters.
		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.8, 1));
		mSkillMultipliers.add(new SkillMultiplier("Thrust Pierce Damage", 0.2, 1));
		// Steps along the look direction in thirds of a block, hitting each enemy once
		mCastMechanics.add(() -> {
			// Read when the mechanic runs, so the thrust uses the caster's position and facing
			// after the leap, not at cast time.
			Location loc = mEntity.getLocation().add(0, 1f, 0);
			Vector dir = loc.getDirection().normalize();
			
			// Half a block past attack range. For example, attack range 3 gives 3.5, so i runs
			// from 0 to 10: 11 steps of a third of a block, about 3.7 blocks.
			double range = mParameters.getAttackRange() + 0.5;
			List<UUID> hit = new ArrayList<>();
			for (int i = 0; i < ((range * 3)); i++) {
				loc.add(dir.clone().multiply(0.3333));
				for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
					if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
						// Assumes every entity accepted by canBeDamaged is a LivingEntity.
						LivingEntity entity = (LivingEntity) e;
						
						mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(hit.isEmpty() ? 0 : 1).multiplyBasePotency(getSkillPotency(), mCooldown)));

						ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 35, loc, 40d);
						ParticleEffect.ITEM_CRACK.display(mEntity,
								new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40d);
						
						hit.add(entity.getUniqueId());
					}
				}
			}
			
			return hit.size() > 0;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0, 0, 0);
		// The negated look direction points the leap away from where the caster faces.
		Vector dir = loc.getDirection().normalize().multiply(-1);

		ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.125f, 30, loc, 40d);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 60, loc, 40d);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

		// Setting y to 0.325 before normalizing replaces any look pitch and gives a unit-length
		// launch. Looking level along (0,0,1) yields about (0, 0.31, -0.95).
		Vector vel = dir.clone().setY(0.325).normalize().multiply(1);
		Utils.setVelocity(mEntity, vel);

		double range = mParameters.getAttackRange() + 0.5;
		// The 3-tick delay lets the backward leap start before the thrust is traced.
		new BukkitRunnable() {

			// Only two opposite diagonal stab angles are drawn.
			final int[] angles = { -45, 135 };

			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40d);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40d);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.15f);

				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				for (int angle : angles) {
					// The visual stab is one block shorter than the thrust range.
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1d, angle, -15, 120, false, 3, 0, 0d, 0.25, (l, ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
								Constants.WEAPON_SKILL_COLOR, ring / 5d), 1.1f + (0.05f * ring)),
								0f, 0f, 0f, 1f, 1, l, 40d);
						if (ring >= 1) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40d);
						}
					});
				}
				
				// Crit sounds play at the thrust's start point only when the mechanic reports at
				// least one hit.
				if (mCastMechanics.get(0).execute()) {
					loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.75f);
					loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1f);
				}
			}
		}.runTaskLater(mPlugin, 3);
	}

}
