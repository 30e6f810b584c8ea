/*
 * Provides the visual and damage helpers that weapon basic attacks share: animated particle arcs
 * for several melee shapes, plus four ranged attacks (an arrow, a straight bolt, a homing bolt and
 * an instant beam). Each arc helper and each bolt schedules a BukkitRunnable through the plugin
 * that runs every tick until it cancels itself. fireArrow hands per-tick and on-hit logic to a
 * SpecializedProjectile, and fireBeam walks its whole path in a single call. All damage goes
 * through PlayerData.abilityDamage with DamageParameters, and targets are first filtered by
 * Utils.canBeDamaged. The shorter overloads fill in defaults and chain down to the longest version
 * of the same name.
 */
package me.Ralvimex.abilities.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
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
import org.bukkit.Particle.DustOptions;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * An interface holds no state, so every default method takes the plugin, player and weapon as
 * arguments. Any per-effect state lives in the anonymous runnable or projectile callback that the
 * method creates.
 */
public interface AbilityBasicAttack
{
	/**
	 * Performs the weapon's basic attack.
	 */
	void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored);

	/**
	 * Weaker variant of the basic attack; does nothing by default.
	 */
	default void weakAttack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) { }

	/**
	 * Sword defaults: the radius is reduced by 1.25, five rings are drawn, there is no extra yaw
	 * or pitch, the base dust size is 0.9 and no crit particles are added.
	 */
	default void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored)
	{
		drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 5);
	}

	default void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings)
	{
		drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9F, false);
	}

	/**
	 * Sweeps a band of concentric rings from startingDegrees to endingDegrees over several ticks.
	 * Every point is rotated into the player's view, so the arc follows where loc faces.
	 */
	default void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean crit)
	{
		// The reduced radius is the innermost ring. For example, radius 3 with negation 1.25 puts
		// ring 0 at 1.75, and each further ring can sit at most 0.25 farther out.
		radius -= radiusNegation;
		// The swelling phase pi grows by 2.5 * radiusInc for each 5 degree step, so it reaches
		// about PI/2 at the end of the sweep. For example, start 0 and end 160 gives 32 steps, and
		// 32 * 2.5 * PI/160 = PI/2. endingDegrees must differ from startingDegrees, or this
		// divides by zero.
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		double finalRadius = radius;

		// Mirroring reflects the tilt and the extra yaw, so an angle of 30 becomes 150 and the
		// swing comes from the other side. extraPitch is not changed.
		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		// The runnable reads this location on later ticks, so it works on a copy that later
		// changes to the caller's Location cannot move.
		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		// Integer step for the blue channel from ring to ring. rings must be positive, because 70
		// / 0 throws ArithmeticException. With 5 rings the step is 14, so blue runs 130, 144, 158,
		// 172, 186 and stays below 255.
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			// degrees and pi persist across ticks, so each run continues the sweep where the
			// previous tick stopped.
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					// Each tick draws eight angular samples, from degrees to degrees + 35, and
					// each sample draws one point per ring.
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						// Ring i lies at finalRadius + sin(pi) * 0.25i. The rings start stacked
						// together and fan out as pi approaches PI/2.
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						// The rotation order matters. The flat ring is first tilted by the swing
						// angle, then pitched and finally yawed to match loc's view.
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);
						// Outer rings are bluer and larger, each 0.1 bigger in dust size than the
						// ring inside it.
						ParticleEffect.REDSTONE.display(player,
								new DustOptions(Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.1F * i), 0, 0, 0, 1, 1,
								l, 40);
						// Because of integer division, with 5 rings only rings 2, 3 and 4 get
						// sparks, and the optional crit particles.
						if (i >= rings / 2)
						{
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125F, 3, l, 40);
							if (crit)
								ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3F, 1, l, 40);
						}
					}
					// pi advances per angular sample, not per ring, so all rings at one angle
					// share the same spread.
					pi += radiusInc * 2.5;
				}

				// The sweep moves 40 degrees per tick and stops once it reaches endingDegrees.
				// Start 0 and end 160 draws on 4 ticks. An end of 180 draws a fifth tick that
				// overshoots to 200.
				degrees += 40;
				if (degrees >= endingDegrees)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Axe defaults: the radius is reduced by 1.25, four rings are drawn, there is no extra yaw or
	 * pitch, the base size is 0.9 and no smoke is added.
	 */
	default void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored)
	{
		drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 4);
	}

	default void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings)
	{
		drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9F, false);
	}

	/**
	 * Uses the same sweep as the sword arc. Dust grows only 0.05 per ring, the outer-half sparks
	 * are faster (0.15), and smoke replaces the crit option.
	 */
	default void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean smoke)
	{
		radius -= radiusNegation;
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		double finalRadius = radius;

		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);
						ParticleEffect.REDSTONE.display(player,
								new DustOptions(Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.05F * i), 0, 0, 0, 1,
								1, l, 40);
						if (i >= rings / 2)
						{
							if (smoke)
								ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.06F, 2, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15F, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}

				degrees += 40;
				if (degrees >= endingDegrees)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Spear arc with no short overloads, so callers must pass every parameter. The inner rings
	 * draw plain crit particles in place of coloured dust, which makes the tip look sharper than
	 * the outer band.
	 */
	default void drawSpearArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean crit)
	{
		radius -= radiusNegation;
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		double finalRadius = radius;

		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);

						// With 6 rings, rings 0, 1 and 2 are crit only. Rings 3 to 5 are dust, and
						// since rings / 2 is 3 they also get sparks.
						if (i <= rings / 3)
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0, 1, l, 40);
						else
						{
							ParticleEffect.REDSTONE.display(player, new DustOptions(
									Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.1F * i), 0, 0, 0, 1, 1,
									l, 40);
							if (i >= rings / 2)
							{
								ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125F, 3, l, 40);
								if (crit)
									ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3F, 1, l, 40);
							}
						}
					}
					pi += radiusInc * 2.5;
				}

				degrees += 40;
				if (degrees >= endingDegrees)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Dagger defaults: a smaller reduction (0.75), three rings, a smaller base size (0.65) and no
	 * ash.
	 */
	default void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored)
	{
		drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 0.75, 3);
	}

	default void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings)
	{
		drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.65F, false);
	}

	/**
	 * Uses the same sweep as the axe arc. The ash flag adds spread white ash to the outer half of
	 * the rings.
	 */
	default void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash)
	{
		radius -= radiusNegation;
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		double finalRadius = radius;

		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);
						ParticleEffect.REDSTONE.display(player,
								new DustOptions(Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.05F * i), 0, 0, 0, 1,
								1, l, 40);
						if (i >= rings / 2)
						{
							if (ash)
								ParticleEffect.WHITE_ASH.display(player, 0.1F, 0.1F, 0.1F, 0, 2, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15F, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}

				degrees += 40;
				if (degrees >= endingDegrees)
					this.cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Scythe defaults: a larger reduction (1.75), eight rings, a larger base size (1.1) and no
	 * white ash.
	 */
	default void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored)
	{
		drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.75, 8);
	}

	default void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings)
	{
		drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 1.1F, false);
	}

	/**
	 * The outer half of the rings always emits ash, smoke and sparks. The ash flag only adds white
	 * ash on top, so the scythe trail is the densest of the arcs.
	 */
	default void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash)
	{
		radius -= radiusNegation;
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);
		double finalRadius = radius;

		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i * 0.25)));
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);
						ParticleEffect.REDSTONE.display(player,
								new DustOptions(Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.05F * i), 0, 0, 0, 1,
								1, l, 40);
						if (i >= rings / 2)
						{
							if (ash)
								ParticleEffect.WHITE_ASH.display(player, 0.1F, 0.1F, 0.1F, 0.06F, 4, l, 40);
							// The outer half always emits four ash particles, one smoke particle
							// and three sparks, whatever the ash flag says.
							ParticleEffect.ASH.display(player, 0.1F, 0.1F, 0.1F, 0, 4, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(player, 0.1F, 0.1F, 0.1F, 0.06F, 1, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15F, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}

				degrees += 40;
				if (degrees >= endingDegrees)
					this.cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Forwards with smoke turned off.
	 */
	default void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash)
	{
		drawCurvedStab(plugin, player, loc, xRadius, zRadius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, baseSize, ash, false);
	}

	/**
	 * Separate x and z radii draw an elliptical sweep for a thrust. No radius reduction is applied
	 * here, so the radii passed in are the distances used for ring 0.
	 */
	default void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash, boolean smoke)
	{
		double radiusInc = Math.PI / (endingDegrees - startingDegrees);

		if (mirrored)
		{
			angle = 180 - angle;
			extraYaw *= -1;
		}

		loc = loc.clone();
		double finalAngle = angle;
		double finalExtraYaw = extraYaw;
		int gradiant = 70 / rings;
		Location finalLoc = loc;

		new BukkitRunnable()
		{
			double degrees = startingDegrees;
			double pi = 0;

			public void run()
			{
				/* Animation Drawing */
				for (double d = degrees; d < degrees + 40; d += 5)
				{
					double radian1 = FastMath.toRadians(d);
					for (int i = 0; i < rings; i++)
					{
						// cos(pi) is used here, unlike the sin(pi) in the other arcs. The rings
						// start fully fanned (0.25 per ring) and close together as pi approaches
						// PI/2.
						Vector vec = new Vector(FastMath.cos(radian1) * (xRadius + FastMath.cos(pi) * (i * 0.25)), 0,
								FastMath.sin(radian1) * (zRadius + FastMath.cos(pi) * (i * 0.25)));
						vec = VectorUtils.rotateZAxis(vec, finalAngle);
						vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
						vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
						Location l = finalLoc.clone().add(vec);
						ParticleEffect.REDSTONE.display(player,
								new DustOptions(Color.fromRGB(255, 255, 130 + gradiant * i), baseSize + 0.05F * i), 0, 0, 0, 1,
								1, l, 40);
						if (i >= rings / 2)
						{
							// Smoke is drawn only when ash is also set. smoke alone has no effect.
							if (ash)
							{
								ParticleEffect.WHITE_ASH.display(player, 0.1F, 0.1F, 0.1F, 0, 3, l, 40);
								if (smoke)
									ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.1F, 1, l, 40);
							}
							ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15F, 3, l, 40);
						}
					}
					pi += radiusInc * 2.5;
				}

				degrees += 40;
				if (degrees >= endingDegrees)
					this.cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Arrow defaults: launch ring speed 1.35, no sparkle ring, no clouds, a single pierce, no
	 * super launch, and the weapon's attack range.
	 */
	default void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed)
	{
		fireArrow(plugin, player, loc, weapon, damage, velocity, arrowRings, ringSpeed, false, false, 1);
	}

	default void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces)
	{
		fireArrow(plugin, player, loc, weapon, damage, velocity, 1.35F, arrowRings, ringSpeed, sparkleRing, clouds, pierces, false);
	}

	default void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch)
	{
		fireArrow(plugin, player, loc, weapon, damage, velocity, launchRingSpeed, arrowRings, ringSpeed, sparkleRing, clouds, pierces, superLaunch, weapon.mAttackRange);
	}

	/**
	 * Launches a gravity-free arrow along the player's look direction. Gravity is turned on after
	 * it has flown a quarter of the range. Hits deal weapon damage with optional Marksmanship
	 * bonuses that scale with the distance flown.
	 */
	default void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch, double range)
	{
		// The arrow spawns at the original loc. The later reassignments of loc move only the
		// launch particles.
		Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
		arrow.setShooter(player);
		final PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// The cast yields null when the player lacks the ability, and the hit callback checks for
		// that before reading bonuses.
		Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");

		// The launch rings are drawn one block ahead of loc along the player's look direction.
		loc = loc.clone().add(player.getLocation().getDirection());
		// The launch animation is a per-player option. The arrow itself is fired either way.
		if ((Boolean) data.mOptions.getOptionValue(RPGOption.BOW_LAUNCH_ANIMATION))
		{
			drawParticleCircleExplosion(player, loc, 0, 0.75, 90, 1, 20, launchRingSpeed, false,
					ParticleEffect.CRIT);
			drawParticleCircleExplosion(player, loc, 0, 0.8, 90, 0.5, 10, launchRingSpeed, false,
					ParticleEffect.ELECTRIC_SPARK);
			if (clouds)
				drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 0.75, 30, 0.5F, false,
						ParticleEffect.SMOKE_NORMAL);
			if (superLaunch)
			{
				// A super launch adds a second, smaller pair of rings half a block farther ahead.
				loc = loc.clone().add(player.getLocation().getDirection().multiply(0.5));
				drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
				drawParticleCircleExplosion(player, loc, 0, 0.6, 90, 0.5, 10, launchRingSpeed, false,
						ParticleEffect.ELECTRIC_SPARK);
			}
		}
		// The speed comes from the player's look direction, not from loc's direction.
		arrow.setVelocity(player.getLocation().getDirection().multiply(velocity));
		arrow.setGravity(false);
		arrow.setCritical(false);
		// The SpecializedProjectile carries the pierce count and runs the callbacks below.
		final SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		sProj.maxPierces = pierces;
		sProj.setFunctions(new CodeSnip()
		{
			// Per-arrow state: the last position, the total path length and a counter used to skip
			// drawing rings on the first tick.
			Location prev = arrow.getLocation();
			double distance = 0;
			int ringTicks = -1;

			@Override
			public void tick()
			{
				Location loc = arrow.getLocation();
				// Summing the hops between positions measures the path flown, including any drop
				// after gravity turns on, rather than the straight-line distance from the launch
				// point.
				distance += prev.distance(loc);
				prev = loc.clone();

				loc.add(arrow.getVelocity().normalize());
				// ringTicks starts at -1, so the first tick draws no ring. Every later tick draws
				// a ring one block ahead of the arrow, facing its current velocity.
				ringTicks++;
				if (ringTicks > 0)
				{
					loc.setDirection(arrow.getVelocity().normalize());
					if (sparkleRing)
						drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true,
								ParticleEffect.CRIT, ParticleEffect.ELECTRIC_SPARK);
					else
						drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true,
								ParticleEffect.CRIT);
				}

				// For example, range 40 keeps the arrow flat for its first 10 blocks of path.
				if (distance >= range * 0.25)
				{
					arrow.setGravity(true);
				}
			}

			@Override
			public void runOnTarget(Entity entity)
			{
				if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity))
				{
					DamageParameters info = new DamageParameters();
					info.entity = (LivingEntity) entity;
					info.weapon(weapon);
					info.attackType(AttackType.MELEE);
					// While the projectile's pierces counter is above zero, a hit uses only a
					// fifth of the damage multiplier.
					if (sProj.pierces > 0)
						info.damageMultiplier(damage * 0.2);
					else
						info.damageMultiplier(damage);
					// Marksmanship bonuses depend on the distance at the moment of the hit. Index
					// 0 adds to extraStats and index 1 adds to critChance.
					if (marksmanship != null)
					{
						info.extraStats += marksmanship.getBonuses(distance)[0];
						info.critChance += marksmanship.getBonuses(distance)[1];
					}
					if (clouds)
					{
						player.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.25F, 1.5F);
						ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15F, 6, arrow.getLocation(), 40);
					}
					// The hit is reported as a melee attack type even though it comes from an
					// arrow.
					data.abilityDamage(info);
				}
			}
		});
	}

	/**
	 * Bolt defaults: speed 0.65 per step, one pierce and size 1.5.
	 */
	default void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon,
			double damage)
	{
		fireBolt(plugin, player, loc, dir, data, weapon, damage, 0.65, 1);
	}

	default void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon,
			double damage, double speed, int pierces)
	{
		fireBolt(plugin, player, loc, dir, data, weapon, damage, speed, pierces, 1.5F);
	}

	/**
	 * Fires a straight magical bolt that moves two steps per tick. Its first hit deals full damage
	 * and later hits deal 0.2 times the damage, until pierces hits or the weapon range is reached.
	 */
	default void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon,
			double damage, double speed, int pierces, float size)
	{
		// The launch circle is drawn two blocks ahead, but the bolt's box starts at loc itself.
		Location l = loc.clone().add(dir.clone().multiply(2));
		Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 1, 0, 0, 30, 1.35F, false,
				ParticleEffect.CRIT_MAGIC);
		double range = weapon.mAttackRange;
		World world = loc.getWorld();

		new BukkitRunnable()
		{
			// The collision box is one block across and is shifted in place, so it always marks
			// the bolt's current position.
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);

			double distance = 0;
			double angle = 0;
			final List<UUID> hits = new ArrayList<>();

			public void run()
			{
				// Two steps per tick give 1.3 blocks per tick at the default speed.
				for (int i = 0; i < 2; i++)
				{
					distance += speed;

					box.shift(dir.clone().multiply(speed));
					Location l = box.getCenter().toLocation(loc.getWorld());
					l.setDirection(dir);

					// When the block at the centre is solid, this tick's stepping ends there. The
					// task is cancelled only if the bolt's box overlaps the block's bounding box.
					if (l.getBlock().getType().isSolid())
					{
						BoundingBox blockBox = l.getBlock().getBoundingBox();
						if (box.overlaps(blockBox))
						{
							cancel();
							world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35F);
							world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2F);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 10, l, 40);
							ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
						}
						return;
					}

					// Two particles 180 degrees apart, rotated 12 degrees more on each step, draw
					// a double spiral around the path.
					for (int j = 0; j < 2; j++)
						Utils.drawParticleCircleExplosion(player, l, angle + 180 * (double) j, 1.15, 0, 0, 2, 0, 0,
								1, 0.7F, true, ParticleEffect.CRIT_MAGIC);

					ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(173, 230, 255), size), 0.11F,
							0.11F, 0.11F, 1, 3, l, 40);
					ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(207, 240, 255), size), 0.11F,
							0.11F, 0.11F, 1, 3, l, 40);

					for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity))
					{
						LivingEntity entity = (LivingEntity) ent;
						// The hits list stops the same entity being damaged on a later step. Any
						// hit after the first uses 0.2 times the damage.
						if (!hits.contains(entity.getUniqueId()) && Utils.canBeDamaged(player, entity))
						{
							data.abilityDamage(new DamageParameters(entity).weapon(weapon).damageType(DamageType.MAGICAL)
									.attackType(AttackType.MELEE).damageMultiplier(damage * (hits.size() > 0 ? 0.2 : 1)));
							world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35F);
							world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2F);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 10, l, 40);
							ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
							hits.add(entity.getUniqueId());
							// With one pierce, the first hit ends the bolt. A pierces value of
							// zero or less also ends it on the first hit, since size 1 is already
							// at least that value.
							if (hits.size() >= pierces)
							{
								cancel();
								return;
							}
						}
					}

					angle += 12;
				}

				// The range is checked once per tick, after both steps. With range 20 and speed
				// 0.65, the bolt stops on its 16th tick at 20.8 blocks.
				if (distance >= range)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Forwards without the explosion.
	 */
	default void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon,
			double damage, double angle)
	{
		fireHomingBolt(plugin, target, tLoc, player, data, weapon, damage, angle, false);
	}

	default void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon,
			double damage, double angle, boolean explode)
	{
		// The 90 degree shift sets where on the circle below the bolt's initial sideways push
		// starts.
		angle += 90;
		// The bolt starts 1.25 above the player's feet and half a block behind along the
		// horizontal facing.
		Location loc = player.getLocation().add(0, 1.25, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
		Utils.drawParticleCircleExplosion(player, loc, 0, 0.75, 0, 90, 0, 0, 0, 30, 1.15F, false, ParticleEffect.CRIT_MAGIC);
		// A live target overrides tLoc, and steering later re-reads the target's position on every
		// step. tLoc is used only when there is no target.
		tLoc = target != null ? target.getLocation() : tLoc;
		// A 1.5 offset on a circle, tilted by 100 degrees and turned to the player's yaw, gives
		// the bolt a curved opening velocity before steering takes over.
		Vector vec = new Vector(FastMath.cos(Math.toRadians(angle)) * 1.5, 0, FastMath.sin(Math.toRadians(angle)) * 1.5);
		vec = VectorUtils.rotateXAxis(vec, 100);
		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
		Vector finalVec = vec;
		World world = loc.getWorld();
		Location finalTLoc = tLoc;

		new BukkitRunnable()
		{
			// Closer targets steer harder. With an attack range of 16 and a target 10 blocks away,
			// the value is 0.08 + (1 - 10/20) * 0.4 = 0.28.
			final double arcCurve = 0.08 + (1 - (loc.distance(finalTLoc) / (weapon.mAttackRange + 4))) * 0.4;
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			int t = 0;
			final Vector dir = finalVec.clone();
			// This field shadows the method's angle parameter. Inside run it only spins the trail
			// particles.
			double angle = 0;
			// Remembers the entity hit directly, so the explosion splash does not damage it a
			// second time.
			UUID hit = null;

			private void impact(Location l)
			{
				// The exploding variant deals 0.2 times the damage to every damageable entity in a
				// box reaching 2 blocks sideways and 2.5 blocks vertically, except the direct hit.
				if (explode)
				{
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.85F);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 0.85F);
					world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1, 1.1F);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 25, l, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.2F, 30, l, 40);
					for (Entity e : l.getWorld().getNearbyEntities(l, 2, 2.5, 2))
					{
						if (Utils.canBeDamaged(player, e) && (hit == null || !hit.equals(e.getUniqueId())))
							data.abilityDamage(new DamageParameters((LivingEntity) e).weapon(weapon).damageType(DamageType.MAGICAL)
									.attackType(AttackType.MELEE).damageMultiplier(damage * 0.2));
					}
					Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 0, 0, 0, 42, 1.5F, true,
							ParticleEffect.CRIT_MAGIC);
				}
				else
				{
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35F);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2F);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 10, l, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
				}
			}

			public void run()
			{
				t++;
				boolean cancel = false;
				// Three steps per tick. Each step moves the box by dir, whose length is capped at
				// 0.55.
				for (int i = 0; i < 3; i++)
				{
					Location l = box.getCenter().toLocation(loc.getWorld());
					// Steering runs only for the first 30 ticks. After that the bolt flies
					// straight on its last direction until it hits or times out.
					if (t <= 30)
					{
						dir.add(Utils.getDirectionTo(target != null ? target.getLocation().add(0, 1, 0) : finalTLoc, l).multiply(arcCurve));
						// Capping the length after adding the pull keeps the speed at 0.55 per
						// step at most, while the direction keeps turning toward the target.
						if (dir.length() > 0.55)
							dir.normalize().multiply(0.55);
					}
					l.setDirection(dir);

					for (int j = 0; j < 2; j++)
						Utils.drawParticleCircleExplosion(player, l, this.angle + 180 * (double) j, 1.15, 0, 0, 2, 0, 0,
								1, 0.7F, true, ParticleEffect.CRIT_MAGIC);

					ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(173, 230, 255), explode ? 1.8F : 1.5F),
							0.13F, 0.13F, 0.13F, 1, 3, l, 40);
					ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(207, 240, 255), explode ? 1.8F : 1.5F),
							0.13F, 0.13F, 0.13F, 1, 3, l, 40);

					if (explode)
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.35F, 4, l, 40);

					// Without a target, the bolt counts as arriving once it is within half a block
					// of the fixed point.
					if (!(target != null) && l.distance(finalTLoc) < 0.5)
					{
						impact(l);
						cancel();
						break;
					}
					else
					{
						// cancel() only stops future runs, so the local flag is needed to break
						// out of the remaining steps of this tick.
						for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity))
						{
							LivingEntity entity = (LivingEntity) ent;
							if (Utils.canBeDamaged(player, entity))
							{
								data.abilityDamage(new DamageParameters(entity).weapon(weapon).damageType(DamageType.MAGICAL)
										.attackType(AttackType.MELEE).damageMultiplier(damage));
								hit = entity.getUniqueId();
								impact(l);
								cancel();
								cancel = true;
								break;
							}
						}
					}

					// The box still moves once after a hit, before the loop breaks.
					box.shift(dir);
					if (cancel)
						break;
					angle += 12;
				}
				// This is a hard lifetime of 100 ticks, so a bolt that never connects disappears.
				if (t >= 100)
					cancel();
			}
		}.runTaskTimer(plugin, 0, 1);
	}

	/**
	 * Traces the entire beam within this one call, with no scheduler. It advances 0.333 blocks per
	 * step, stops at the first solid block, and damages up to 5 distinct entities at full damage
	 * each.
	 */
	default void fireBeam(Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage)
	{
		Location l = loc.clone().add(dir.clone().multiply(1.5));
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2F, 15, l, 40);
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.25F, 20, l, 40);
		l.add(dir.clone().multiply(0.5));
		Utils.drawParticleCircleExplosion(player, l, 0, 0.75, 0, 90, 1, 0, 0, 40, 1.35F, false,
				ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(player, l, 0, 0.85, 0, 90, 1, 0, 0, 40, 1.35F, false,
				ParticleEffect.ELECTRIC_SPARK);
		// The smoke and flame rings are centred on loc itself, not on the shifted muzzle point l.
		drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.5F, false, ParticleEffect.SMOKE_NORMAL);
		drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.3F, false, ParticleEffect.SOUL_FIRE_FLAME);

		double range = weapon.mAttackRange;
		World world = loc.getWorld();
		// The beam's box starts at loc and is shifted along dir, so the muzzle offset above
		// affects only the particles.
		BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
		double distance = 0;
		double angle = 0;
		Set<UUID> hits = new HashSet<UUID>();
		// The loop also ends on a solid block or after the fifth hit, both through return.
		while (distance <= range)
		{
			box.shift(dir.clone().multiply(0.333));
			l = box.getCenter().toLocation(loc.getWorld());
			l.setDirection(dir);

			if (l.getBlock().getType().isSolid())
			{
				world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35F);
				world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2F);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 10, l, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
				return;
			}

			// The spiral shrinks as the beam travels: at half the range its particle speed is
			// 0.35, and at full range it is near zero.
			for (int j = 0; j < 2; j++)
				Utils.drawParticleCircleExplosion(player, l, angle + 180 * (double) j, 0.25, 0, 0, 2, 0, 0, 1,
						(float) (0.7F * (1 - distance / range)), true, ParticleEffect.CRIT_MAGIC);

			ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(173, 230, 255), 1.5F), 0.11F, 0.11F,
					0.11F, 1, 3, l, 40);
			ParticleEffect.REDSTONE.display(player, new DustOptions(Color.fromRGB(207, 240, 255), 1.5F), 0.11F, 0.11F,
					0.11F, 1, 3, l, 40);

			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1F, 0.1F, 0.1F, 0, 1, l, 40);

			for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity))
			{
				LivingEntity entity = (LivingEntity) ent;
				// Set.add returns false for an entity already hit, so each entity is damaged at
				// most once even though the box overlaps it over several steps.
				if (Utils.canBeDamaged(player, entity) && hits.add(entity.getUniqueId()))
				{
					data.abilityDamage(new DamageParameters(entity).weapon(weapon).damageType(DamageType.MAGICAL)
							.attackType(AttackType.MELEE).damageMultiplier(damage));
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35F);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2F);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225F, 10, l, 40);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15F, 55, l, 40);
					// Returns after the fifth distinct hit, so the beam damages at most five
					// entities.
					if (hits.size() >= 5)
						return;
				}
			}

			angle += 10;
			distance += 0.333;
		}
	}

	/**
	 * Spreads points evenly on a ring of the given radius around loc, oriented like the shifted
	 * loc view. At each point it fires every listed effect with the normalized outward-and-up
	 * vector as the offset and a count of 0.
	 */
	default void drawParticleCircleExplosion(Player player, Location loc, double angle, double radius, double pitch, double y,
			int points, float speed, boolean atOrigin, ParticleEffect... effects)
	{
		for (int i = 0; i < points; i++)
		{
			// For example, 20 points puts one every 18 degrees. A points value of 0 draws nothing.
			double radian = Math.toRadians(360.0 / points * i);
			Vector vec = new Vector(FastMath.cos(radian) * radius, y, FastMath.sin(radian) * radius);
			vec = VectorUtils.rotateZAxis(vec, angle);
			vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + pitch);
			vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			// The y term tilts the direction out of the ring plane. With radius 1 and y 1, the
			// tilt is 45 degrees.
			vec = vec.normalize();

			// This second vector has no y term, so it places the particle on the flat ring while
			// the first vector sets its direction.
			Vector nonYVec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
			nonYVec = VectorUtils.rotateZAxis(nonYVec, angle);
			nonYVec = VectorUtils.rotateXAxis(nonYVec, -loc.getPitch() + pitch);
			nonYVec = VectorUtils.rotateYAxis(nonYVec, loc.getYaw());
			Location l = loc.clone().add(nonYVec);

			// With atOrigin set, every particle starts at the centre and only the direction
			// differs, which gives a burst outward from one point.
			for (ParticleEffect effect : effects)
				effect.display(player, (float) vec.getX(), (float) vec.getY(), (float) vec.getZ(), speed, 0,
						atOrigin ? loc : l, 150);
		}
	}
}
