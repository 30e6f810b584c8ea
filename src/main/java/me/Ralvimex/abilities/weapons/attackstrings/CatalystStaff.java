/*
 * Builds a staff's four-step basic attack combo and a separate enhanced attack, storing them in
 * the inherited fields mAttacks and mEnhancedAttack when the object is constructed. Each attack
 * plays a layered set of sounds at the player's feet and draws a particle swing shape through
 * Utils. The shape's per-point callback fades dust from light blue toward white by ring and adds
 * sparks on the outer rings. Each combo step then calls the inherited fireBolt with damage scaled
 * by its own entry in Constants.FOUR_HIT_COMBO_MULTIPLIERS. The enhanced attack instead adds a
 * ground burst and calls fireBeam with the damage unscaled.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class CatalystStaff extends AutoAttackString {
	
	private static final float STAFF_BASE_SIZE = 1.0f;
	
	public CatalystStaff(Core plugin, Player player) {
		super("catalyst_staff", plugin, player);
		
		// List position is the combo order, and entry i reads FOUR_HIT_COMBO_MULTIPLIERS[i], so
		// reordering or inserting attacks also means updating those indices.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
			// Swing Downwards from Left Shoulder
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					// The location copies the player's yaw and pitch, so getDirection on it yields
					// the look direction that both the arc and the bolt follow.
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();
					
					// The four combo steps play the same sounds in the same order but with
					// different pitches, and the finisher swaps the sweep for a trident riptide
					// sound.
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.0f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.0f);

					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.9f);

					// In the callback, ring / 4 is cast to double so the colour fraction is not
					// cut to zero by integer division. For example, ring 2 gives 0.5, halfway
					// between the two colours, with dust size 1.0 + 0.2 = 1.2, while ring 0 gives
					// pure light blue at size 1.0.
					Utils.drawCleaveArc(plugin, loc, 2.5, 230, 0, 150, mirrored, 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double)ring / 4),
								1.0f + 0.1f * ring), 0.0f, 0.0f, 0.0f, 1, 1, l, 40);
					
						// Only points on ring 3 or higher get an electric spark, which puts sparks
						// on the outer edge of the shape.
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 1, l, 40);
						}	
					});
					
					// The bolt starts 1.25 above the feet, slightly higher than the 1.1 arc
					// origin, and uses the first combo multiplier times the incoming damage.
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * damage,
							0.75, 3, 1.75f);
				}
			},
			
			// Swing inwards to the right
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);

					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.1f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.75f);

					// The second step differs from the first only in the arc's starting angle (-20
					// instead of 230) and in the sound pitches.
					Utils.drawCleaveArc(plugin, loc, 2.5, -20, 0, 150, mirrored, 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double)ring / 4),
								1.0f + 0.1f * ring), 0.0f, 0.0f, 0.0f, 1, 1, l, 40);
					
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 1, l, 40);
						}	
					});
					
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage,
							0.75, 3, 1.75f);
				}
			},
			
			// Swing Downwards from Right Shoulder
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);

					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 1f);

					// The third step starts its arc at 130 and keeps the other arc arguments the
					// same.
					Utils.drawCleaveArc(plugin, loc, 2.5, 130, 0, 150, mirrored, 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double)ring / 4),
								1.0f + 0.1f * ring), 0.0f, 0.0f, 0.0f, 1, 1, l, 40);
					
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 1, l, 40);
						}	
					});
					
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage,
							0.75, 3, 1.75f);
				}
			},
			
			// Stab forward with the nose
			new AbilityBasicAttack() {
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);

					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
					world.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.85f);

					// The finisher draws a curved stab instead of a cleave arc, using the same
					// colour and spark callback.
					Utils.drawCurvedStab(plugin, loc, 0.3, 3, -170, -30, 50, mirrored, 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double)ring / 4),
								1.0f + 0.1f * ring), 0.0f, 0.0f, 0.0f, 1, 1, l, 40);
					
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 1, l, 40);
						}	
					});
					
					// This bolt passes 6 in the argument slot where the other three steps pass 3,
					// and it uses the fourth multiplier.
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] * damage,
							0.75, 6, 1.75f);
				}
			}
		));
		
		// The enhanced attack repeats the finisher's stab shape, adds a rocket blast and a respawn
		// anchor deplete sound, then adds a ground burst and a beam.
		mEnhancedAttack = new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				Location loc = player.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				Vector dir = loc.getDirection().normalize();
				
				world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);
				world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);

				world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
				world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.5f);
				world.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.75f);

				world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
				world.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.7f);

				Utils.drawCurvedStab(plugin, loc, 0.3, 3, -170, -30, 50, mirrored, 4, 0, 0, 0.25, (Location l, int ring) -> {
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double)ring / 4),
							1.0f + 0.1f * ring), 0.0f, 0.0f, 0.0f, 1, 1, l, 40);
				
					if (ring >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 1, l, 40);
					}	
				});
				
				// A fresh location just above the feet is used, and its yaw and pitch are zeroed
				// so the bursts get the same fixed orientation wherever the player is facing.
				Location l = player.getLocation().add(0, 0.1, 0);
				l.setYaw(0);
				l.setPitch(0);

				// The three bursts share every argument except the particle count, the float value
				// and the particle type: 70 magic crits, 50 smoke and 40 soul flames.
				Utils.drawParticleCircleExplosion(player, l, 0, 0.5, 0, 0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
				Utils.drawParticleCircleExplosion(player, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.3f, false, ParticleEffect.SMOKE_NORMAL);
				Utils.drawParticleCircleExplosion(player, l, 0, 0.5, 0, 0, 0, 0, 0, 40, 0.25f, false, ParticleEffect.SOUL_FIRE_FLAME);
				
				// Unlike the combo bolts, the beam receives the raw damage with no combo
				// multiplier, and no plugin argument is passed.
				fireBeam(player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, damage);
			}
		};
	}
}
