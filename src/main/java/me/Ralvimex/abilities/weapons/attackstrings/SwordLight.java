/*
 * Builds a five-swing light sword combo and an enhanced two-swing attack for one player. The
 * constructor fills mAttacks with five AbilityBasicAttack implementations, and swing i always
 * scales damage by FIVE_HIT_COMBO_MULTIPLIERS[i]. Each swing plays sounds and draws its visual
 * first. It then ray-traces one primary target for the full multiplier and sweeps a forward cone
 * of nearby entities for 20% with reduced knockback. Hit sounds play once if anything was struck.
 * mEnhancedAttack runs the same hit logic twice from a repeating scheduler task that cancels
 * itself on its second run.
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

public class SwordLight extends AutoAttackString {
	
	/**
	 * Passes the "sword_light" id to the superclass, then assigns the inherited mAttacks and
	 * mEnhancedAttack fields that hold the swing implementations.
	 */
	public SwordLight(Core plugin, Player player) {
		super("sword_light", plugin, player);
		// List position matters: the element at index i reads multiplier index i, so reordering
		// the swings also changes their damage. Wrapping Arrays.asList in an ArrayList gives a
		// resizable list.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						// The origin sits 1.1 blocks above the feet and keeps the player's yaw and
						// pitch. Both the ray trace and the cone test measure from this point.
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						// dir is normalized so that its dot product with the normalized vector to
						// a mob equals the cosine of the angle between them.
						Vector dir = loc.getDirection().normalize();
							world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);
							world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
							world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
							double range = weapon.mAttackRange;
							// mirrored is only handed to the drawing call; the hit detection below
							// ignores it, so a mirrored swing strikes exactly the same entities.
							drawSwordArc(plugin, player, loc, range, 230, -15, 120, mirrored);
							boolean hit = false;
								Entity target = null;
								// Casts a ray of length range with a 0.5 hit box size, considering
								// only entities the filter accepts. A null result means nothing
								// was hit, and target stays null.
								RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
								if (result != null) {
									target = result.getHitEntity();
									if (target != null) {
										// The cast requires that every entity passing canBeDamaged
										// is a LivingEntity; any other type would throw
										// ClassCastException here.
										LivingEntity le = (LivingEntity) target;
										// The primary target takes the full combo share: damage *
										// multiplier[0].
										data.abilityDamage(new DamageParameters(le).weapon(weapon)
												.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0])
												.attackType(AttackType.MELEE));
										// Particles are centered at half the target's height
										// rather than at its feet.
										Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
										ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
										hit = true;
									}
								}
							// The search box is centered on the player's feet, not on loc, and
							// extends range blocks horizontally and 5 blocks vertically each way.
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
								// Skips the ray-traced target, compared by UUID, so it is not
								// damaged a second time as splash. Also skips anything
								// canBeDamaged rejects.
								if (!((target != null && target.getUniqueId().equals(e.getUniqueId())) || !Utils.canBeDamaged(player, e))) {
										// The vector points from the raised origin to the entity's
										// feet, so a tall mob standing close in front can give a
										// lower dot product than expected.
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
										// A dot product above 0.66 keeps entities within about
										// 48.7 degrees of the aim direction.
										if (toMobVector.dot(dir) > 0.66) {
											LivingEntity le = (LivingEntity) e;
											// Splash targets take 20% of the primary share with a
											// knockback bonus of -40. For example, damage 10 and
											// multiplier 1.0 give 2.0.
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
													.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
											hit = true;
									}
								}
							}
							// The confirmation sounds play once per swing, however many entities
							// were struck.
							if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
								world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
							}
						}
				},
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon,
							double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
							world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
							world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
							world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1f);
							double range = weapon.mAttackRange;
							// This swing differs from the first in its sound pitches, arc angles
							// and cone width; the hit logic is otherwise the same.
							drawSwordArc(plugin, player, loc, range, -15, 15, 165, mirrored);
							boolean hit = false;
							Entity target = null;
								RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
								if (result != null) {
									target = result.getHitEntity();
									if (target != null) {
										LivingEntity le = (LivingEntity) target;
										data.abilityDamage(new DamageParameters(le).weapon(weapon)
												.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1])
												.attackType(AttackType.MELEE));
										Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
										ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
										hit = true;
									}
								}
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
								if (!((target != null && target.getUniqueId().equals(e.getUniqueId()))
										|| !Utils.canBeDamaged(player, e))) {
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
										// A threshold of 0.5 widens the splash cone to 60 degrees
										// either side of the aim.
										if (toMobVector.dot(dir) > 0.5) {
											LivingEntity le = (LivingEntity) e;
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
													.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
											hit = true;
									}
								}
							}
							if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
								world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
							}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon,
							double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.3f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);
						double range = weapon.mAttackRange;
						// The third swing narrows the splash cone to about 45.6 degrees, from a
						// threshold of 0.7.
						drawSwordArc(plugin, player, loc, range, 120, 15, 165, mirrored);
						boolean hit = false;
							Entity target = null;
							RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
								if (result != null) {
									target = result.getHitEntity();
									if (target != null) {
										LivingEntity le = (LivingEntity) target;
										data.abilityDamage(new DamageParameters(le).weapon(weapon)
												.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2])
												.attackType(AttackType.MELEE));
										Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
										ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
										hit = true;
								}
							}
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
								if (!((target != null && target.getUniqueId().equals(e.getUniqueId()))
										|| !Utils.canBeDamaged(player, e))) {
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
										// Uses cos⁻¹(0.7) ≈ 45.6°.
										if (toMobVector.dot(dir) > 0.7) {
											LivingEntity le = (LivingEntity) e;
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
													.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
											hit = true;
									}
								}
							}
							if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
								world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
						}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon,
							double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.5f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
						// The fourth swing reaches half a block farther. For example, weapon range
						// 3.0 gives 3.5 for the ray, the nearby box and the cone, and the stabs
						// are drawn out to 3.25.
						double range = weapon.mAttackRange + 0.5;
							world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.65f);
							double baseSize = 0.8;
							// Two curved stabs are drawn at 45 and -135, which are 180 apart. They
							// are visual only; damage comes from the ray trace and cone below.
							drawCurvedStab(plugin, player, loc, 0, range - 0.25, 45, -15, 100, mirrored, 3, 0,
									0, 0.9f, false);
							drawCurvedStab(plugin, player, loc, 0, range - 0.25, -135, -15, 100, mirrored, 3, 0,
									0, 0.9f, false);
							boolean hit = false;
								Entity target = null;
								RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
								if (result != null) {
									target = result.getHitEntity();
									if (target != null) {
										LivingEntity le = (LivingEntity) target;
										data.abilityDamage(new DamageParameters(le).weapon(weapon)
												.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3])
												.attackType(AttackType.MELEE));
										Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
										ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
										hit = true;
									}
								}
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
								if (!((target != null && target.getUniqueId().equals(e.getUniqueId()))
										|| !Utils.canBeDamaged(player, e))) {
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
										// A threshold of 0.75 gives the narrowest cone of the
										// combo, about 41.4 degrees.
										if (toMobVector.dot(dir) > 0.75) {
											LivingEntity le = (LivingEntity) e;
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
													.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
											hit = true;
									}
								}
							}
								if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
									world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
								}
						}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon,
							double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.9f);
						// The finisher adds a fourth launch sound on top of the three every swing
						// plays.
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);
						double range = weapon.mAttackRange;
						// Uses the longer drawSwordArc overload with extra shape parameters,
						// unlike the first three swings.
						drawSwordArc(plugin, player, loc, range, 345, -30, 210, mirrored, 1.25, 5, 0, 0, 0.9f, true);
						boolean hit = false;
							Entity target = null;
							RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
								if (result != null) {
								target = result.getHitEntity();
								if (target != null) {
									LivingEntity le = (LivingEntity) target;
									data.abilityDamage(new DamageParameters(le).weapon(weapon)
											.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4])
											.attackType(AttackType.MELEE));
									Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
									// The finisher adds an explosion burst and raises the crit
									// particle count from 30 to 45 on every entity it hits.
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 45, eloc, 40);
									hit = true;
								}
								}
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (!((target != null && target.getUniqueId().equals(e.getUniqueId()))
										|| !Utils.canBeDamaged(player, e))) {
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
									// A threshold of 0.3 gives the widest cone, about 72.5
									// degrees, so the finisher sweeps almost everything in front.
									if (toMobVector.dot(dir) > 0.3) {
											LivingEntity le = (LivingEntity) e;
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
													.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
										ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 45, eloc, 40);
											hit = true;
									}
								}
							}
							if (hit) {
								// Lower pitches than the earlier swings set the finisher's impact
								// sound apart.
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.9f);
								world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
							}
					}
				}
		));

		// The enhanced attack swings twice, and each swing runs the full ray-trace and cone logic
		// again.
		mEnhancedAttack = new AbilityBasicAttack() {	
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon,
					double damage, boolean mirrored) {
				// Damage is halved before either swing. For example, 10 becomes 5, so each swing
				// deals 5 * multiplier[0] to the primary target.
				damage *= 0.5;
				// loc and dir are captured once, before the task starts. The second swing uses the
				// starting position and aim even if the player has moved or turned since.
				Location loc = player.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				// An effectively final copy is needed because damage was reassigned above, and the
				// anonymous runnable can only capture effectively final locals.
				double finalDamage = damage;
				// Scheduled with no delay and a 2-tick period, so the swings land 2 ticks apart
				// (0.1 s at 20 ticks per second).
				new BukkitRunnable() {
					// t counts completed runs, and angles holds the start angle of each swing's
					// arc. Their state persists across runs because it lives in the runnable
					// instance.
					int t = 0;
					int[] angles = new int[] {340, 195};
					double range = weapon.mAttackRange;
						@Override
						public void run() {
							// angles is read before t is incremented: the first run uses 340 and
							// the second uses 195. Cancelling at t == 2 keeps a third run from
							// indexing past the array.
							int angle = angles[t];
							t++;
							world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
							// The pitch rises per run: 1.05 on the first swing and 1.25 on the
							// second.
							world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f + 0.2f * t);
							// On the second run the ground burst plays and the task is cancelled.
							// cancel() only stops future runs, so this run still draws its arc and
							// deals damage below.
							if (t >= 2) {
							world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
								world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);
							// The burst is placed 0.15 blocks above the player's current feet,
							// with pitch and yaw reset to 0 before being passed to the circle
							// drawer.
							Location l = player.getLocation().add(0, 0.15, 0);
							l.setPitch(0f);
							l.setYaw(0f);
							Utils.drawParticleCircleExplosion(player, l, 0.0, 0.5, 0.0, 0, 0, 0, 0, 65,
									1.5f, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(player, l, 0.0, 0.5, 0.0, 0, 0, 0, 0, 50,
									0.4f, false, ParticleEffect.SMOKE_NORMAL);
								ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, player.getLocation(), 40);
							cancel();
							}
							// The arc is drawn from the captured loc, not from the player's
							// current position.
							drawSwordArc(plugin, player, loc, range, angle, 15, 165, mirrored, 1.25, 5, 0, 0, 1f, true);
						boolean hit = false;
							Entity target = null;
							RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
										(entity) -> Utils.canBeDamaged(player, entity));
							if (result != null) {
								target = result.getHitEntity();
							if (target != null) {
									LivingEntity le = (LivingEntity) target;
										data.abilityDamage(new DamageParameters(le).weapon(weapon)
												.damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0])
												.attackType(AttackType.MELEE));
									Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
										ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 45, eloc, 40);
											hit = true;
									}
								}
							for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (!((target != null && target.getUniqueId().equals(e.getUniqueId()))
										|| !Utils.canBeDamaged(player, e))) {
										Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
									// Uses the same 0.3 cone as the combo finisher.
									if (toMobVector.dot(dir) > 0.3) {
											LivingEntity le = (LivingEntity) e;
											data.abilityDamage(new DamageParameters()
													.weapon(weapon)
												.damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2)
													.target(le).attackType(AttackType.MELEE)
													.knockbackBonus(-40.0));
											Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
										ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
											ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 45, eloc, 40);
											hit = true;
									}
								}
							}
							if (hit) {
								world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1f);
								// The crit sound replaces the strong-attack sound only on the
								// second swing, when t is 2.
								world.playSound(loc, t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
							}
					}
				}.runTaskTimer(plugin, 0, 2);
			}
		};
	}

}
