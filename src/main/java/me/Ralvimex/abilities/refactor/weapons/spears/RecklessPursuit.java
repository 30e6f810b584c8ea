/*
 * Defines a spear skill that launches the caster forward and, three ticks later, pierces along a
 * straight line. The first entity struck gets a larger multiplier than every later one.
 * onSuccessfulCast plays launch effects, sets the velocity and schedules a one-shot task. That
 * task draws two curved stab trails and runs the single registered cast mechanic from wherever the
 * caster is by then. Impact sounds play only if the mechanic reports a hit.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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

public class RecklessPursuit extends Skill {
	public RecklessPursuit(Core plugin) {
		super(plugin);

		//Set general skill stats
		mId = "Reckless Pursuit";
		mName = "Reckless Pursuit";
		mShortName = "RECK";
		mCooldown = 200;
		mWeaponType = WeaponType.SPEAR;
		mMana = 10;
		mLevel = 2;

		//Add descriptions
		mDescription = "Leap forward a small distance and thrust your spear forward, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line.";

		//Add multipliers
		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.8, 1));
		// Index 0 is used for the first target and index 1 for each further one, so the code
		// relies on the order of these two adds.
		mSkillMultipliers.add(new SkillMultiplier("Thrust Pierce Damage", 0.2, 1));

		//Add cast mechanics
		mCastMechanics.add(() -> {
			//Start at the user's torso
			final Location loc = mEntity.getLocation().add(0, 1, 0);
			//Straight along the user's facing direction
			final Vector dir = loc.getDirection().normalize();

			//The effective range is the attack range + 0.5
			final double range = mParameters.getAttackRange() + 0.5;

			//Store hit enemies to determine damages
			final List<UUID> hit = new ArrayList<>();

			//Move along a line
			for (int i = 0; i < range * 3; i++) {
				//Move along step size effectively forming a line
				loc.add(dir.clone().multiply(0.3333));

				//Search nearby enemies at each step
				for (Entity e : loc.getWorld().getNearbyEntities(loc,0.5,0.5,0.5)) {
					// Neighbouring steps have overlapping 0.5 boxes, and the UUID list stops a
					// target from being damaged again when a later box catches it. With range 3.5
					// the loop makes 11 steps of 0.3333, reaching about 3.67 blocks.
					if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
						final LivingEntity entity = (LivingEntity) e;
						// The multiplier is chosen before this target is added to hit, so only the
						// first one found gets index 0. If several share the first box, the
						// iteration order of getNearbyEntities decides which.
						mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(hit.isEmpty() ? 0 : 1))));

						ParticleEffect.CRIT.display(mEntity,0f,0f,0f, 0.75f, 35,loc, 40);
						ParticleEffect.ITEM_CRACK.display(mEntity,new ParticleEffect.ItemData(Material.REDSTONE, (byte)0),0f,0f,0f, 0.2f, 20,loc, 40);
						hit.add(entity.getUniqueId());
					}
				}
			}
			return hit.size() > 0;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		final World world = mEntity.getWorld();
		final Location loc = mEntity.getLocation().add(0, 0, 0);
		final Vector dir = loc.getDirection().normalize();

		ParticleEffect.CLOUD.display(mEntity,0f,0f,0f, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity,0f,0f,0f, 0.125f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

		//Launch forward and slightly upward
		final Vector vel = dir.clone().setY(0.325).normalize().multiply(1);
		Utils.setVelocity(mEntity, vel);

		//The effective range is the attack range + 0.5
		final double range = mParameters.getAttackRange() + 0.5;

		// The strike runs 3 ticks after the launch, so the damage line starts from the caster's
		// position mid-leap, not from where the cast began.
		new BukkitRunnable() {
			final int[] angles = {-45,135};

			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity,0f,0f,0f, 0.15f, 12, mEntity.getLocation(), 40);
				ParticleEffect.CRIT.display(mEntity,0f,0f,0f, 0.75f, 50,mEntity.getLocation(), 40);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);

				Location loc = mEntity.getLocation().add(0,1.1,0);
				for (int angle : angles) {
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
						// ring scales the dust size, from 1.1 at ring 0 to 1.2 at ring 2, and
						// sparks are added only for ring 1 and above.
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), 1.1f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
						if(ring >= 1) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0,0,0, 0.15f, 1, l, 40);
						}
					});
				}

				//If the thrust struck an enemy
				if (mCastMechanics.get(0).execute()) {
					loc.getWorld().playSound(loc,Sound.ENTITY_PLAYER_ATTACK_CRIT,1,0.75f);
					loc.getWorld().playSound(loc,Sound.ITEM_TRIDENT_HIT,1,1f);
				}
			}
		}.runTaskLater(mPlugin,3);
	}
}
