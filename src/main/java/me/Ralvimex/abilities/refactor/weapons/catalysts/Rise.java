/*
 * Casts a ground wave. After the channel, a line of eight points beside the caster moves forward
 * 0.85 blocks per tick along the horizontal look direction, drawing particles and damaging
 * enemies. Each tick, a box is built around the line and stored in mBox only for the call to
 * mechanic 0, which reads it along with mCastLocation and mHits. mHits is cleared at the start of
 * each successful cast, so a target is damaged and knocked up only once per wave.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Rise extends Skill
{

	/**
	 * Damage area for the current tick. It is set only around the mechanic call and is null
	 * otherwise, so the mechanic depends on being run from the wave task.
	 */
	private BoundingBox mBox;
	/**
	 * Where the caster stood when the wave fired; it is the origin passed to the knock-up.
	 */
	private Location mCastLocation;
	private final Set<UUID> mHits = new HashSet<>();

	public Rise(Core plugin)
	{
		super(plugin);

		mId = "Rise";
		mName = "Rise";
		mShortName = "RISE";

		mCooldown = 240;
		mWeaponType = WeaponType.CATALYST;
		mMana = 12;
		mChannelTime = 30;
		mLevel = 3;
		mRole = SkillRole.MAGICAL;

		mDescription = "Expel a wave of mana that travels along the ground, dealing %d%% Magical Damage to all enemies in a line and knocking them up.";

		mSkillMultipliers.add(new SkillMultiplier("Rise Damage", 0.65, 2.0, true)
				.setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

		mCastMechanics.add(() ->
		{
			Location l = getMechanicLocation();
			// Targets come from mBox, not from a radius around l; l is used only for its world.
			for (Entity entity : l.getWorld().getNearbyEntities(mBox))
			{
				if (Utils.canBeDamaged(mEntity, entity))
				{
					LivingEntity le = (LivingEntity) entity;

					// Only hit each entity once per cast
					if (mHits.add(le.getUniqueId()))
					{
						// Knock off feet
						Utils.KnockAway(mCastLocation, le, 0, 0.85f);

						mData.skillDamage(new DamageParameters(le).damageType(DamageType.MAGICAL).attackParameters(mParameters)
								.skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					}
				}
			}

			return false;
		});
	}

	@Override
	protected void onBeginCast()
	{
		World world = mEntity.getWorld();
		Location loc = mEntity.getEyeLocation();
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.1f);
	}

	@Override
	protected void onTickCast(int ticks)
	{
		// Particle effect around the player
		Location loc = mEntity.getLocation().add(0, 1, 0);
		Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8D, 0.8D, 0.8D, loc, 3);
		Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8D, 0.8D, 0.8D, loc, 3);
	}

	@Override
	protected void onSuccessfulCast()
	{
		mHits.clear();
		Location loc = mEntity.getLocation();
		// getLocation returns a new Location, so this origin stays fixed for the whole wave.
		mCastLocation = loc;
		World world = loc.getWorld();

		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.25f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 0.9f);

		List<Location> locs = new ArrayList<>();

		// Start in a flat line, rotate by player's yaw, and spawn a location every 0.5 blocks along each axis
		for (double i = -2.0D; i < 2.0D; i += 0.5D)
		{
			Vector point = new Vector(i, 0, i);
			point = VectorUtils.rotateYAxis(point, loc.getYaw() + 135);
			locs.add(loc.clone().add(point).add(0, 0.1, 0));
		}

		new BukkitRunnable()
		{
			// The look direction is flattened to the horizontal and scaled to 0.85, so the wave
			// moves 0.85 blocks per tick whatever the caster's pitch.
			final Vector dir = loc.getDirection().setY(0).normalize().multiply(0.85D);
			int t = 0;

			@Override
			public void run()
			{
				t++;
				for (Location loc : locs)
				{
					// The points in locs are moved in place, so each tick continues from the last.
					// This loop variable hides the outer loc.
					loc.add(dir);

					//Particle
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0.15f, 0.1f, 0.15f, 0.45f, 3, loc, 40.0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.15f, 0.1f, 0.15f, 0.03f, 1, loc, 40.0);

					// Colored mana particles
					Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3D, 0.6D, 0.3D, loc, 3);
					Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3D, 0.6D, 0.3D, loc, 3);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40.0);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40.0);
				}

				// Make a box around the particles for damage location
				BoundingBox box = BoundingBox.of(locs.get(0), locs.get(locs.size() - 1))
						.expand(0, 1.25D, 0);

				// The shift places the hit box one step ahead of the particles just drawn.
				box.shift(dir);
				Location l = box.getCenter().toLocation(loc.getWorld());

				mBox = box;

				executeMechanicWithLocation(mCastMechanics.get(0), l);

				mBox = null;

				// The wave runs for attack range × 0.75 ticks. For example, a range of 20 gives 15
				// ticks and about 12.75 blocks of travel.
				if (t >= mParameters.getAttackRange() * 0.75D)
				{
					cancel();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);
	}
}
