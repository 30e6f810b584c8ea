/*
 * Runs a five-step sword combo and a two-swing enhanced attack for the entity held by the
 * attack-string base class. Each step plays swing sounds and draws an arc or stab of
 * colour-shifting dust particles. It then calls the one shared hit mechanic with its combo index
 * and plays impact sounds if that mechanic reports a hit. The mechanic gives full damage to one
 * ray-traced target and a fifth of it to other damageable entities inside a forward cone. mEntity,
 * mParameters, mData and mPlugin are read each time an attack runs, not when the attacks are
 * built.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class SwordLight extends AttackString {

	public SwordLight(Core plugin) {
		super(plugin);
		mId = "sword_light";
		mWeaponType = WeaponType.SWORD;

		// This is the only cast mechanic added, and every attack below reaches it as
		// mCastMechanics.get(0), so it must stay first in the list. attackIndex picks both the
		// combo multiplier and the cone width.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			// The value is a cosine threshold for the dot product below. 0.75 gives a half-angle
			// of about 41 degrees, 0.66 about 49 and 0.33 about 71. Index 4, used by the finisher
			// and the enhanced swings, gets the wider 0.66 cone.
			double angle = switch (attackIndex) {
				case 4 -> 0.66;
				case 5 -> 0.33;
				default -> 0.75;
			};

			// The origin is raised 1.1 blocks above the feet, and its direction is the entity's
			// facing, so the ray and cone follow where it looks.
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange();
			boolean hit = false;

			Entity target = null;
			// The ray has a 0.5 size and only counts entities that pass canBeDamaged, so the first
			// such entity along the view line within range becomes the primary target.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity -> Utils.canBeDamaged(mEntity, entity)));
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity le = (LivingEntity) target;
					// The primary target takes damage times
					// FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] as melee damage.
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex]).attackType(AttackType.MELEE));
					Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40.0);
					hit = true;
				}
			}

			// Bukkit treats these as half-sizes, so the box is 2*range wide and 10 blocks tall,
			// centred on the entity's feet rather than the raised origin.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
				// The UUID check keeps the primary target from being hit a second time by the
				// sweep.
				if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(mEntity, e)) {
					// This unit vector points from the raised origin to the entity's feet. An
					// entity straight ahead gives a dot near 1 and passes. One at 90 degrees gives
					// 0 and is skipped.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					if (toMobVector.dot(dir) > angle) {
						LivingEntity le = (LivingEntity) e;
						// Sweep targets take 20% of the primary multiplier and a knockback bonus
						// of -40.
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2).attackType(AttackType.MELEE).knockbackBonus(-40));
						Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
						ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40.0);
						hit = true;
					}
				}
			}

			// True if at least one entity was damaged; callers use it to decide whether to play
			// the impact sounds.
			return hit;
		});

		// List order is combo order. Each step passes its own position, 0 to 4, as attackIndex.
		mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);

				double range = mParameters.getAttackRange();

				// The arc radius is one block less than the hit range. The callback's ring count
				// drives the colour transition (rings / 6) and a dust size from 0.9 up to 1.0.
				// Sparks appear only from ring 3 onward.
				Utils.drawHalfArc(mPlugin, loc, range - 1.0, 230.0f, -35.0f, 160.0f, isOffhand(), 6, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(0.9f + 0.1f * (rings / 6.0))), 0f, 0f, 0f, 1.0f, 1, l, 40.0);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40.0);
					}
				});

				if (mCastMechanics.get(0).execute(0, damage)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.0f);

				double range = mParameters.getAttackRange();

				// Same as the first step apart from the arc angle arguments, the sound pitches and
				// index 1.
				Utils.drawHalfArc(mPlugin, loc, range - 1.0, -15.0f, 15.0f, 165.0f, isOffhand(), 6, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(0.9f + 0.1f * (rings / 6.0))), 0f, 0f, 0f, 1.0f, 1, l, 40.0);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40.0);
					}
				});

				if (mCastMechanics.get(0).execute(1, damage)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);

				double range = mParameters.getAttackRange();

				// Same pattern again with different arc angles, higher pitches and index 2.
				Utils.drawHalfArc(mPlugin, loc, range - 1.0, 120.0f, 15.0f, 165.0f, isOffhand(), 6, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(0.9f + 0.1f * (rings / 6.0))), 0f, 0f, 0f, 1.0f, 1, l, 40.0);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40.0);
					}
				});

				if (mCastMechanics.get(0).execute(2, damage)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);

				// This stab reaches half a block further than the arc steps. The extra length only
				// affects the particles, because the mechanic reads the plain attack range.
				double range = mParameters.getAttackRange() + 0.5;

				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.65f);

				double baseSize = 0.9;
				// Two stabs are drawn whose first angle argument differs by 180 (45 and -135).
				// Dust grows by 0.05 per ring from 0.9, and sparks start at ring 1.
				Utils.drawCurvedStab(mPlugin, loc, 0, range, 45f, -15f, 100.0, isOffhand(), 3, 0.0, 0.0, 0.25, (l, ring) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0f, 0f, 0f, 1.0f, 1, l, 40.0);

					if (ring >= 1) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40.0);
					}
				});

				Utils.drawCurvedStab(mPlugin, loc, 0, range, -135f, -15f, 100.0, isOffhand(), 3, 0.0, 0.0, 0.25, (l, ring) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), (float)(baseSize + 0.05f * ring)), 0f, 0f, 0f, 1.0f, 1, l, 40.0);

					if (ring >= 1) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40.0);
					}
				});

				if (mCastMechanics.get(0).execute(3, damage)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
				}
			}
		}, new BasicAttack() {

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.9f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.0f);

				double range = mParameters.getAttackRange();

				// The finisher uses a larger dust base of 1.0, adds crit particles on rings 3 and
				// up, and hits with index 4's wider cone.
				Utils.drawHalfArc(mPlugin, loc, range - 1.0, 345.0f, -30.0f, 210.0f, isOffhand(), 6, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1f + 0.1f * (rings / 6.0))), 0f, 0f, 0f, 1.0f, 1, l, 40.0);

					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40.0);
						ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40.0);
					}
				});

				if (mCastMechanics.get(0).execute(4, damage)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
				}
			}
		}));

		// Halves the damage and then schedules two arc swings from a repeating task instead of
		// striking once.
		mEnhancedAttack = new BasicAttack() {

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				damage *= 0.5;
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				// A final copy is needed because the inner runnable cannot capture damage after it
				// was reassigned.
				double finalDamage = damage;

				BukkitRunnable runnable = new BukkitRunnable() {
					int t = 0;
					final int[] angles = {340, 195};
					final double range = mParameters.getAttackRange();

					@Override
					public void run() {
						// t is read before it is incremented. The first run uses 340 and sets t to
						// 1 (sound pitch 1.05). The second uses 195 and sets t to 2 (pitch 1.25),
						// which triggers the finale.
						int angle = angles[t];
						t++;

						world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f + 0.2f * t);

						if (t >= 2) {
							world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
							world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);
							// The finale effect sits just above the feet with pitch and yaw
							// zeroed, so the entity's facing is not carried into the circle
							// effect.
							Location l = mEntity.getLocation().add(0, 0.15, 0);
							l.setPitch(0);
							l.setYaw(0);
							Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, mEntity.getLocation(), 40.0);
							// cancel() only stops later runs. The rest of this run still draws the
							// second arc and deals damage, and without it a third run would index
							// past the end of angles.
							this.cancel();
						}

						// loc was taken when the attack started, so both arcs centre on that spot
						// even if the entity moves between runs.
						Utils.drawHalfArc(mPlugin, loc, range - 1.25, angle, 15.0f, 165.0f, isOffhand(), 6, 0, 0, 0.25, (l, rings) -> {
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1f + 0.1f * (rings / 6.0))), 0f, 0f, 0f, 1.0f, 1, l, 40.0);

							if (rings >= 3) {
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40.0);
								ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40.0);
							}
						});

						// Both swings use index 4 at half damage. An entity struck by both takes
						// the same total as one full-damage index-4 hit.
						if (mCastMechanics.get(0).execute(4, finalDamage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.0f);
							// The second swing plays the crit sound instead of the strong-attack
							// sound.
							world.playSound(loc, t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
						}
					}
				};
				// No initial delay and a 2-tick period, so the two swings land 2 ticks apart.
				runnable.runTaskTimer(plugin, 0, 2);
			}
		};
	}
}
