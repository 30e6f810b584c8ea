/*
 * Builds a five-step spear combo by filling the inherited mAttacks list with five
 * AbilityBasicAttack instances and then setting mEnhancedAttack. Each attack follows the same
 * pattern. It plays launch sounds, draws its visual, and ray traces from about chest height along
 * the look direction to find one primary target at full multiplier. It then scans a box of nearby
 * entities and hits any others inside a forward cone at one fifth of that multiplier, with a
 * knockback bonus of -40. Each attack reads FIVE_HIT_COMBO_MULTIPLIERS at the index equal to its
 * own position in the list, so reordering entries changes which multiplier each motion uses. A
 * local hit flag, set by either stage, gates the impact sounds.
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Adds no behaviour of its own beyond the constructor; the attack list and enhanced attack it
 * builds are handed to AutoAttackString.
 */
public class SpearNormal extends AutoAttackString {

	public SpearNormal(Core plugin, Player player) {
		// The "spear_normal" key is passed to the superclass unchanged.
		super("spear_normal", plugin, player);
		
		// Arrays.asList returns a fixed-size list, so copying it into an ArrayList keeps mAttacks
		// resizable.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						// The origin is 1.1 above the feet. Both the ray trace and the cone test
						// measure from here, while the box scan below is centred on the feet.
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						// Taking the direction from loc keeps the player's yaw and pitch, so the
						// ray and cone follow where the player looks, including up or down.
						Vector dir = loc.getDirection().normalize();
						
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
						world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);
						// Sets the reach of both the ray and the horizontal half-size of the box
						// scan.
						double range = weapon.mAttackRange;
						
						// Visual only. Hits are decided separately below, so changing these
						// arguments does not change what gets damaged.
						drawCurvedStab(plugin, player, loc, 0.25, range - 0.25, 175, -20, 100, mirrored, 5, 0, 0, 1.3f, true);
						
