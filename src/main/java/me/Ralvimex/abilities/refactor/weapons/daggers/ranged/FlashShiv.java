/*
 * Implements a dagger skill that throws a copy of the held item as a projectile and, where it
 * lands or strikes, sets off a delayed burst of five lightning slices. The constructor registers
 * two cast mechanics that are fetched by index: index 0 damages one struck target with the first
 * multiplier, and index 1 damages everything near a location with the second. onSuccessfulCast
 * plays the throw effects, then builds and shoots the projectile, and sends both landing and
 * hitting into lightning. lightning chains scheduled tasks: an expanding ring, a 15-tick charge,
 * then one slice per tick.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FlashShiv extends Skill {

	/**
	 * Per-slice orientation tables read by index t in the slice task. PITCHES and ANGLES must hold
	 * at least as many entries as YAWS, because only YAWS.length ends that task.
	 */
	private static final float[] YAWS = {38f, -66f, 151f, -170f, -116f};
	private static final float[] PITCHES = {-15f, -3f, 30.5f, -75f, 7.5f};
	private static final double[] ANGLES = {15, -30, 0, 35, -20};
	/**
	 * Half-size of the box searched for slice targets, and the radius of every drawn cleave arc.
	 */
	private static final double RADIUS = 3;

	public FlashShiv(Core plugin) {
		super(plugin);
		mId = "Flash Shiv";
		mName = "Flash Shiv";
		mShortName = "FlSh";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 6;
		mDescription = "Throws a fast-moving Dagger, dealing %d%% Physical Lightning Damage. Upon landing or hitting an enemy, a flash of slices erupts from the Dagger, dealing %d%% Physical Lightning Damage per slice to enemies within 3 blocks of it.";

		mSkillMultipliers.add(new SkillMultiplier("Dagger Impact Damage", 0.3, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Flash Slice Damage", 0.7, 2.0, 5));

		// Mechanic 0 runs from the projectile's hit callback with the struck entity as target. It
		// returns false for non-living targets, so nothing is damaged.
		mCastMechanics.add((SkillMechanicCast) () -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(new DamageParameters(le)
						.attackParameters(mParameters)
						.skill(this)
						.element(AbilityElement.LIGHTNING)
						.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
				);
				return true;
			}
			return false;
		});

		mCastMechanics.add((SkillMechanicCast) () -> {
			Location loc = getMechanicLocation();
			boolean hit = false;

			// getNearbyEntities searches a cube, not a sphere, so entities in its corners, up to
			// about 5.2 blocks away (3 times the square root of 3), are also included.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					// This cast needs every entity that passes canBeDamaged to be a LivingEntity.
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.element(AbilityElement.LIGHTNING)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1)))
					);
					hit = true;
				}
			}

			// True only when at least one entity was damaged. The slice task plays its hit sound
			// only then.
			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		ItemStack item = mEntity.getEquipment().getItemInMainHand();
		// Cloned so that the model-data change below alters only the thrown copy, not the item in
		// hand.
		ItemStack dagger = item.clone();

		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		World world = loc.getWorld();
		double range = mParameters.getAttackRange();

		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.5f);
		world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1, 0.9f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 2);

		// Draws the throw swing as a half-arc out to the attack range. As rings goes from 0 to 3,
		// the dust colour shifts and its size grows from 0.725 to 1.025, and only the outermost
		// ring adds sparks.
		Utils.drawHalfArc(mPlugin, loc, range, 22, 30, 180, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 3.0),
					(float) (0.725F + 0.1F * (rings / 3.0))),
					0, 0, 0, 1, 1, l, 40D
			);

			if (rings >= 3)
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40D);
		});

		// Thrown dagger uses the held item's model shifted into the projectile model range
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
		projectile.setRange(8);
		// Landing passes height true, so the final burst is lifted one block above the ground
		// point.
		projectile.setOnLand(l -> {
			world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l, 40D);
			lightning(projectile, l, true);
		});
		// Damage is applied first through mechanic 0, then the burst starts at the hit point with
		// no lift.
		projectile.onHit((e, l) -> {
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.3f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40D);
			lightning(projectile, l, false);
		});
		projectile.onTick(l -> {
			// Each pass moves l back a third of a block along the flight direction, so the three
			// particles trail 0.333, 0.666 and 0.999 blocks behind the projectile.
			for (int i = 0; i < 3; i++) {
				l.add(projectile.getVelocity().normalize().multiply(-0.333));
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40D);
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
						Color.fromRGB(175, 95, 255), 1), 0, 0, 0, 1f, 1, l, 40D
				);
			}
		});

		// Launched from 1.25 blocks above the caster's feet, along the look direction scaled to
		// length 3.5.
		projectile.shoot(loc, loc.getDirection().multiply(3.5));
	}

	/**
	 * Both tasks below start at once and run every tick in parallel. The ring ends after 11 ticks,
	 * and the charge ends after 15, when it starts the slices.
	 */
	private void lightning(AbilityProjectile projectile, Location l, boolean height) {
		World world = l.getWorld();
		world.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.0f);
		world.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.4f);
		world.playSound(l, Sound.ENTITY_GUARDIAN_ATTACK, 1.5f, 1.4f);

		new BukkitRunnable() {
			double radius = 0;
			final Location loc = l.clone();

			@Override
			public void run() {
				// The radius grows by 0.33 per tick, and the task stops once it reaches 3.5. That
				// gives 11 frames, from radius 0.33 up to 3.63, with the colour fraction radius /
				// 3.5 going just past 1.
				radius += 0.33;
				// Steps of 8 degrees place 45 points on each ring.
				for (int degree = 0; degree < 360; degree += 8) {
					double radian = Math.toRadians(degree);
					Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
					Location l = loc.clone().add(vec);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
							Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (radius / 3.5)), 1), 0, 0, 0, 1f, 1, l, 40D
					);
				}

				if (radius >= 3.5)
					cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);

		new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
						Color.fromRGB(175, 95, 255), 1), 0.25f, 0.25f, 0.25f, 1, 2, l, 40D
				);

				if (t >= 15) {
					cancel();
					// This mutates the shared l, which the detonation effects and the whole slice
					// task read afterwards.
					l.add(0, height ? 1 : 0, 0);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75F, 60, l, 40D);
					ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.165F, 50, l, 40D);
					world.playSound(l, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 2.0f);
					world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 2.0f);
					world.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1.25f);
					// Setting pitch to zero makes the full 360-degree cleave ring lie horizontal.
					l.setPitch(0);
					Utils.drawCleaveArc(mPlugin, l, RADIUS, 0, 0, 360, false, 4, 0, 0, 0.25, 60D, (l1, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 5D), 0.75F + (0.1F * rings)), 0, 0, 0, 1, 1, l1, 40D);
					});
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, -0.18, 0.5, 30, 2F, false, ParticleEffect.CRIT_MAGIC);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, -0.18, 0.5, 40, 3F, false, ParticleEffect.ELECTRIC_SPARK);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 0, 0, 0, 0.5, 50, 0.2F, true, ParticleEffect.REVERSE_PORTAL);

					// One slice per tick, each with its own orientation
					new BukkitRunnable() {
						int t = 0;
						float soundPitch = 1.1F;
						float speed = 2.0F;

						@Override
						public void run() {
							float yaw = YAWS[t];
							float pitch = PITCHES[t];

							Location loc = l.clone();
							loc.setYaw(yaw);
							loc.setPitch(pitch);

							// Every slice runs mechanic 1 at the same point l, so an enemy who
							// stays in range can take up to five slice hits.
							if (executeMechanicWithLocation(mCastMechanics.get(1), l))
								world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.25f);

							Utils.drawCleaveArc(mPlugin, l, RADIUS, ANGLES[t], 30, 150, false, 4, yaw, -pitch, 0.25, 60D, (l1, rings) -> {
								ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 5D), 0.75F + (0.1F * rings)), 0, 0, 0, 1, 1, l1, 40D);
							});
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0.5, 30, speed, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0.5, 40, speed + 1.15F, false, ParticleEffect.ELECTRIC_SPARK);
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.2F, true, ParticleEffect.REVERSE_PORTAL);

							// Over the five slices, speed climbs 2.0, 2.1, 2.2, 2.3, 2.4, and
							// soundPitch climbs 1.1, 1.25, 1.4, 1.55, 1.7.
							t++;
							speed += 0.1F;
							world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
							world.playSound(l, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1);
							soundPitch += 0.15F;

							// After the fifth slice the task closes with two crossed 360-degree
							// arcs at plus and minus 35 degrees, using the last slice's yaw and
							// pitch.
							if (t >= YAWS.length) {
								cancel();
								world.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.15f);
								world.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.15f);
								world.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 2f);
								Utils.drawCleaveArc(mPlugin, l, RADIUS, -35, 0, 360, false, 4, yaw, -pitch, 0.25, 75D, (l1, rings) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 5D), 0.75F + (0.1F * rings)), 0, 0, 0, 1, 1, l1, 40D);
								});
								Utils.drawCleaveArc(mPlugin, l, RADIUS, 35, 0, 360, false, 4, yaw, -pitch, 0.25, 75D, (l1, rings) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 5D), 0.75F + (0.1F * rings)), 0, 0, 0, 1, 1, l1, 40D);
								});
								Utils.drawParticleCircleExplosion(mEntity, l, 35, 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.5F, true, ParticleEffect.REVERSE_PORTAL);
								Utils.drawParticleCircleExplosion(mEntity, l, -35, 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.5F, true, ParticleEffect.REVERSE_PORTAL);
							}
						}
					}.runTaskTimer(mPlugin, 0, 1);

					// The projectile is destroyed as soon as the slice task is scheduled, so the
					// dagger vanishes while the slices play over the next five ticks.
					projectile.destroy();
				}
			}
			}.runTaskTimer(mPlugin, 0, 1);

		Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
		}, 15);

	}
}
