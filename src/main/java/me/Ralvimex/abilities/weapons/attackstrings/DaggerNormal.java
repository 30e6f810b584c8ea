/*
 * Defines the five-step basic attack string for a normal dagger. Each step is an
 * AbilityBasicAttack that plays swing sounds, draws a slash with the inherited drawing helpers,
 * and deals full damage to the first damageable entity on a ray along the player's view. It also
 * deals 20% splash damage to other damageable entities inside a forward cone. The steps read
 * FIVE_HIT_COMBO_MULTIPLIERS at indices 0 to 4 in list order, and the third step splits its damage
 * into two half-strength swings, the second scheduled later on the server scheduler. A hit flag
 * gathered during each swing decides whether the impact sounds play.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Holds no state of its own; the constructor fills the inherited fields mAttacks and
 * mEnhancedAttack.
 */
public class DaggerNormal extends AutoAttackString {

	/**
	 * Each instance is built for one player. The anonymous attacks receive player, data and weapon
	 * as arguments when called, so only the delayed swing in the third step keeps values captured
	 * from an earlier call.
	 */
	public DaggerNormal(Core plugin, Player player) {
		super("dagger_normal", plugin, player);
		// Wrapping in a new ArrayList gives a resizable list, unlike the fixed-size view
		// Arrays.asList returns; position i in this list reads FIVE_HIT_COMBO_MULTIPLIERS[i].
		mAttacks = new ArrayList<>(Arrays.asList(
			// 1st
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					// The origin is raised 1.1 blocks above the feet and keeps the player's yaw
					// and pitch, so getDirection below is the look direction; the ray, the cone
					// test and the impact sounds all start here.
					Location loc = player.getLocation().add(0, 1.1, 0); 
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					// Swing sounds play at the player's feet before any hit test, so they are
					// heard on misses too.
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
					
					// The weapon's range bounds the ray, the horizontal half-size of the nearby
					// search box and the drawn arc.
					double range = weapon.mAttackRange;
					drawDaggerArc(plugin, player, loc, range, 220, 0, 135, mirrored);
					
					boolean hit = false;

					// Declared outside the ray block so the splash loop can skip the entity
					// already struck at full damage.
					Entity target = null;

					// Ray trace to find the target
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));

					// Damage the target if it is not null
					if (result != null) {
						// rayTraceEntities returns null when no entity passing the filter lies
						// within range; the 0.5 ray size widens each entity's box, so a near miss
						// still counts.
						target = result.getHitEntity();
						if (target != null) {
							// Requires that every entity accepted by Utils.canBeDamaged is a
							// LivingEntity, because this cast is unchecked.
							LivingEntity le = (LivingEntity) target;
							
							// Primary hit: multiplier is damage times the first combo factor, with
							// no splash reduction and no knockback change; damage 10 and a factor
							// of 1.0 give 10.
							data.abilityDamage(new DamageParameters(le)
								.weapon(weapon)
								.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0])
								.attackType(AttackType.MELEE));

							// Particles are centred at half the entity's height rather than at its
							// feet.
							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
							
							hit = true;
						}
					}

					// Splash damage multiplier, in this case 20%
					double splash = 0.2;

					// The box reaches range blocks horizontally and 5 blocks up and down from the
					// player's feet, not from the raised origin; entities are then narrowed by
					// identity, the damage filter and the cone test.
					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						// Compares UUIDs so splash does not hit the ray target a second time; when
						// the ray hit nothing, every entity in the box is eligible.
						if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							// Check if the mob is in front of the player
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
							// The dot of two unit vectors is the cosine of their angle, so 0.6
							// admits entities within about 53 degrees of the view. The vector aims
							// at the entity's feet from 1.1 blocks up, so a mob 2 blocks ahead on
							// level ground gives (2, -1.1, 0) normalized and a dot of about 0.88
							// when looking straight ahead.
							if (toMobVector.dot(dir) > 0.6) {
								LivingEntity le = (LivingEntity) e;

								// Splash hit: the same combo factor times 0.2, with knockback
								// reduced by 40; damage 10 and a factor of 1.0 give 2.
								data.abilityDamage(new DamageParameters()
									.weapon(weapon)
									.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * splash)
									.target(le)
									.attackType(AttackType.MELEE)
									.knockbackBonus(-40));

								Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
								
								hit = true;
							}
						}
					}
					
					// Impact sounds play once per swing however many entities were hit, and not at
					// all on a miss.
					if (hit) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2f);
					}
				}
			},
			// 2nd
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0); 
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.4f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
					
					double range = weapon.mAttackRange;
					// Same flow as the first step with a different arc and the combo factor at
					// index 1.
					drawDaggerArc(plugin, player, loc, range, 70, 0, 135, mirrored);
					
					boolean hit = false;

					Entity target = null;

					// Ray trace to find the target
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));

					// Damage the target if it is not null
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							
							data.abilityDamage(new DamageParameters(le)
								.weapon(weapon)
								.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1])
								.attackType(AttackType.MELEE));

							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
							
							hit = true;
						}
					}

					// Splash damage multiplier, in this case 20%
					double splash = 0.2;

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							// Check if the mob is in front of the player
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
							// A narrower cone than the first step: 0.75 admits only entities
							// within about 41 degrees of the view.
							if (toMobVector.dot(dir) > 0.75) {
								LivingEntity le = (LivingEntity) e;

								data.abilityDamage(new DamageParameters()
									.weapon(weapon)
									.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1] * splash)
									.target(le)
									.attackType(AttackType.MELEE)
									.knockbackBonus(-40));

								Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
								
								hit = true;
							}
						}
					}
					
					if (hit) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2f);
					}
				}
			},
			// 3rd
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0); 
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);
					
					double range = weapon.mAttackRange;
					// The third step is split into two swings; this one deals half damage now and
					// the BukkitRunnable below deals the other half later.
					drawDaggerArc(plugin, player, loc, range, -210, 15, 150, mirrored, 1.25, 4, 0, 0, 0.65f, false);

					boolean hit = false;
					Entity target = null;
					double splash = 0.2;

					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							
							// Halved so that both swings together equal one full hit at factor
							// index 2; damage 10 and a factor of 1.0 give 5 per swing on the
							// primary target and 1 per swing on each splash target.
							data.abilityDamage(new DamageParameters(le)
								.weapon(weapon)
								.damageMultiplier((damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2]) / 2.0)
								.attackType(AttackType.MELEE));

							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
							
							hit = true;
						}
					}

					// The first half uses the wider 0.6 cone, while the delayed half uses 0.75.
					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
							if (toMobVector.dot(dir) > 0.6) {
								LivingEntity le = (LivingEntity) e;

								data.abilityDamage(new DamageParameters()
									.weapon(weapon)
									.damageMultiplier((damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * splash) / 2.0)
									.target(le)
									.attackType(AttackType.MELEE)
									.knockbackBonus(-40));

								Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
								
								hit = true;
							}
						}
					}
					
					if (hit) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2f);
					}

					// Swing the dagger back
					// Delayed by half of attack speed
					new BukkitRunnable() {
						@Override
						public void run() {
							// Same as the previous swing
							// But with different angles
							// Place the dagger a bit higher
							Location loc = player.getLocation().add(0, 1.35, 0); 
							World world = loc.getWorld();
							Vector dir = loc.getDirection().normalize();
							world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
							world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);

							double range = weapon.mAttackRange;
							drawDaggerArc(plugin, player, loc, range, -80, 15, 150, mirrored, 1.25, 4, 0, 30, 0.65f, false);

							boolean hit = false;
							Entity target = null;
							double splash = 0.2;

							RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));
							if (result != null) {
								target = result.getHitEntity();
								if (target != null) {
									LivingEntity le = (LivingEntity) target;
									
									// Shares factor index 2 with the first half and is also
									// halved, keeping the two swings equal.
									data.abilityDamage(new DamageParameters(le)
										.weapon(weapon)
										.damageMultiplier((damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2]) / 2.0)
										.attackType(AttackType.MELEE));

									Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
									
									hit = true;
								}
							}

							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
								if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
									Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
									if (toMobVector.dot(dir) > 0.75) {
										LivingEntity le = (LivingEntity) e;

										data.abilityDamage(new DamageParameters()
											.weapon(weapon)
											.damageMultiplier((damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * splash) / 2.0)
											.target(le)
											.attackType(AttackType.MELEE)
											.knockbackBonus(-40));

										Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
										ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
										
										hit = true;
									}
								}
							}
							
							if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
								world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2f);
							}
						}

					}.runTaskLater(plugin, weapon.getAttackSpeedTime() / 2);
				}
			},
			// 4th
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0); 
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.9f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.9f);
					
					double range = weapon.mAttackRange;
					// A curved stab instead of an arc; range - 0.25 is passed only to the drawing,
					// and hit detection below still uses the full range.
					drawCurvedStab(plugin, player, loc, 0.5, range - 0.25, 175, -20, 100, mirrored, 4, 0, 10, 1f, false);

					boolean hit = false;
					Entity target = null;
					double splash = 0.2;

					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							
							// The fourth step reads factor index 3 and uses the narrower 0.75
							// splash cone.
							data.abilityDamage(new DamageParameters(le)
								.weapon(weapon)
								.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3])
								.attackType(AttackType.MELEE));

							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
							
							hit = true;
						}
					}

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
							if (toMobVector.dot(dir) > 0.75) {
								LivingEntity le = (LivingEntity) e;

								data.abilityDamage(new DamageParameters()
									.weapon(weapon)
									.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3] * splash)
									.target(le)
									.attackType(AttackType.MELEE)
									.knockbackBonus(-40));

								Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
								
								hit = true;
							}
						}
					}
					
					if (hit) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2f);
					}
				}
			},
			// 5th
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0); 
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);
					// The final step adds a third swing sound, and on a hit a third impact sound,
					// with lower pitches than the earlier steps.
					world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);
					
					double range = weapon.mAttackRange;
					drawDaggerArc(plugin, player, loc, range, 15, 40, 180, mirrored, 1.25, 4, 0, 0, 0.8f, true);

					boolean hit = false;
					Entity target = null;
					// Another 20% splash
					double splash = 0.2;

					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							
							// Factor index 4 is the last entry this class reads; this step
							// splashes with the wider 0.6 cone.
							data.abilityDamage(new DamageParameters(le)
								.weapon(weapon)
								.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4])
								.attackType(AttackType.MELEE));

							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
							
							hit = true;
						}
					}

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (!(target != null && target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e)) {
							Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
							if (toMobVector.dot(dir) > 0.6) {
								LivingEntity le = (LivingEntity) e;

								data.abilityDamage(new DamageParameters()
									.weapon(weapon)
									.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * splash)
									.target(le)
									.attackType(AttackType.MELEE)
									.knockbackBonus(-40));

								Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0.f, 0.f, 0.f, 0.8f, 30, eloc, 40);
								
								hit = true;
							}
						}
					}
					
					if (hit) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1);
						

					}
				}
			}));

		// Assigned after mAttacks is built, and receives this attack string itself; its behaviour
		// lives in DaggerNormalEnhancedAttack.
		mEnhancedAttack = new DaggerNormalEnhancedAttack(this);
	}
}
