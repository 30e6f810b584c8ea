/*
 * Provides weapon attack behaviour as an interface: implementors supply attack, and the default
 * methods give shared particle visuals and projectiles. The draw*Arc methods and drawCurvedStab
 * schedule a BukkitRunnable that sweeps 40 degrees each tick, drawing concentric particle rings
 * turned to match the location's pitch and yaw. Their short overloads only fill in per-weapon
 * defaults before reaching the full version. fireArrow spawns a real Arrow and registers tick and
 * hit callbacks on a SpecializedProjectile. fireBolt and fireHomingBolt move a bounding box
 * through the world each tick, while fireBeam traces its whole path inside one call. The
 * projectiles deal damage through PlayerData.skillDamage with DamageParameters, and
 * drawParticleCircleExplosion draws the ring bursts used at launch and in flight.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/*
 * A generic interface class allowing for a weapon to define how they attack the world
 */
public interface BasicAttack {

	/*
	 * attack
	 * 
	 * Perform an attack on the mTarget
	 * 
	 * plugin - the plugin instance
	 * mTarget - the target to perform the attack on
	 * damage - the damage multiplier to apply the attack
	 */
	public void attack(Core plugin, LivingEntity mTarget, double damage);
	
	/*
	 * weakAttack
	 * 
	 * Perform a weaker attack on the mTarget
	 * 
	 * plugin - the plugin instance
	 * player - the player performing the attack
	 * data - the mPlayerData of the mPlayer
	 * weapon - the weapon the mPlayer is holding
	 * damage - the damage multiplier to apply the attack
	 * mirrored - if the slash should be mirrored
	 */
	