						boolean hit = false;
						Entity target = null;
						// The 0.5 ray size expands each candidate's bounding box, so the stab
						// forgives slightly off-centre aim. Bukkit returns the closest entity that
						// passes the canBeDamaged filter, or null.
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (entity) -> Utils.canBeDamaged(player, entity));
						if (result != null) {
							 target = result.getHitEntity();
							if (target != null) {
								// The cast depends on Utils.canBeDamaged passing only LivingEntity
								// instances; any other entity type would throw here.
								LivingEntity le = (LivingEntity) target;
								// The primary target gets the full step multiplier, damage times
								// FIVE_HIT_COMBO_MULTIPLIERS[0].
								data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0]).attackType(AttackType.MELEE));
								
								// Entity locations are at the feet, so adding half the height
								// centres the particles on the body.
								Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
								ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
								hit = true;
							}
						}
						
						// The box has half-extents of range horizontally and 5 vertically around
						// the feet. Its corners reach about 1.41 times range, so the cone test
						// below does most of the filtering.
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							// The primary target is excluded by UUID so it is not damaged a second
							// time at the reduced rate.
							if (((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))) {
								// The vector runs from the raised origin to the entity's feet.
								// With a level look and an entity on flat ground 2 blocks ahead,
								// it is (2,-1.1,0) with length 2.28, which gives a cosine of about
								// 0.876. That fails this 0.9 cone, while the same entity 3 blocks
								// ahead gives 0.939 and passes. An entity exactly at loc
								// normalizes to NaN and fails every comparison.
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// Both vectors are unit length, so the dot product is the cosine
								// of the angle between them; 0.9 allows roughly 25.8 degrees off
								// the look direction.
								if (toMobVector.dot(dir) > .9) {
									LivingEntity le = (LivingEntity) e;
									// Secondary targets take one fifth of the step multiplier, so
									// with FIVE_HIT_COMBO_MULTIPLIERS[0] at 1.0 and damage 10 each
									// takes a multiplier of 2.0.
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * .2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
									
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 50, eloc, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
									hit = true;
								}
							}
						}
						
						// Set by either the ray hit or any cone hit, so the impact sound plays at
						// most once per swing however many entities were struck.
						if (hit) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, .75f);
						}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						// This step raises the origin by 1 rather than 1.1, so its ray and cone
						// start slightly lower than the other four.
						Location loc = player.getLocation().add(0, 1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
						world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);
						double range = weapon.mAttackRange;
						
						// This call differs from the first step's only in two numeric arguments,
						// 35 instead of 175 and 4 instead of 0; the hit logic that follows is
						// identical apart from the multiplier index.
						drawCurvedStab(plugin, player, loc, 0.25, range - 0.25, 35, -20, 100, mirrored, 5, 0, 4, 1.3f, true);
						
						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (entity) -> Utils.canBeDamaged(player, entity));
						if (result != null) {
							 target = result.getHitEntity();
							if (target != null) {
								LivingEntity le = (LivingEntity) target;
								// Index 1 ties this entry to the second combo multiplier.
								data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1]).attackType(AttackType.MELEE));
								
								Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
								ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
								hit = true;
							}
						}
						
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								if (toMobVector.dot(dir) > .9) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1] * .2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
									
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 50, eloc, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
									hit = true;
								}
							}
						}
						
						if (hit) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, .75f);
						}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, .85f);
						world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, .9f);
						// Steps three and four add an arrow-shoot sound to the launch mix.
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, .85f);
						double range = weapon.mAttackRange;
						
						// Uses drawSpearArc instead of drawCurvedStab for the visual; as with the
						// stabs, it does not affect hit detection.
						drawSpearArc(plugin, player, loc, range, 120, 0, 180, mirrored, 2, 8, 0, -10, 1.2f, true);
						
						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (entity) -> Utils.canBeDamaged(player, entity));
						if (result != null) {
							 target = result.getHitEntity();
							if (target != null) {
								LivingEntity le = (LivingEntity) target;
								// Index 2 ties this entry to the third combo multiplier.
								data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2]).attackType(AttackType.MELEE).attackType(AttackType.MELEE));
								
								Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
								ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
								hit = true;
							}
						}
						
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// Widens the cone to a cosine of 0.66, about 48.7 degrees either
								// side of the look direction, so side targets are caught more
								// easily than by the first two steps.
								if (toMobVector.dot(dir) > .66) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * .2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
									
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 50, eloc, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
									hit = true;
								}
							}
						}
						
						// A heavier impact sound is layered on for the third and fourth steps.
						if (hit) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, .65f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, .75f);
						}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, .7f);
						world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.2f);
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, .8f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, .7f);
						double range = weapon.mAttackRange;
						
						// The arc is drawn with different angle arguments than step three; its
						// particles do not affect hits.
						drawSpearArc(plugin, player, loc, range, -14, 0, 180, mirrored, 2, 8, 0, 0, 1.3f, true);
						
						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (entity) -> Utils.canBeDamaged(player, entity));
						if (result != null) {
							 target = result.getHitEntity();
							if (target != null) {
								LivingEntity le = (LivingEntity) target;
								// Index 3 ties this entry to the fourth combo multiplier.
								data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3]).attackType(AttackType.MELEE));
								
								Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
								ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
								hit = true;
							}
						}
						
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// A cosine of 0.45 is the widest cone in the combo, about 63.3
								// degrees either side.
								if (toMobVector.dot(dir) > .45) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3] * .2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
									
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 50, eloc, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
									hit = true;
								}
							}
						}
						
						if (hit) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, .65f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, .75f);
						}
					}
				},
				
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						Location loc = player.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();
						
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
						world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
						world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.2f);
						world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);
						// The finisher reaches half a block further than the weapon's base range.
						// With mAttackRange 3, the ray and box use 3.5.
						double range = weapon.mAttackRange + .5;
						
						// Passing range - .5 draws both stabs out to the base weapon range, 3.0 in
						// the example above, rather than to the extended hit reach. The two calls
						// use angles 180 degrees apart, 45 and -135, and take an extra boolean
						// argument.
						drawCurvedStab(plugin, player, loc, 0, range - .5, 45, -15, 100, mirrored, 3, 0, 0, 1.3f, true, true);
						drawCurvedStab(plugin, player, loc, 0, range - .5, -135, -15, 100, mirrored, 3, 0, 0, 1.3f, true, true);
						
						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (entity) -> Utils.canBeDamaged(player, entity));
						if (result != null) {
							 target = result.getHitEntity();
							if (target != null) {
								LivingEntity le = (LivingEntity) target;
								// Index 4 ties the finisher to the fifth and last combo
								// multiplier.
								data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4]).attackType(AttackType.MELEE));
								
								Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
								ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
								ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 15, eloc, 40);
								// Only the finisher adds smoke and extra explosion particles to
								// its hit effect.
								ParticleEffect.SMOKE_NORMAL.display(le, 0, 0, 0, .2f, 20, eloc, 40);
								hit = true;
							}
						}
						
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
							if (((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// A cosine of 0.8 sets a cone of about 36.9 degrees, narrower than
								// steps three and four but wider than the first two.
								if (toMobVector.dot(dir) > .8) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * .2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
									
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 65, eloc, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 15, eloc, 40);
									ParticleEffect.SMOKE_NORMAL.display(le, 0, 0, 0, .2f, 20, eloc, 40);
									hit = true;
								}
							}
						}
						
						if (hit) {
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, .65f);
							// The finisher layers knockback and crit sounds on top of the trident
							// hit.
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, .75f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, .75f);
						}
					}
				}
		));
		
		// Assigned after mAttacks is built; the enhanced attack receives this instance rather than
		// copies of its fields.
		mEnhancedAttack = new SpearNormalEnhancedAttack(this);
	}
	
}
