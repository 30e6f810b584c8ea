/*
 * Runs the normal dagger combo: five ordered strikes and an enhanced triple slash. Each strike
 * plays sounds, draws a particle arc or stab, then calls the single cast mechanic registered here
 * with its strike index and damage. That mechanic damages a main target found by a ray trace, then
 * secondary targets inside a cone at reduced damage, and returns whether anything was hit so the
 * strike can play impact sounds. The third strike and the enhanced attack schedule later slashes
 * on the Bukkit scheduler, and getOverride hands rangers the thrown-dagger string instead.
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
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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

public class DaggerNormal extends AttackString{
	public DaggerNormal(Core plugin) {
		super(plugin);
		mId = "dagger_normal";
		mWeaponType = WeaponType.DAGGER;
		// The strike index i picks both the cone threshold and the FIVE_HIT_COMBO_MULTIPLIERS
		// entry for the main target, so each index passed to execute must be valid for that array.
		mCastMechanics.add((BasicAttackMechanic) (i, damage) -> {
			// The angle is a cosine threshold for the cone test below: 0.6 allows about 53 degrees
			// off the look direction and 0.75 about 41; the 0.5 default (60 degrees) is only
			// reached for indices outside 0 to 4.
			double angle = 0.5;
			switch (i) {
				case 0,4 -> angle = 0.6; //wider cone for 1st/last strike
				case 1,2,3 -> angle = 0.75;
			}
			// The origin is raised 1.1 blocks above the feet, so the ray and the cone start near
			// chest height rather than at ground level.
			Location loc = mEntity.getLocation().add(0,1.1,0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange();
			boolean hit = false;

			Entity target = null;
			// The ray has a 0.5 block radius and ignores anything Utils.canBeDamaged rejects, so
			// the first damageable entity along the look direction within attack range becomes the
			// main target.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(mEntity, entity));
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity le = (LivingEntity) target;
					// The main target takes the full strike damage scaled by this strike's combo
					// multiplier.
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[i])
							.attackType(AttackType.MELEE));
					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f,0f,0f,0.8f, 30,eloc,40);
					hit = true;
				}
			}
			// The secondary sweep searches a box reaching the attack range horizontally and 5
			// blocks vertically, centred on the feet rather than on the raised origin.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
				//prevents double-proccing
				if (target == null || !target.getUniqueId().equals(e.getUniqueId())) {
					//ensures mob is within the attack cone and can be damaged
					if (Utils.canBeDamaged(mEntity, e)) {
						// The vector points at the entity's feet, so height difference lowers the
						// dot product: a target 2 blocks ahead on level ground, seen with a level
						// look, gives 2 / sqrt(1.1² + 2²) ≈ 0.876 and passes even the 0.75 cone.
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
						if (toMobVector.dot(dir) > angle) {
							LivingEntity le = (LivingEntity) e;
							// Cone hits deal 0.2 times the first-strike-scaled damage and get a
							// knockback bonus of -40, so they land much softer than the main
							// target.
							mData.skillDamage(new DamageParameters(le)
									.attackParameters(mParameters)
									.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.2)
									.attackType(AttackType.MELEE).knockbackBonus(-40));
							Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
							hit = true;
						}
					}
				}
			}
			// True if either the ray target or any cone target was damaged; each strike uses this
			// to decide whether to play its impact sounds.
			return hit;
		});
		// The list order is the combo order, and each strike passes its own position (0 to 4) to
		// the mechanic.
		mAttacks = new ArrayList<>(Arrays.asList(
			//first strike, sweeping arc
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
					Location loc = mEntity.getLocation().add(0,1.1,0);
					World world = loc.getWorld();
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
					double range = mParameters.getAttackRange();
					// The callback colours each point by its ring: rings / 3.0 drives the colour
					// transition and the dust size, so ring 3 gives a fraction of 1.0, size 0.825
					// and the extra electric sparks.
					Utils.drawHalfArc(mPlugin, loc, range - 0.75, 220, 0, 135,
							isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
								ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
										new Particle.DustOptions(Utils.getTransition(color, rings / 3.0), (float) (0.725f + 0.1f * (rings / 3.0))), 0f,0f,0f,1f, 1, l,40);
								if (rings >= 3) {
									ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
								}
							});
					// Impact sounds play only when the mechanic reports at least one hit.
					if (mCastMechanics.get(0).execute(0, damage)) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
					}
				}
			},
			//second strike, sweeping arc
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.4f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 0.75, 70, 0, 160,
								isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
											new Particle.DustOptions(Utils.getTransition(color, rings / 3.0), (float) (0.725f + 0.1f * (rings / 3.0))), 0f,0f,0f,1f, 1, l,40);
									if (rings >= 3) {
										ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
									}
								});
						if (mCastMechanics.get(0).execute(1, damage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
						}
					}
				},
			//third strike, two half-damage slashes
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						// Both slashes of this strike use half damage, so a full landing of the
						// pair totals the strike's damage.
						damage = damage * 0.5;
						Location loc = mEntity.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 1, -210, 15, 150,
								isOffhand(), 4, 0, 0, 0.25, (l, rings) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
											new Particle.DustOptions(Utils.getTransition(color, rings / 3.0), (float) (0.725f + 0.1f * (rings / 3.0))), 0f,0f,0f,1f, 1, l,40);
									if (rings >= 3) {
										ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
									}
								});
						if (mCastMechanics.get(0).execute(2, damage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
						}
						//second slash follows after half the attack time
						double finalDamage = damage;
						// finalDamage copies the halved value because damage is reassigned above,
						// and Java only lets an inner class capture effectively final locals. The
						// delay is half the attack-speed time in whole ticks, and since
						// runTaskLater takes a long, an odd value truncates, e.g. 7 gives 3.
						new BukkitRunnable() {
							@Override
							public void run() {
								// The location is read again when the task runs, so the second
								// slash follows the player's movement and starts higher, at 1.35
								// blocks.
								Location loc = mEntity.getLocation().add(0,1.35,0);
								World world = loc.getWorld();
								world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
								world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);
								double range = mParameters.getAttackRange();
								Utils.drawHalfArc(mPlugin, loc, range - 1, -80, 15, 150,
										isOffhand(), 4, 0, 30, 0.25, (l, rings) -> {
											ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
													new Particle.DustOptions(Utils.getTransition(color, rings / 3.0), (float) (0.725f + 0.1f * (rings / 3.0))), 0f,0f,0f,1f, 1, l,40);
											if (rings >= 3) {
												ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
											}
										});
								// It reuses strike index 2, so the second slash gets the same 0.75
								// cone and multiplier as the first.
								if (mCastMechanics.get(0).execute(2, finalDamage)) {
									world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
									world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
								}
							}
						}.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 2);
					}
				},
			//fourth strike, curved stab
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.9f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.9f);
						double range = mParameters.getAttackRange();
						// A curved stab replaces the half arc for this strike, reaching range -
						// 0.25, slightly further than the other strikes' arcs.
						Utils.drawCurvedStab(mPlugin, loc, 0.5, range - 0.25, 175, -20, 100,
								isOffhand(), 4, 0, 10, 0.25, (l, ring) -> {
									// This callback divides by 4 instead of 3; ring 4 gives a full
									// colour transition and dust size 1.2.
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 4.0), 1 + 0.05f * ring), 0f,0f,0f,1f, 1, l,40);
									if (ring >= 3) {
										ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
									}
								});

						if (mCastMechanics.get(0).execute(3, damage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
						}
					}
				},
			//final strike
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 1, 15, 60, 165,
								isOffhand(), 4, 0, 0, 0.25, (l, rings) -> {
									// This strike's dust scales over four rings (ring 4 gives size
									// 0.9), and from ring 2 on it adds white ash to the sparks.
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
											new Particle.DustOptions(Utils.getTransition(color, rings / 4.0), (float) (0.8f + 0.1f * (rings / 4.0))), 0f,0f,0f,1f, 1, l,40);
									if (rings >= 2) {
										ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
										ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 2, l, 40);
									}
								});
						// Index 4 uses the wider 0.6 cone and the last combo multiplier.
						if (mCastMechanics.get(0).execute(4, damage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1);
						}
					}
				}));
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				// The damage is cut to about a third because the timer below delivers three
				// slashes.
				damage *= 0.3333;
				Location loc = mEntity.getLocation().add(0,1.1,0);
				World world = loc.getWorld();
				double finalDamage = damage;
				// The timer fires immediately and then every 2 ticks, so the slashes land on ticks
				// 0, 2 and 4.
				new BukkitRunnable() {
					int t = 0;
					final int[] angles = new int[] {220,315,160};
					final double range = mParameters.getAttackRange();

					@Override
					public void run() {
						// t is read before it is incremented, so the three runs take angles[0] to
						// angles[2], while the sound and finisher code below sees t as 1 to 3.
						int angle = angles[t];
						t++;
						world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f,1f);
						// The pitch rises on each slash: this throw sound goes 1.6, 1.8 and then
						// 2.0 for t = 1 to 3.
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f,1.4f + 0.2f * t);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f,1.1f + 0.2f * t);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f,1.75f + 0.1f * t);
						// The finisher effects are tied to the third slash.
						if (t >= 3) {
							world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f,1.65f);
							world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);
							Location l = mEntity.getLocation().add(0,0.1,0);
							// Zeroing pitch and yaw keeps the player's facing from being carried
							// into the circle call.
							l.setPitch(0f);
							l.setYaw(0f);
							Utils.drawParticleCircleExplosion(mEntity, l,0,0.5,0,0,0.1,0,0,70,2f,false,ParticleEffect.CRIT_MAGIC);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 12, mEntity.getLocation(), 40);
							// cancel only stops later runs; the rest of this run still draws the
							// third arc and applies its damage.
							this.cancel();
						}
						// The arc uses the location captured when the attack started, at full
						// attack range, so all three slashes stay where the attack began even if
						// the player moves.
						Utils.drawHalfArc(mPlugin, loc, range, angle, 20, 150,
									isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
										ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
												new Particle.DustOptions(Utils.getTransition(color, rings / 4.0), (float) (0.8f + 0.1f * (rings / 4.0))), 0f,0f,0f,1f, 1, l,40);
										if (rings >= 2) {
											ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
											ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 2, l, 40);
										}
									}

						);
						// Each slash calls the mechanic with index 4, so every slash uses the 0.6
						// cone and the final-strike multiplier on the reduced damage.
						if (mCastMechanics.get(0).execute(4, finalDamage)) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
							// Only the third slash plays the crit sound on a hit; the first two
							// play the strong-attack sound.
							world.playSound(loc, t >= 3 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1);
						}
					}
				}.runTaskTimer(plugin, 0L, 2L);

			}
		};
	}

	@Override
	public AttackString getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);
		// Rangers holding a dagger get the throwing string; any other entity, or a player with
		// another class, falls through to the parent's choice.
		if (data instanceof PlayerData && ((PlayerData) data).getClassType() == ClassType.RANGER) {
			return new DaggerThrow(mPlugin);
		}
		return super.getOverride(entity);
	}
}