	default public void weakAttack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
	}
	
	/*
	 * drawSwordArc
	 * 
	 * Draws a standard sword arc effect
	 * 
	 * plugin - the plugin instance
	 * player - the player performing the attack
	 * loc - the location to draw the attack at
	 * radius - the radius of the arc
	 * angle - the angle to rotate the arc through
	 * startingDegrees - the degrees to start the attack at
	 * endingDegrees - the degrees to finish the attack at
	 * mirrored - if the slash should be mirrored
	 */
	
	default public void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
		// Fills in the sword defaults of a 1.25 radius reduction and five rings.
		drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 5);
	}
	
	default public void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,

			int rings) {
		// Adds no extra yaw or pitch, a base dust size of 0.9 and no crit particles, so every
		// short sword call reaches the full overload with these values.
		drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9f, false);
	}
	
	/**
	 * Schedules the sweep as a repeating task that starts at once and runs every tick, so the call
	 * returns immediately and the arc finishes over later ticks. rings must be at least 1, because
	 * 70 / rings is computed before scheduling and a zero would throw ArithmeticException.
	 */
	default public void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored,double radiusNegation,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean crit) {
		
		//negate the radius
		radius -= radiusNegation;
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		// Effectively final copies such as this one are needed because the anonymous runnable
		// below can only capture values that are not reassigned afterwards.
		final double finalRadius = radius;
		
		// Mirroring reflects the arc's roll about the vertical: an angle of 30 becomes 150. The
		// extra yaw flips sign, so a sideways offset swings to the other side as well.
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// Blue-channel step per ring, using integer division. With five rings it is 14, giving
		// blues 130, 144, 158, 172 and 186, so outer rings are paler and the value stays below 200
		// for any ring count.
		final int gradiant = 70 / rings;
		// The location was cloned just above, so a caller that later moves its own Location does
		// not shift an arc that is still being drawn.
		final Location finalLoc = loc;
		
		new BukkitRunnable() {
			
			// Start of the 40-degree slice that the next tick draws.
			double degrees = startingDegrees;
			// Phase passed to sine to widen the ring spacing; it grows by the same amount after
			// every 5-degree step, across all ticks.
			double pi = 0;
			
			@Override
			public void run() {
				// Each tick draws eight angle steps 5 degrees apart, so a sweep from 0 to 160
				// degrees finishes in four ticks. A span that is not a multiple of 40 is still
				// drawn in whole 40-degree slices, so 0 to 100 draws up to 115.
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						// Ring i lies on a circle of radius finalRadius plus sin(pi) * i * 0.25 in
						// the local XZ plane, so all rings start together and fan apart as pi
						// rises toward half pi.
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						// After the roll by finalAngle, the flat circle is tilted by the negated
						// view pitch plus extraPitch, then turned by the view yaw plus extraYaw,
						// so the arc follows where loc is looking. The order of the three
						// rotations matters.
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						
						ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.1f * i)), 0, 0, 0, 1, 1, l, 40);
						
						// Only the outer half of the rings gets sparks. rings / 2 truncates, so
						// with five rings indices 2, 3 and 4 qualify.
						if (i >= rings / 2) {
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40);
							if (crit) {
								ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3f, 1, l, 40);
							}
						}
					}
					// radiusInc is pi divided by the span, and 2.5 times it per 5-degree step adds
					// up to half pi over the whole sweep. For 0 to 160 degrees each step adds
					// pi/64 across 32 steps, so the last drawn step sits just under half pi and
					// sin(pi) rises from 0 to almost 1.
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				// The check runs after drawing, so even equal start and end degrees produce one
				// full slice before cancel stops the timer.
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
		// Axe defaults: the radius is cut by 1.25 and four rings are drawn.
		drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 4);
	}
	
	default public void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,

			int rings) {
		// Adds zero extra yaw and pitch, a base size of 0.9 and no smoke.
		drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9f, false);
	}
	
	/**
	 * Same sweep, phase and rotation as drawSwordArc, except the dust grows only 0.05 per ring,
	 * sparks use 0.15 instead of 0.125 as their speed argument, and the optional extra particle is
	 * smoke rather than crits.
	 */
	default public void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean smoke) {
		
		//negate the radius
		radius -= radiusNegation;
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		final double finalRadius = radius;
		
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// With the default four rings this step is 17, so blues run 130, 147, 164 and 181.
		final int gradiant = 70 / rings;
		final Location finalLoc = loc;
		
		new BukkitRunnable() {
			
			double degrees = startingDegrees;
			double pi = 0;
			
			@Override
			public void run() {
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						
						ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.05f * i)), 0, 0, 0, 1, 1, l, 40);
						
						// With four rings the outer half is indices 2 and 3. When smoke is
						// enabled, it is drawn before the sparks at those points.
						if (i >= rings / 2) {
							if (smoke) {
								ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.06f, 2, l, 40);
							}
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	/*
	 * drawSpearArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, extraYaw, extraPitch, baseSize, crit)
	 * 
	 * Draws a spear arc effect
	 * 
	 * plugin - the plugin instance
	 * player - the player performing the attack
	 * loc - the location to draw the attack at
	 * radius - the radius of the arc
	 * angle - the angle to rotate the arc through
	 * startingDegrees - the degrees to start the attack at
	 * endingDegrees - the degrees to finish the attack at
	 * mirrored - if the slash should be mirrored
	 */
	
	default public void drawSpearArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean crit) {
		
		//negate the radius
		radius -= radiusNegation;
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		// Spear arcs have no default overloads, so callers must pass every value. The sweep, phase
		// and rotation steps match drawSwordArc.
		final double finalRadius = radius;
		
		
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// rings must be at least 1, because this integer division runs before the task is
		// scheduled.
		final int gradiant = 70 / rings;
		final Location finalLoc = loc;
		
		new BukkitRunnable() {
			
			double degrees = startingDegrees;
			double pi = 0;
			
			@Override
			public void run() {
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						if (i < rings / 3) {
							// The inner third of the rings is drawn as plain crit particles with
							// no dust. With six rings that is indices 0 and 1; with fewer than
							// three rings, rings / 3 is 0, so there are none.
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0, 1, l, 40);
						}
						else {
							// The remaining rings use the gold-to-pale dust. With six rings, index
							// 2 gets dust only, while 3, 4 and 5 also get sparks and, if crit is
							// set, crits.
							ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.1f * i)), 0, 0, 0, 1, 1, l, 40);
							
							if (i >= rings / 2) {
								ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40);
								if (crit) {
									ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3f, 1, l, 40);
								}
							}
						}
					}
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
		// Dagger defaults: a smaller radius cut of 0.75 and three rings.
		drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 0.75, 3);
	}
	
	default public void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,

			int rings) {
		// Then zero extra yaw and pitch, a smaller base size of 0.65 and no ash.
		drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.65f, false);
	}
	
	default public void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
		
		//negate the radius
		radius -= radiusNegation;
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		final double finalRadius = radius;
		
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// With three rings the step is 23, giving blues 130, 153 and 176.
		final int gradiant = 70 / rings;
		final Location finalLoc = loc;
		
		new BukkitRunnable() {
			
			double degrees = startingDegrees;
			double pi = 0;
			
			@Override
			public void run() {
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						
						ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.05f * i)), 0, 0, 0, 1, 1, l, 40);
						
						// With three rings, rings / 2 is 1, so the two outer rings get sparks and,
						// when ash is set, white ash with a 0.1 spread.
						if (i >= rings / 2) {
							if (ash) {
								ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.0f, 2, l, 40);
							}
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
		// Scythe defaults: a larger radius cut of 1.75 and eight rings.
		drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.75, 8);
	}
	
	default public void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,

			int rings) {
		// Then zero extra yaw and pitch, a base size of 1.1 and no white ash.
		drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 1.1f, false);
	}
	
	default public void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
		
		//negate the radius
		radius -= radiusNegation;
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		final double finalRadius = radius;
		
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// With eight rings the step is 8, so blues go from 130 to 186 in steps of 8.
		final int gradiant = 70 / rings;
		final Location finalLoc = loc;
		
		new BukkitRunnable() {
			
			double degrees = startingDegrees;
			double pi = 0;
			
			@Override
			public void run() {
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						
						ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.05f * i)), 0, 0, 0, 1, 1, l, 40);
						
						// With eight rings, indices 4 to 7 always get ash, one smoke puff and
						// sparks; the ash flag only adds white ash on top.
						if (i >= rings / 2) {
							if (ash) {
								ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
							}
							ParticleEffect.ASH.display(player, 0.1f, 0.1f, 0.1f, 0.0f, 4, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
		// Forwards with smoke off. In the longer overload, smoke only appears when ash is also
		// true.
		drawCurvedStab(plugin, player, loc, xRadius, zRadius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, baseSize, ash, false);
	}
	
	/**
	 * Unlike the arcs, nothing is subtracted from the radii. The path is an ellipse, with xRadius
	 * along local X and zRadius along local Z before rotation.
	 */
	default public void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored,
			int rings, double extraYaw, double extraPitch, float baseSize, boolean ash, boolean smoke) {
		
		//the radius function
		final double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		
		
		if (mirrored) {
			angle = 180 - angle;
			extraYaw  *= - 1;
		}
		
		//the location to draw the sword at
		loc = loc.clone();
		
		final double finalAngle = angle;
		final double finalExtraYaw = extraYaw;
		// rings must be at least 1 here too, because of this integer division.
		final int gradiant = 70 / rings;
		final Location finalLoc = loc;
		
		
		new BukkitRunnable() {
			
			double degrees = startingDegrees;
			
			double pi = 0;
			
			@Override
			public void run() {
				for (double d = degrees; d < degrees + 40; d += 5) {
					double radian1 = FastMath.toRadians(d);
					for (int i=0; i < rings; i++) {
	
						// cos(pi) replaces sin(pi), so the rings start spread apart by i * 0.25
						// and close together as pi nears half pi. With four rings, the outer ring
						// begins 0.75 out and ends almost on the base ellipse.
						Vector vec = new Vector(FastMath.cos(radian1) * (xRadius + FastMath.cos(pi) * (i * 0.25)), 0, FastMath.sin(radian1) * (zRadius + FastMath.cos(pi) * (i * 0.25)));
						
						//change the vector to accomodate the new angles
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, - finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						
						//create the particle location
						Location l = finalLoc.clone().add(vec);
						
						//display the particle
						
						ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130 + (gradiant * i)), baseSize + (0.05f * i)), 0, 0, 0, 1, 1, l, 40);
						
						if (i >= rings / 2) {
							if (ash) {
								ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.0f, 3, l, 40);
								// Nested inside the ash check, so smoke needs both flags.
								if (smoke) {
									ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
								}
							}
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}
				degrees += 40;
				
				if (degrees >= endingDegrees) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed) {
		// Defaults: no sparkle ring, no clouds and a single pierce.
		fireArrow(plugin, player, loc, weapon, damage, velocity, arrowRings, ringSpeed, false, false, 1);
	}
	
	default public void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds,
			int pierces) {
		// Adds a launch ring speed of 1.35 and no super launch.
		fireArrow(plugin, player, loc, weapon, damage, velocity, 1.35f, arrowRings, ringSpeed, sparkleRing, clouds, pierces, false);
	}
	
	default public void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds,
			int pierces, boolean superLaunch) {
		// Uses the weapon's attack range as the basis for when gravity starts.
		fireArrow(plugin, player, loc, weapon, damage, velocity, launchRingSpeed, arrowRings, ringSpeed, sparkleRing, clouds, pierces, superLaunch, weapon.mAttackRange);
	}
	
	/**
	 * Spawns a real Arrow and registers tick and hit callbacks on a SpecializedProjectile that
	 * wraps it. The player's PlayerData must exist, because its abilities and options are read
	 * right away.
	 */
	default public void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds,
			int pierces, boolean superLaunch, double range) {
		
		Arrow arrow = (Arrow) loc.getWorld().spawn(loc, Arrow.class);
		arrow.setShooter(player);
		
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// If getAbility yields null, the cast keeps it null, and runOnTarget skips the distance
		// bonuses in that case.
		Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");
		
		// Launch effects are centred one block ahead along the player's look direction, not at the
		// arrow's spawn point.
		loc = loc.clone().add(player.getLocation().getDirection());
		
		// The option value is cast to boolean. When it is false, no launch rings are drawn, but
		// the arrow still fires.
		if ((boolean) data.mOptions.getOptionValue(RPGOption.BOW_LAUNCH_ANIMATION)) {
			drawParticleCircleExplosion(player, loc, 0, 0.75, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
			drawParticleCircleExplosion(player, loc, 0, 0.8, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
			if (clouds) {
				drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
			}
			
			// A super launch adds a second, slightly tighter pair of rings a further half block
			// forward.
			if (superLaunch) {
				loc = loc.clone().add(player.getLocation().getDirection().multiply(0.5));
				drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
				drawParticleCircleExplosion(player, loc, 0, 0.6, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
			}
		}
		
		// Gravity is off at launch so the arrow travels straight; tick turns it back on after a
		// quarter of the range.
		arrow.setVelocity(player.getLocation().getDirection().multiply(velocity));
		arrow.setGravity(false);
		arrow.setCritical(false);
		
		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		sProj.maxPierces = pierces;
		
		sProj.setFunctions(new CodeSnip() {
			
			// Last known arrow position, used to add up the distance travelled tick by tick. That
			// distance feeds both the gravity switch and the Marksmanship bonuses.
			Location prev = arrow.getLocation();
			double distance = 0;
			// Starts at -1, so the first tick only advances it to 0 and draws no ring; the trail
			// begins on the second tick.
			int ringTicks = -1;
			
			@Override
			public void tick() {
				Location loc = arrow.getLocation();
				distance += prev.distance(loc);
				prev = loc.clone();
				
				// The ring is drawn one block ahead of the arrow along its current velocity. loc's
				// direction is set from that velocity so the ring faces the flight path.
				loc.add(arrow.getVelocity().normalize());
				ringTicks++;
				if (ringTicks > 0) {
					loc.setDirection(arrow.getVelocity().normalize());
					if (sparkleRing) {
						drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, ParticleEffect.CRIT,ParticleEffect.ELECTRIC_SPARK);
					}
					else {
						drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, ParticleEffect.CRIT);
					}
				}
				
				// Example: with a range of 20, the arrow flies straight for 5 blocks and then
				// falls. Gravity is never switched off again.
				if (distance >= range * 0.25) {
					arrow.setGravity(true);
				}
				
			}

			@Override
			public void runOnTarget(Entity entity) {
				if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
					DamageParameters info = new DamageParameters();
					info.entity = (LivingEntity) entity;
					info.weapon(weapon);
					info.attackType(AttackType.MELEE);
					// Once sProj.pierces is above zero, a hit deals one fifth of the multiplier,
					// so 1.5 becomes 0.3.
					if (sProj.pierces > 0) {
						info.damageMultiplier(damage * 0.2);
					}
					else {
						info.damageMultiplier(damage);
					}
					
					// getBonuses receives the distance flown so far; element 0 is added to
					// extraStats and element 1 to critChance.
					if (marksmanship != null) {
						info.extraStats += marksmanship.getBonuses(distance)[0];
						info.critChance += marksmanship.getBonuses(distance)[1];
					}
					
					// Cloud arrows add a glass-break sound and a cloud burst at the arrow on every
					// damaging hit.
					if (clouds) {
						player.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.25f, 1.5f);
						ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 6, arrow.getLocation(), 40);
					}
					
					data.skillDamage(info);
				}
			}
			
		});
	}
	
	default public void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage) {
		// Defaults: a speed of 0.65 blocks per step and one pierce.
		fireBolt(plugin, player, loc, dir, data, weapon, damage, 0.65, 1);
	}
	
	default public void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage, double speed, int pierces) {
		// Default dust size of 1.5.
		fireBolt(plugin, player, loc, dir, data, weapon, damage, speed, pierces, 1.5f);
	}
	
	/**
	 * A scripted bolt with no entity: a one-block bounding box centred on loc is shifted along dir
	 * each tick. dir should be a unit vector, because distance adds speed per step while the box
	 * moves by dir times speed.
	 */
	default public void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage, double speed, int pierces, float size) {
		
		Location l = loc.clone().add(dir.clone().multiply(2));
		Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 1, 0, 0, 30, 1.35f, false, ParticleEffect.CRIT_MAGIC);
		
		double range = weapon.mAttackRange;
		World world = loc.getWorld();
		new BukkitRunnable() {
			
			// BoundingBox.of with half extents of 0.5 gives a 1x1x1 box. Its centre is the bolt's
			// position and its volume is the hit area.
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			
			double distance = 0;
			
			double angle = 0;
			// UUIDs already damaged, so an entity that overlaps the box for several steps is hit
			// only once. Its size also drives the damage falloff and the pierce limit.
			final List<UUID> hits = new ArrayList<>();
			
			@Override
			public void run() {
				// Two steps per tick: at speed 0.65 the bolt covers 1.3 blocks a tick, so a range
				// of 15 is reached after 12 ticks.
				for (int i=0; i < 2; i++) {
					
					distance += speed;
					box.shift(dir.clone().multiply(speed));
					final Location l = box.getCenter().toLocation(loc.getWorld());
					
					l.setDirection(dir);
					
					// Only the block containing the centre is tested; the bolt stops if the box
					// overlaps that block's shape.
					if (l.getBlock().getType().isSolid()) {
						BoundingBox blockBox = l.getBlock().getBoundingBox();
						if (box.overlaps(blockBox)) {
							cancel();
							world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
							world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 10, l, 40);
							ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
						}
						
						// The return happens whether or not the boxes overlap. A solid block whose
						// shape misses the box ends this tick early, skipping the range check, but
						// the bolt carries on next tick.
						return;
					}
					
					for (int j = 0; j < 2; j++) {
						// Two points 180 degrees apart, advanced 12 degrees per step, draw a twin
						// spiral around the path.
						Utils.drawParticleCircleExplosion(player, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
					}
					
					ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), size),0.11f, 0.11f, 0.11f, 1f, 3, l, 40);
					
					ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), size), 0.11f, 0.11f, 0.11f, 1f, 3, l, 40);
					
					//set once the pierce limit is reached so the bolt stops this tick
					boolean stop = false;
					for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
						LivingEntity entity = (LivingEntity) ent;
						
						if (hits.contains(entity.getUniqueId()) || !Utils.canBeDamaged(player, entity)) {
							continue;
						}
						
						// The first entity takes the full multiplier and every later one a fifth:
						// with damage 2, the second target gets 0.4.
						data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage * (hits.size() > 0 ? 0.2 : 1)));
						
						world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
						world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 10, l, 40);
						ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
						hits.add(entity.getUniqueId());
						// pierces counts total hits, so a value of 1 stops at the first target,
						// and 0 behaves the same way.
						if (hits.size() >= pierces) {
							cancel();
							stop = true;
							break;
						}
					}
					
					// Also breaks the step loop, so the second step of this tick is not drawn
					// after the bolt is cancelled.
					if (stop) {
						break;
					}
					
					angle += 12;
				}
				
				// Checked after both steps, so the bolt can overshoot range by up to one step.
				if (distance >= range) {
					cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
	}
	
	default public void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon, double damage, double angle) {
		// Defaults to no explosion.
		fireHomingBolt(plugin, target, tLoc, player, data, weapon, damage, angle, false);
	}
	
	/**
	 * Launches a steered bolt from just behind the player's head. It homes on target when one is
	 * given, or flies to the fixed tLoc when target is null.
	 */
	default public void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon, double damage, double angle, boolean explode) {
		
		// The 90-degree offset turns an angle of 0 into the launch vector (0, 0, 1.5) along local
		// Z, before the X and Y rotations.
		angle += 90;
		
		// Start point: 1.25 above the player's feet and half a block behind, along the horizontal
		// look direction.
		Location loc = player.getLocation().add(0, 1.25, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
		Utils.drawParticleCircleExplosion(player, loc, 0, 0.75, 0, 90, 0, 0, 0, 30, 1.15f, false, ParticleEffect.CRIT_MAGIC);
		
		// With a live target, its current location replaces tLoc. This fixed point sets arcCurve,
		// and it is the aim point when there is no target.
		tLoc = target != null ? target.getLocation() : tLoc;
		Vector vec = new Vector(FastMath.cos(Math.toRadians(angle)) * 1.5, 0, FastMath.sin(Math.toRadians(angle)) * 1.5);
		// The initial velocity has length 1.5 and points to the side chosen by angle. Steering
		// runs from the first tick, and its speed cap then limits the length to at most 0.55.
		vec = VectorUtils.rotateXAxis(vec, 100);
		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
		
		final Vector finalVec = vec;
		World world = loc.getWorld();
		final Location finalTLoc = tLoc;
		new BukkitRunnable() {
			
			// Nearer targets steer harder: with an attack range of 16, a target 10 blocks away
			// gives 0.08 + (1 - 10 / 20) * 0.4 = 0.28, while one at the start point gives 0.48.
			final double arcCurve = 0.08 + (1 - loc.distance(finalTLoc) / (weapon.mAttackRange + 4)) * 0.4;
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			
			int t = 0;
			final Vector dir = finalVec.clone();
			double angle = 0;
			
			// UUID of the entity struck directly, so an explosion does not damage it a second
			// time.
			UUID hit = null;
			
			private void impact(Location l) {
				if (explode) {
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 0.85f);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 0.85f);
					world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 1.1f);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 25, l, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(player, 0f, 0f, 0f, 0.2f, 30, l, 40);
					
					// The blast covers a box reaching 2 blocks horizontally and 2.5 vertically
					// from the impact point; each other damageable entity in it takes a fifth of
					// the multiplier.
					for (Entity e : l.getWorld().getNearbyEntities(l, 2, 2.5, 2)) {
						if (Utils.canBeDamaged(player, e) && (hit == null || !hit.equals(e.getUniqueId()))) {
							data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage * 0.2));
						}
					}
					Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 0, 0, 0, 42, 1.5f, true, ParticleEffect.CRIT_MAGIC);
				}
				else {
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 10, l, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
				}
			}
			
			@Override
			public void run() {
				t++;
				boolean cancel = false;
				// Three sub-steps per tick at up to 0.55 each, about 1.65 blocks a tick at full
				// speed.
				for (int i=0; i < 3; i++) {
					Location l = box.getCenter().toLocation(loc.getWorld());
					
					// Steering applies only in the first 30 ticks; after that, the bolt keeps its
					// last direction until it hits something or times out.
					if (t <= 30) {
						// With a target, the aim point is one block above its current location at
						// each step, so the bolt follows a moving target.
						dir.add(Utils.getDirectionTo(target != null ? target.getLocation().add(0, 1, 0) : finalTLoc, l).multiply(arcCurve));
						if (dir.length() > 0.55) {
							dir.normalize().multiply(0.55);
						}
					}
					
					l.setDirection(dir);
					for (int j = 0; j < 2; j++) {
						Utils.drawParticleCircleExplosion(player, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
					}
					ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1f, 3, l, 40);
					
					ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1f, 3, l, 40);
					
					if (explode) {
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.35f, 4, l, 40);
					}
					// Without a target, the bolt detonates once its centre is within half a block
					// of tLoc.
					if (target == null && l.distance(finalTLoc) < 0.5) {
						impact(l);
						cancel();
						break;
					}
					for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
						LivingEntity entity = (LivingEntity) ent;
						
						if (!Utils.canBeDamaged(player, entity)) {
							continue;
						}
				
						// The first damageable living entity in the box takes the full multiplier,
						// and both this loop and the outer step loop stop after it.
						data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage));
						hit = entity.getUniqueId();
						impact(l);
						cancel();
						cancel = true;
						break;
					}
					
					// The move happens after the checks, so each sub-step tests the position
					// reached by the previous one, starting from the launch point.
					box.shift(dir);
					
					if (cancel) {
						break;
					}
					
					angle += 12;
				}
				
				// Hard lifetime of 100 ticks in case the bolt never reaches anything.
				if (t >= 100) {
					cancel();
				}
			}
			
		}.runTaskTimer(plugin, 0, 1);
		
	}
	
	/**
	 * Traces the whole beam synchronously in one call rather than over ticks, so all damage and
	 * particles happen at once.
	 */
	default public void fireBeam(Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage) {
		
		// Muzzle flash 1.5 blocks ahead, then rings a further half block out; the smoke and
		// soul-fire rings below use the origin loc instead.
		Location l = loc.clone().add(dir.clone().multiply(1.5));
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2f, 15, l, 40);
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.25f, 20, l, 40);
		l.add(dir.clone().multiply(0.5));
		Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 1, 0, 0, 40, 1.35f, false, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(player, l, 0, 0.85, 0, 90, 1, 0, 0, 40, 1.35f, false, ParticleEffect.ELECTRIC_SPARK);
		drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
		drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.3f, false, ParticleEffect.SOUL_FIRE_FLAME);
		
		double range = weapon.mAttackRange;
		World world = loc.getWorld();
		// The one-block box starts at loc and advances 0.333 per step, so a range of 12 takes 37
		// steps.
		final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
		
		double angle = 0;
		
		Set<UUID> hits = new HashSet<>();
		for (double distance = 0; distance <= range; distance += 0.333) {
			
			box.shift(dir.clone().multiply(0.333));
			l = box.getCenter().toLocation(loc.getWorld());
			
			l.setDirection(dir);
			
			// Unlike fireBolt, any solid block at the centre ends the beam immediately, with no
			// shape overlap test.
			if (l.getBlock().getType().isSolid()) {
				world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
				world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 10, l, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
				
				return;
			}
			
			for (int j = 0; j < 2; j++) {
				// The twin spiral thins with distance: halfway along, particle size is 0.7 * 0.5 =
				// 0.35, shrinking toward 0 at the end.
				Utils.drawParticleCircleExplosion(player, l, angle + 180 * j, 0.25, 0, 0, 2, 0, 0, 1, (float) (0.7f * (1 - (distance / range))), true, ParticleEffect.CRIT_MAGIC);
			}
			ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1f, 3, l, 40);
			
			ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1f, 3, l, 40);
			
			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.0F, 1, l, 40);
			
			
			for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
				LivingEntity entity = (LivingEntity) ent;
				
				// Set.add returns false for a UUID already present, so this one test both records
				// new targets and skips repeats.
				if (!Utils.canBeDamaged(player, entity) || !hits.add(entity.getUniqueId())) {
					continue;
				}
		
				// Every distinct target takes the full multiplier, with no falloff.
				data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage));
				
				world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
				world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.225f, 10, l, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
				
				// The beam stops after five distinct targets.
				if (hits.size() >= 5) {
					return;
				}
			}
			
			// The spiral advances 10 degrees per step.
			angle += 10;
		}
	}
	
	/*
	 * drawParticleCircleExplosion
	 * 
	 * Draws a circle of particles
	 * 
	 * PARAMETERS
	 * 
	 * player - the player to draw the particles for
	 * loc - the origin location of the circle
	 * angle - the vertical angle to rotate the circle through
	 * radius - the radius of the circle
	 * pitch - the angle to set the angle of the circle
	 * y - the vertical offset from the center of the circle to draw the particles at
	 * points - the amount of points along the circle to draw particles at
	 * speed - the speed to knock the particle out at
	 * atOrigin - if particles should be drawn at the center of the circle
	 * effects - the particles to display
	 */
	default public void drawParticleCircleExplosion(Player player, Location loc, double angle, double radius, double pitch, double y, int points, float speed, boolean atOrigin,

			ParticleEffect... effects) {
		// Points are evenly spaced, so 20 points gives one every 18 degrees; 0 points draws
		// nothing.
		for (int i = 0; i < points; i++) {
			
			//get the angle in radians for the particle
			double radian = Math.toRadians((360d / (double) points) * i);
			
			// This copy includes the y offset and is normalized after rotation, so it is a unit
			// direction that y tilts out of the circle's plane; radius does not change its length.
			Vector vec = new Vector(FastMath.cos(radian) * radius, y, FastMath.sin(radian) * radius);
			
			//change the vector to accomodate the new angles
			vec = VectorUtils.rotateZAxis(vec, angle);
			vec = VectorUtils.rotateXAxis(vec, - loc.getPitch() + pitch);
			vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			
			vec = vec.normalize();
			
			// Same point without the y offset and not normalized; this one sets where the particle
			// spawns on the ring.
			Vector nonYVec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
			
			//change the vector to accomodate the new angles
			nonYVec = VectorUtils.rotateZAxis(nonYVec, angle);
			nonYVec = VectorUtils.rotateXAxis(nonYVec, - loc.getPitch() + pitch);
			nonYVec = VectorUtils.rotateYAxis(nonYVec, loc.getYaw());
			
			Location l = loc.clone().add(nonYVec);
			
			for (ParticleEffect effect : effects) {
				// The direction goes into the three offset arguments, with a count of 0 and the
				// given speed. With atOrigin, every particle spawns at the centre instead of on
				// the ring.
				effect.display(player, (float) vec.getX(), (float) vec.getY(), (float) vec.getZ(), speed, 0, atOrigin ? loc : l, 150);
			}
		}
	}
	
	
}
