/*
 * Builds a four-step heavy axe combo as a list of basic attacks and hands it to the parent
 * AutoAttackString through mAttacks. Each step plays its swing sounds and draws an arc with
 * drawAxeArc. It then ray-traces one main target along the look direction and damages it at the
 * step's full combo multiplier. Other damageable entities inside a frontal cone take 20% of that
 * damage with reduced knockback. Impact sounds play only when at least one entity was hit.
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
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Keeps no fields of its own; all behaviour is fixed when the constructor fills mAttacks.
 */
public class AxeHeavy extends AutoAttackString {

	public AxeHeavy(Core plugin, Player player) {
		super("axe_heavy", plugin, player);
		// List order is combo order: entry 0 reads FOUR_HIT_COMBO_MULTIPLIERS[0], and so on up to
		// entry 3. Reordering or inserting steps shifts which multiplier each swing uses unless
		// the indices are changed to match.
		mAttacks = new ArrayList<>(Arrays.asList(new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				// The origin sits 1.1 above the feet. The arc, the ray trace and the cone test all
				// measure from this point, while the sounds and the nearby-entity box use the feet
				// position.
				Location loc = player.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				// Normalizing makes each later dot product equal the cosine of the angle to the
				// look direction, so thresholds such as 0.5 act as angle limits.
				Vector dir = loc.getDirection().normalize();
				world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.40f);
				world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);

				double range = weapon.mAttackRange;
				drawAxeArc(plugin, player, loc, range, 230, -60, 115, mirrored, 1.75, 7, 0, 0, 1.25f, true);

				// Effect of axe strike
				boolean hit = false;
				{
					Entity target = null;
					// Only entities are traced, using a 0.5-wide ray of length range. The filter
					// makes the trace skip anything canBeDamaged rejects, and result is null when
					// nothing qualifies.
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.50d, entity -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							// The cast relies on canBeDamaged passing only LivingEntity instances.
							LivingEntity le = (LivingEntity) target;
							// The main target takes the full step multiplier with default
							// knockback.
							data.abilityDamage(new DamageParameters(le)
									.weapon(weapon)
									.attackType(AttackType.MELEE)
									.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0]));
							// Particles are centred at half the target's height, not at its feet.
							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
							hit = true;
						}
					}

					// The search box spans range horizontally and 5 vertically around the player's
					// feet, so it can include entities behind the player; the cone test below
					// removes them.
					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
						// The ray-traced target is skipped by UUID so it is not damaged a second
						// time at the reduced rate. When target is null, every entity in the box
						// is considered.
						if (target == null || !target.getUniqueId().equals(e.getUniqueId())) {
							if (Utils.canBeDamaged(player, e)) {
								// The vector runs from the raised origin to the entity's feet.
								// Example: the player looks level and an entity stands 3 blocks
								// ahead on the same ground. The vector is (0, -1.1, 3), which
								// normalizes to a dot of about 0.94, so the entity passes. An
								// entity directly to the side gives 0 and fails.
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// A dot above 0.5 keeps entities within about 60 degrees of the
								// look direction.
								if (toMobVector.dot(dir) > 0.5) {
									LivingEntity le = (LivingEntity) e;
									// Splash hits deal 20% of the main hit, so with a combo
									// multiplier of 1.0 a splash uses damage times 0.2.
									// knockbackBonus of -40 reduces the push they receive.
									data.abilityDamage(new DamageParameters()
											.weapon(weapon)
											.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * 0.20)
											.target(le)
											.attackType(AttackType.MELEE)
											.knockbackBonus(-40.0));
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
									hit = true;
								}
							}
						}
					}
				}

				// Both impact sounds play once per swing, however many entities were struck.
				if (hit) {
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.80f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		},
		new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				// This step starts lower at 0.85, so its ray and cone are measured from a lower
				// point than the other steps.
				Location loc = player.getLocation().add(0, 0.85, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.20f);
				world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.50f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.60f);

				double range = weapon.mAttackRange;
				// The arc arguments differ from the first step, giving this swing its own arc
				// shape.
				drawAxeArc(plugin, player, loc, range, -10, -60, 160, mirrored, 1.75, 7, 0, 12, 1.25f, true);

				// Effect of axe strike
				boolean hit = false;
				{
					Entity target = null;
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.50d, entity -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							// Uses multiplier index 1 for the second hit of the combo.
							data.abilityDamage(new DamageParameters(le)
									.weapon(weapon)
									.attackType(AttackType.MELEE)
									.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1]));
							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
							hit = true;
						}
					}

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
						if (target == null || !target.getUniqueId().equals(e.getUniqueId())) {
							if (Utils.canBeDamaged(player, e)) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// A threshold of 0.3 widens the cone to about 72 degrees, the
								// widest of the four steps.
								if (toMobVector.dot(dir) > 0.3) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters()
											.weapon(weapon)
											.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * 0.20)
											.target(le)
											.attackType(AttackType.MELEE)
											.knockbackBonus(-40.0));
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
									hit = true;
								}
							}
						}
					}
				}

				if (hit) {
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.80f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		},
		new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				Location loc = player.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.60f);
				world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.75f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.80f);

				double range = weapon.mAttackRange;
				// The arguments differ from the first step only in the 220 value.
				drawAxeArc(plugin, player, loc, range, 220, -60, 115, mirrored, 1.75, 7, 0, 0, 1.25f, true);

				// Effect of axe strike
				boolean hit = false;
				{
					Entity target = null;
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.50d, entity -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							// Uses multiplier index 2; apart from the sound pitches and that arc
							// value, this step repeats the first.
							data.abilityDamage(new DamageParameters(le)
									.weapon(weapon)
									.attackType(AttackType.MELEE)
									.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2]));
							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
							hit = true;
						}
					}

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (target == null || !target.getUniqueId().equals(e.getUniqueId())) {
							if (Utils.canBeDamaged(player, e)) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								if (toMobVector.dot(dir) > 0.5) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters()
											.weapon(weapon)
											.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * 0.20)
											.target(le)
											.attackType(AttackType.MELEE)
											.knockbackBonus(-40.0));
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
									hit = true;
								}
							}
						}
					}
				}

				if (hit) {
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.80f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		},
		new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				Location loc = player.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.00f);
				world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.50f);
				world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.50f);
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.50f);
				// The finisher adds two fall sounds to the usual four swing sounds.
				world.playSound(player.getLocation(), Sound.ENTITY_GENERIC_SMALL_FALL, 1.25f, 0.60f);
				world.playSound(player.getLocation(), Sound.ENTITY_GENERIC_BIG_FALL, 1.25f, 0.50f);

				double range = weapon.mAttackRange;

				// The slam point follows the look direction flattened to the horizontal, scaled to
				// 0.75 of the range, measured from the feet, and raised 0.15. Example: with range
				// 4, it lands 3 blocks ahead of the feet at any pitch.
				Location slamLoc = player.getLocation().add(dir.clone().setY(0).normalize().multiply(range * 0.75)).add(0, 0.15, 0);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, slamLoc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.20f, 25, slamLoc, 40);
				// Subtracting -0.50 raises the point, so the sampled block lies 0.65 above foot
				// height at the slam point. When that block is air, the debris particles fall back
				// to dirt.
				Block block = slamLoc.clone().subtract(0, -0.50, 0).getBlock();
				Material mat = block.getType().isAir() ? Material.DIRT : block.getType();
				// Debris particles take the sampled block's material so the slam looks like it
				// breaks up that surface.
				ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(mat, (byte)0), 0, 0, 0, 0.2f, 50, slamLoc, 40);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.65f);

				// The slam's arc is drawn after the ground effects.
				drawAxeArc(plugin, player, loc, range, 300, -90, 90, mirrored, 1.75, 7, 0, -20, 1.25f, true);

				// Effect of axe strike
				boolean hit = false;
				{
					Entity target = null;
					RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.50d, entity -> Utils.canBeDamaged(player, entity));
					if (result != null) {
						target = result.getHitEntity();
						if (target != null) {
							LivingEntity le = (LivingEntity) target;
							// Uses multiplier index 3, the last entry the combo reads.
							data.abilityDamage(new DamageParameters(le)
									.weapon(weapon)
									.attackType(AttackType.MELEE)
									.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]));
							Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
							ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
							hit = true;
						}
					}

					for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
						if (target == null || !target.getUniqueId().equals(e.getUniqueId())) {
							if (Utils.canBeDamaged(player, e)) {
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
								// A threshold of 0.7 narrows the splash cone to about 46 degrees,
								// the tightest of the four steps.
								if (toMobVector.dot(dir) > 0.7) {
									LivingEntity le = (LivingEntity) e;
									data.abilityDamage(new DamageParameters()
											.weapon(weapon)
											.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] * 0.20)
											.target(le)
											.attackType(AttackType.MELEE)
											.knockbackBonus(-40.0));
									Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
									ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.20f, 15, eloc, 40);
									hit = true;
								}
							}
						}
					}
				}

				if (hit) {
					// The finisher's impact sounds use lower pitches than the other steps.
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.65f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.65f);
				}
			}
		}
		));
	}
}
