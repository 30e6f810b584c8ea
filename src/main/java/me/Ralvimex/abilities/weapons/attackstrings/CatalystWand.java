/*
 * Builds a four-step wand auto attack string and an enhanced attack for one player. Each combo
 * step plays a sound layer, draws a ringed particle shape through Utils, and calls fireBolt with
 * the base damage scaled by the matching FOUR_HIT_COMBO_MULTIPLIERS entry. The fourth step splits
 * its damage into two bolts from opposite sides, the second scheduled after half the weapon's
 * attack speed time. The enhanced attack ray traces along the player's view to pick a target
 * entity or point, then fires three homing bolts two ticks apart, each with a third of the damage.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CatalystWand extends AutoAttackString
{
	/**
	 * Dust particle size for ring 0; every ring adds 0.1, so ring 3 draws at 1.2.
	 */
	private static final float WAND_BASE_SIZE = 0.9f;
	
	public CatalystWand(Core plugin, Player player)
	{
		super("catalyst_wand", plugin, player);
		
		// List order is the combo order; step i uses multiplier index i, so reordering entries
		// also changes each step's damage.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
			new AbilityBasicAttack()
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
				{
					// Visuals start 1.1 above the feet while the bolt starts at 1.25, so the
					// effect and the projectile do not share an origin.
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.65f);
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.5f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.75f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.7f);
					
					// The colour blends from light blue toward white by ring/4, e.g. ring 2 gives
					// a halfway blend at size 1.1.
					Utils.drawCurvedStab(plugin, loc, 0.3, 2.5, 180, -15, 90, mirrored, 4, 0, 0, 0.25, (l, ring)->
					{
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
								Utils.getTransition(
										Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ((double) ring) / 4),
								WAND_BASE_SIZE + 0.1f * ring), 0, 0, 0, 1, 1, l, 40);
						
						// Electric sparks only appear on rings 3 and above.
						if (ring >= 3)
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
					});
					
					// The bolt uses the view direction captured before the sounds and drawing, not
					// a fresh one.
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * damage);
				}
			},
			new AbilityBasicAttack()
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
				{
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.25f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.5f);
					
					// Cleave particles are 0.25 smaller than the stab ones, so ring 0 draws at
					// 0.65 and ring 3 at 0.95.
					Utils.drawCleaveArc(plugin, loc, 2.0, 240, 0, 150, mirrored, 4, 0, 0, 0.25, (l, ring)->
					{
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
								Utils.getTransition(
										Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ((double) ring) / 4),
								WAND_BASE_SIZE - 0.25f + 0.1f * ring), 0, 0, 0, 1, 1, l, 40);
						
						if (ring >= 3)
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
					});
					
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage);
				}
			},
			new AbilityBasicAttack()
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
				{
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.3f);
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.35f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.5f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.7f);
					
					// Same cleave as the second step except for the one changed arc argument, so
					// the two swings differ only in that parameter.
					Utils.drawCleaveArc(plugin, loc, 2.0, 15, 0, 150, mirrored, 4, 0, 0, 0.25, (l, ring)->
					{
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
								Utils.getTransition(
										Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ((double) ring) / 4),
								WAND_BASE_SIZE - 0.25f + 0.1f * ring), 0, 0, 0, 1, 1, l, 40);
						
						if (ring >= 3)
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
					});
					
					fireBolt(plugin, player, player.getLocation().add(0, 1.25, 0), dir, data, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage);
				}
			},
			new AbilityBasicAttack()
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
				{
					Location loc = player.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					
					// At 0 degrees the offset is (0.3, 0, 0); after the pitch and yaw rotations it
					// points to one side of where the player faces, shifting both the stab and the
					// bolt origin.
					double radian = Math.toRadians(0);
					Vector vec = new Vector(FastMath.cos(radian) * 0.3, 0.0,
											FastMath.sin(radian) * 0.3);
					// Rotating about Z by 0 leaves the vector unchanged.
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);
					
					world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.8f);
					
					Utils.drawCurvedStab(plugin, loc, 0.65, 2.5, -170, -30, 50, mirrored, 4, 0, 0, 0.25, (l, ring)->
					{
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
								Utils.getTransition(
										Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ((double) ring) / 4),
								WAND_BASE_SIZE + 0.1f * ring), 0, 0, 0, 1, 1, l, 40);
						
						if (ring >= 3)
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
					});
					
					// Only half of the fourth multiplier is dealt here; the delayed run deals the
					// other half, so both together equal the full fourth-step damage.
					fireBolt(plugin, player, loc, dir, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] / 2);
					
					// Second half of the finisher, delayed by half the weapon's attack speed time
					// in ticks.
					new BukkitRunnable()
					{
						@Override
						public void run()
						{
							// Location and direction are read again when the task runs, so the
							// second stab follows where the player has moved or turned since.
							Location loc = player.getLocation().add(0, 1.1, 0);
							// 180 degrees gives (-0.3, 0, ~0), the mirror of the first offset, so
							// the two stabs come from opposite sides.
							double radian = Math.toRadians(180);
							Vector vec = new Vector(FastMath.cos(radian) * 0.3, 0.0,
													FastMath.sin(radian) * 0.3);
							vec = VectorUtils.rotateZAxis(vec, 0);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							loc.add(vec);
							
							Utils.drawCurvedStab(plugin, loc, 0.65, 2.5, -10, -30, 50, mirrored, 4, 0, 0, 0.25, (l, ring)->
							{
								ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
										Utils.getTransition(
												Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ((double) ring) / 4),
										WAND_BASE_SIZE + 0.1f * ring), 0, 0, 0, 1, 1, l, 40);
								
								if (ring >= 3)
									ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
							});
							
							world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
							world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
							world.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
							world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.9f);
							
							// Aims along the player's facing at run time rather than the direction
							// captured when the step started.
							fireBolt(plugin, player, loc, loc.getDirection(), data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] / 2);
						}
					}.runTaskLater(plugin, weapon.getAttackSpeedTime() / 2);
				}
			}));
		
		// Enhanced attack picks a target once, then hands it to fire for a timed volley.
		mEnhancedAttack = new AbilityBasicAttack()
		{
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
			{
				World world = player.getWorld();
				
				// Rays from the eye up to the weapon's attack range, ignoring fluids and passable
				// blocks, with a 0.5 ray size and only entities that Utils.canBeDamaged accepts.
				RayTraceResult result = world.rayTrace(player.getEyeLocation(), player.getLocation().getDirection(),
													   weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, (entity)-> Utils.canBeDamaged(player, entity));
				
				if (result != null)
				{
					// An entity hit takes priority; a block hit only supplies a point to aim at.
					if (result.getHitEntity() != null)
					{
						//Fire at hit entity
						fire(plugin, (LivingEntity) result.getHitEntity(), null, player, data, weapon, damage);
					}
					else
					{
						//Fire at hit location
						fire(plugin, null, result.getHitPosition().toLocation(world), player, data, weapon, damage);
					}
				}
				else
				{
					//Fire with no target
					fire(plugin, null, null, player, data, weapon, damage);
				}
			}
			
			// At most one of target and targetLoc is set; with neither, the bolts aim at a fixed
			// point ahead.
			private void fire(Core plugin, LivingEntity target, Location targetLoc, Player player, PlayerData data, RPGWeapon weapon, double damage)
			{
				new BukkitRunnable()
				{
					final World world = player.getWorld();
					// Count of bolts launched so far.
					int t = 0;
					// Launch angle handed to each homing bolt, advanced every tick cycle.
					double angle = 0;
					// Fixed when the task is created: attack range ahead of a point 1.25 above the
					// feet, e.g. 10 blocks ahead for range 10, and it is also used when only an
					// entity target exists.
					final Location tLoc = targetLoc != null ? targetLoc : player.getLocation().add(0, 1.25, 0).add(player.getLocation().getDirection().multiply(weapon.mAttackRange));
					
					@Override
					public void run()
					{
						t++;
						// Steps of 120 give 120, 240 and 360, spreading the three bolts evenly
						// around a circle.
						angle += 120;
						
						//Launch bolt
						Location loc = player.getLocation();
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.8f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.9f);
						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
						world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 2.0f);
						
						// Each bolt carries a third of the damage, so all three together add up to
						// the full enhanced damage.
						fireHomingBolt(plugin, target, tLoc, player, data, weapon, damage / 3, angle);
						
						// Puff at the player's current position on every launch.
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 5, player.getLocation(), 40);
						
						//Stop after 3
						if (t >= 3)
						{
							// t is raised before this check, so the task runs exactly three times,
							// at ticks 0, 2 and 4, before stopping.
							this.cancel();
							// Closing burst drawn once, only after the third bolt.
							Utils.drawParticleCircleExplosion(player, player.getLocation(), 0, 0.5, 0, 0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
						}
					}
					
				}.runTaskTimer(plugin, 0, 2);
			}
		};
	}
}
