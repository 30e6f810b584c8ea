/*
 * Passive rogue skill that reacts to incoming damage. It fires when the skill is off cooldown and
 * a hit would leave the wearer's health plus absorption above zero but at most 35% of maximum
 * health. When it fires, it plays an expanding smoke ring, two dust arcs and five sounds, then
 * debuffs each damageable living entity near the wearer. It then grants the wearer a buff carrying
 * a shield and starts the cooldown. Everything runs inside onSkillDamaged, and putOnCooldown at
 * the end is what stops the next hit from firing it again.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.ShadowsShroudBuff;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.ShadowsShroudDebuff;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShadowsShroud extends Skill
{
	/**
	 * Horizontal half-extent of the box searched for enemies; the smoke ring also stops once it
	 * grows to this plus one block.
	 */
	private static final double RADIUS = 4.0;

	public ShadowsShroud(Core plugin)
	{
		super(plugin);
		mId = "Shadow's Shroud";
		mName = "Shadow's Shroud";
		mShortName = "SHROUD";
		mClass = ClassType.ROGUE;
		mPassive = true;
		mLevel = 10;
		mCooldown = 30 * 60;
		mRole = SkillRole.TANK;
		mDescription =
			"If you take damage that would put you below 35%% of your maximum health, enact Shadow's Shroud, reducing enemies within 4 blocks Movement Speed by 25%% and afflicting them with paralysis for 4 seconds, then granting you 20%% Movement Speed and a shield that absorbs damage equivalent to 30%% of your maximum health for 10 seconds.";
	}

	@Override
	public void onSkillDamaged(SkillDamageEvent event)
	{
		// Health fraction left after this hit, counting absorption
		double healthPercent =
			(mEntity.getHealth() + mData.getAbsorption() - event.getFinalDamage())
				/ mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		// A lethal hit (remainder at or below zero) never triggers. Example: max health 40, health
		// 20, absorption 0 and damage 8 give 12 / 40 = 0.3, which triggers; damage 4 gives 0.4,
		// which returns.
		if (isOnCooldown() || healthPercent <= 0.0 || healthPercent > 0.35)
			return;

		// Smoke ring drawn every tick from now on around a point captured once at trigger time;
		// each run adds two rings 0.5 blocks apart, each of 72 points at 5-degree steps.
		new BukkitRunnable()
		{
			double radius = 0.0;
			final Location loc = mEntity.getLocation().add(0.0, 0.15, 0.0);
			@Override
			public void run()
			{
				for (int i = 0; i < 2; i++)
				{
					radius += 0.5;
					for (int degree = 0; degree < 360; degree += 5)
					{
						double radian = Math.toRadians(degree);
						Vector vec = new Vector(FastMath.cos(radian) * radius, 0.0, FastMath.sin(radian) * radius);
						Location l = loc.clone().add(vec);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 1, l, 40.0);
					}
				}

				// The radius reaches 1.0, 2.0, up to 5.0 after the fifth run, so the ring lasts
				// five ticks and ten rings before cancelling.
				if (radius >= RADIUS + 1)
					this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);

		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		// Zero pitch removes vertical tilt from the location the arcs are drawn from.
		loc.setPitch(0);
		World world = loc.getWorld();
		// For each point, the callback blends dust colour from the shadow colour toward a
		// blue-grey by rings / 6 and sizes it 0.9 + 0.1 * rings (ring 3 is halfway and size 1.2).
		// From ring 4 on, it adds ash and smoke.
		Utils.drawCleaveArc(mPlugin, loc, 3, 18, 180, 390, false, 6, 90, 0.0, 0.225, (l, rings) ->
		{
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
				new Particle.DustOptions(
					Utils.getTransition(AbilityElement.SHADOW.getColor().mixColors(), Color.fromRGB(102, 114, 173), rings / 6d),
					0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40.0);
			if (rings >= 4)
			{
				ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.0f, 3, l, 40.0);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.075f, 1, l, 40.0);
			}
		});
		// Second arc with the same callback, using -18 and a different angle span to mirror the
		// first.
		Utils.drawCleaveArc(mPlugin, loc, 3, -18, 0, 210, false, 6, 90, 0.0, 0.225, (l, rings) ->
		{
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
				new Particle.DustOptions(
					Utils.getTransition(AbilityElement.SHADOW.getColor().mixColors(), Color.fromRGB(102, 114, 173), rings / 6d),
					0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40.0);
			if (rings >= 4)
			{
				ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.0f, 3, l, 40.0);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.075f, 1, l, 40.0);
			}
		});
		world.playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.25f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.8f);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.25f, 0.75f);
		world.playSound(loc, Sound.ENTITY_SKELETON_CONVERTED_TO_STRAY, 1.25f, 0.65f);

		// The box reaches 4 blocks each way horizontally and 4 vertically around the wearer.
		for (Entity e : mEntity.getNearbyEntities(RADIUS, 4, RADIUS))
		{
			if (!Utils.canBeDamaged(mEntity, e))
				continue;

			LivingEntity le = (LivingEntity) e;
			EntityData eData = mPlugin.mEntityManager.getEntityData(le);
			// The debuff is stored on entity data, so entities the manager knows nothing about are
			// skipped.
			if (eData == null)
				continue;

			TemporaryStatus status = eData.addTemporaryStatus(
				new ShadowsShroudDebuff(mPlugin, mData, mParameters, 0.0, this));
			// 4 * 20 = 80; the duration is set before run() starts the status.
			status.mTime = 4 * 20;
			status.run();
		}

		TemporaryStatus status = mData.addTemporaryStatus(
			new ShadowsShroudBuff(mPlugin, mData, mParameters, 0.0, this));
		status.mTime = 10 * 20;
		// Shield is 30% of maximum health, e.g. 12 absorption for a 40 maximum.
		status.mAbsorption = mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.3;
		status.run();

		// Reached only after a successful trigger, so early returns leave the cooldown untouched.
		putOnCooldown();
	}
}
