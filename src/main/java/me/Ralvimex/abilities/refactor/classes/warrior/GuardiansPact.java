/*
 * Warrior stance skill. While its stance is active, it multiplies every threat amount passed to
 * onThreatGenerate by THREAT_GENERATION. When the stance starts, it plays four sounds, two
 * particle-circle bursts and an explosion puff, then spends twenty ticks drawing a three-strand
 * ring that swells and collapses around the wearer. The constructor registers three multipliers
 * alongside a description with three %d slots.
 */
package me.Ralvimex.abilities.refactor.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GuardiansPact extends Skill
{
	/**
	 * Serves both as the listed bonus value and as the direct threat multiplier, so 10 threat
	 * becomes 50.
	 */
	private static final double THREAT_GENERATION = 5.0;

	public GuardiansPact(Core plugin)
	{
		super(plugin);
		mId = "Guardian's Pact";
		mName = "Guardian's Pact";
		mClass = ClassType.WARRIOR;
		mAlwaysActive = true;
		mPassive = true;
		mStance = true;
		mMaxSkillLevel = 0;
		mRole = SkillRole.TANK;
		mDescription = "Increases your Threat Generation by %d%%. In addition, reduces all damage taken by %d%%, but reduces your damage dealt by %d%%.";
		mSkillMultipliers.add(new SkillMultiplier("Threat Generation Bonus", THREAT_GENERATION, 1.0, 1, false, true));
		mSkillMultipliers.add(new SkillMultiplier("Damage Taken Reduction", 0.2, 1.0, 1, false, true));
		mSkillMultipliers.add(new SkillMultiplier("Damage Dealt Reduction", 0.15, 1.0, 1, false, true));
	}

	@Override
	public void onThreatGenerate(ThreatGeneratedEvent event)
	{
		// Threat passes through unchanged whenever the stance is not active.
		if (isStanceActive())
			event.setThreat(event.getThreat() * THREAT_GENERATION);
	}

	@Override
	public void onStanceInitialize()
	{
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.25f, 1.25f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		// Zero pitch and yaw give both bursts a fixed orientation, whichever way the wearer faces.
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0,
			0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0,
			0, 0, 0, 50, 0.35f, false, ParticleEffect.END_ROD);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 25, mEntity.getLocation(), 40.0);
		// Runs every tick, and each run advances rotation by 16 degrees in two 8-degree steps. It
		// draws three strands 120 degrees apart one block above the wearer's current position, so
		// the ring follows the wearer as they move.
		new BukkitRunnable()
		{
			int t = 0;
			double rotation = 0.0;
			double radius = 0.0;
			@Override
			public void run()
			{
				t++;
				for (int i = 0; i < 2; i++)
				{
					rotation += 8.0;
					// Radius follows half a sine wave over t = 1 to 20: about 0.39 at t = 2, 1.25
					// at t = 10 and back to 0 at t = 20.
					radius = 1.25 * Math.sin((Math.PI * t) / 20);
					for (int strand = 0; strand < 3; strand++)
					{
						double radian1 = Math.toRadians(rotation + strand * 120);

						Vector vec = new Vector(FastMath.cos(radian1) * radius, 0, FastMath.sin(radian1) * radius);
						Location l = mEntity.getLocation().add(0, 1, 0).clone().add(vec);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 255, 255), 1.1f), 0, 0,
							0, 1, 1, l, 40.0);
					}
				}

				// Ends after the twentieth run with a final burst of end rod particles at chest
				// height.
				if (t >= 20)
				{
					this.cancel();
					ParticleEffect.END_ROD.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation().add(0, 1, 0), 40.0);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}


}
