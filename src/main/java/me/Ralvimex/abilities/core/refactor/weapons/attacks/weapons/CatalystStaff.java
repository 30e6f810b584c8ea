/*
 * Builds a catalyst staff's combo: four basic attacks plus an enhanced attack, plus two cast
 * mechanics that apply magical melee damage. Each attack plays layered sounds at the caster, draws
 * a colour-blended particle arc or stab, then fires a bolt, or a beam for the enhanced attack. The
 * mechanics damage whatever getMechanicTarget returns, one at the given multiplier and one at a
 * fifth. Everything works on inherited state: mEntity as the caster, mParameters and mData for
 * damage, and the lists filled in the constructor.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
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
import org.bukkit.util.Vector;

/**
 * All fields set in the constructor (mId, mWeaponType, mCastMechanics, mAttacks, mEnhancedAttack)
 * are inherited from AttackString.
 */
public class CatalystStaff extends AttackString {
	//Size of the staff's attack, for the drawHalfArc and drawCurvedStab calculations
	private static final float STAFF_BASE_SIZE = 1f;
	
	public CatalystStaff(Core plugin) {
		// super(plugin) has to come first in Java, so these assignments replace whatever values
		// the base constructor set.
		super(plugin);
		mId = "catalyst_staff";
		mWeaponType = WeaponType.CATALYST;
		
		//First mechanic is for dealing the damage
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			// The target comes from getMechanicTarget, not from the lambda arguments, and
			// attackIndex is not used here.
			Entity e = getMechanicTarget();
			// Targets that are not living, or that Utils.canBeDamaged rejects, get no damage and
			// the mechanic returns false; true means damage was applied.
			if (e instanceof LivingEntity && Utils.canBeDamaged(mEntity, e)) {
				DamageParameters info = new DamageParameters((LivingEntity) e)
					.attackParameters(mParameters)
					.damageType(DamageType.MAGICAL)
					.attackType(AttackType.MELEE)
					.damageMultiplier(damage);
				
				// The damage value becomes the damage multiplier unchanged, so a damage of 1.5
				// gives a multiplier of 1.5.
				mData.skillDamage(info);
				return true;
			}
			return false;
		});
		//The second mechanic deals a fifth of the damage
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity e = getMechanicTarget();
			if (e instanceof LivingEntity && Utils.canBeDamaged(mEntity, e)) {
				// Same as the first mechanic except for the multiplier: damage 1.5 gives 1.5 × 0.2
				// = 0.3.
				DamageParameters info = new DamageParameters((LivingEntity) e)
					.attackParameters(mParameters)
					.damageType(DamageType.MAGICAL)
					.attackType(AttackType.MELEE)
					.damageMultiplier(damage * 0.2);
				
				mData.skillDamage(info);
				return true;
			}
			return false;
		});
		
		// List position matches the hard-coded combo index: entry i uses
		// FOUR_HIT_COMBO_MULTIPLIERS[i] for i from 0 to 3. Reordering entries or adding new ones
		// needs matching indices.
		mAttacks = new ArrayList<>(Arrays.asList(
			//First hit, arc
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity target, double damage, Color color) {
					//Define a bunch of variables
					Location loc = mEntity.getLocation().add(0, 1.1, 0); //Height: 1.1
					// add() changes only the coordinates, so loc keeps the caster's yaw and pitch,
					// and dir follows where the caster is looking.
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					//Play the attack sounds
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1);
					// Sounds play at the caster's feet location, not at the raised loc. Only the
					// pitches change between hits.
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.9f);
					
					// Radius 2.5 × STAFF_BASE_SIZE = 2.5; the first three hits differ only in the
					// 230 here versus -20 and 130. The callback gets each point l and its ring
					// index. ring / 4d blends light blue into white: ring 0 is fully light blue,
					// ring 2 is halfway. Dust size grows 0.1 per ring, so ring 3 gives 1.3.
					Utils.drawHalfArc(plugin, loc, 2.5f * STAFF_BASE_SIZE, 230, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) -> {
						//Colour-shifting dust, with sparks on the outer rings
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, 
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + 0.1f * ring),
							0, 0, 0, 1, 1, l, 40);
						// Sparks are added only from ring 3 outward.
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					
					// The bolt starts 0.15 higher than the arc origin and deals this hit's combo
					// multiplier times damage. If the combo multiplier were 0.8 and damage were
					// 10, the bolt would deal 8.
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * damage, 0.75, 3, 1.75f);
				}
			},
			//Second hit, arc
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity target, double damage, Color color) {
					//Define a bunch of variables
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					//Play the attack sounds
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.1f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.75f);
					
					// Same arc as the first hit with 230 changed to -20, and lower sound pitches.
					Utils.drawHalfArc(plugin, loc, 2.5f * STAFF_BASE_SIZE, -20, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) -> {
						//Colour-shifting dust, with sparks on the outer rings
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + 0.1f * ring),
							0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage, 0.75, 3, 1.75f);
				}
			},
			//Third hit, arc
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity target, double damage, Color color) {
					//Define a bunch of variables
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					//Play the attack sounds
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 1f);
					
					// Same arc again with 230 changed to 130, and higher sound pitches.
					Utils.drawHalfArc(plugin, loc, 2.5f * STAFF_BASE_SIZE, 130, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) -> {
						//Colour-shifting dust, with sparks on the outer rings
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + 0.1f * ring),
							0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage, 0.75, 3, 1.75f);
				}
			},
			//Fourth hit, stab
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity target, double damage, Color color) {
					//Define a bunch of variables
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					//Play the attack sounds
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.85f);
					
					// The finisher swaps the arc for drawCurvedStab, passing 0.3 and 3 (each
					// scaled by STAFF_BASE_SIZE), angles -170 to -30, and 50. The colour and spark
					// rules are unchanged.
					Utils.drawCurvedStab(plugin, loc, 0.3 * STAFF_BASE_SIZE, 3f * STAFF_BASE_SIZE, -170, -30, 50, isOffhand(), 4, 0, 0, 0.25, (l, ring) -> {
						//Colour-shifting dust, with sparks on the outer rings
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + 0.1f * ring),
							0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					
					// Uses the last combo multiplier and passes 6 where the three arc hits pass 3.
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] * damage, 0.75, 6, 1.75f);
				}
			}
		));
		
		//Enhanced attack
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity target, double damage, Color color) {
				//Define a bunch of variables
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				
				//Play the attack sounds
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.5f);
				world.playSound(mEntity.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.75f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.7f);
				
				// The enhanced attack reuses the fourth hit's stab shape exactly, but with a
				// different set of sounds.
				Utils.drawCurvedStab(plugin, loc, 0.3 * STAFF_BASE_SIZE, 3f * STAFF_BASE_SIZE, -170, -30, 50, isOffhand(), 4, 0, 0, 0.25, (l, ring) -> {
					//Colour-shifting dust, with sparks on the outer rings
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
						new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + 0.1f * ring),
						0, 0, 0, 1, 1, l, 40);
					if (ring >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
					}
				});
				
				// A fresh location 0.1 above the feet is used. Yaw and pitch are zeroed so any
				// orientation the circle drawing reads from l stays fixed instead of following the
				// caster's look.
				Location l = mEntity.getLocation().add(0, 0.1, 0);
				l.setYaw(0);
				l.setPitch(0);
				
				//Particle bursts around the caster's feet
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
				// The three bursts share a centre and differ only in particle type and the two
				// values 70/2f, 50/0.3f and 40/0.25f.
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.3f, false, ParticleEffect.SMOKE_NORMAL);
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 40, 0.25f, false, ParticleEffect.SOUL_FIRE_FLAME);
				
				// The enhanced attack ends with fireBeam and passes the raw damage, with no combo
				// multiplier applied.
				fireBeam(mEntity.getLocation().add(0, 1.25, 0), dir, damage);
			}
		};
	}
}
