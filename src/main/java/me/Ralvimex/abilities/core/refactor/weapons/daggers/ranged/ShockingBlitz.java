/*
 * Runs a dagger skill that slashes around the caster five times and paralyses whatever the last
 * slash hits. The constructor sets the skill's stats and registers two cast mechanics that share
 * one damage multiplier: mechanic 0 only deals damage, and mechanic 1 deals damage and then
 * applies or refreshes paralysis. onBeginCast plays the charge-up effects while channelling,
 * unless the Prepared Blitz upgrade is active. onSuccessfulCast then starts a timer that runs once
 * per tick, fires mechanic 0 on each of the first four ticks and mechanic 1 on the fifth.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillUpgrade;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.ShockingBlitzParalyze;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShockingBlitz extends Skill {

	private static final double RADIUS = 4.0;
	/**
	 * YAWS, PITCHES and ANGLES are read with the same index t for each of the four ordinary
	 * slashes, so all three arrays must stay as long as YAWS, which decides how many slashes come
	 * before the finale.
	 */
	private static final float[] YAWS = {37.5f, -139f, 105f, -64f};
	private static final float[] PITCHES = {0, 9f, -5f, 4f};
	private static final float[] ANGLES = {15, -10, 45, 20};

	public ShockingBlitz(Core plugin) {
		super(plugin);

		mId = "Shocking Blitz";
		mName = "Shocking Blitz";
		mShortName = "ShBl";
		mCooldown = 260;
		mWeaponType = WeaponType.DAGGER;
		mMana = 13;
		mLevel = 4;
		mChannelTime = 12;
		mDescription = "Perform a series of 5 lightning-fast attacks around you in a 4 block radius, dealing %d%% Physical Lightning Damage. The final attack will inflict paralysis on the enemies in range, preventing them from being able to attack for 3 seconds.";

		mSkillMultipliers.add(new SkillMultiplier("Shocking Blitz Damage", 0.6, 2.0, 5, true));
		// Mechanic 0, used for each ordinary slash, damages every damageable entity near the
		// caster and returns true if it hit at least one, which lets the caller play a hit sound.
		mCastMechanics.add((SkillMechanicCast) () -> {
			boolean hit = false;
			// getNearbyEntities takes half-extents, so this searches an 8×8×8 box centred on the
			// caster rather than a sphere of radius 4.
			for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					// The cast assumes that Utils.canBeDamaged only accepts living entities.
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.element(AbilityElement.LIGHTNING)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					hit = true;
				}
			}

			return hit;
		});
		// Mechanic 1, used only for the finale, deals the same damage and also paralyses each
		// entity hit.
		mCastMechanics.add((SkillMechanicCast) () -> {
			boolean hit = false;
			for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.element(AbilityElement.LIGHTNING)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					if (eData != null) {
						// A paralysis this caster already applied is found here and has only its
						// timer reset to 60, so repeated casts extend one status instead of
						// stacking copies.
						TemporaryStatus status = eData.getStatusApplied(mEntity, ShockingBlitzParalyze.class);
						if (status == null) {
							// A new status is given its target and timer, then started with run()
							// right after it is added.
							status = eData.addTemporaryStatus(new ShockingBlitzParalyze(mPlugin, mData, mParameters, mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown), this));
							status.mEntity = le;
							status.mTime = 60;
							status.run();
						} else {
							status.mTime = 60;
						}
					}

					hit = true;
				}
			}

			return hit;
		});

		mUpgrades.addAll(Arrays.asList(
				new SkillUpgrade("paralyzed_movement", "Paralyzed Movement", "Enemies hit have their Movement Speed reduced by 15% for 3 seconds.", 1),
				new SkillUpgrade("prepared_blitz", "Prepared Blitz", "Shocking Blitz no longer has a Channel Time.", 1)
		));
	}

	@Override
	protected void onBeginCast() {
		// With Prepared Blitz, the channel counter is set straight to its full value and the
		// charge-up visuals and sounds are skipped.
		if (isUpgradeActive("prepared_blitz")) {
			mChannelTicks = mChannelTime;
			return;
		}
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

		World world = l.getWorld();
		world.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.15f);
		world.playSound(l, Sound.ENTITY_GUARDIAN_ATTACK, 1.5f, 1.4f);
		world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 0.85f);

		// Grows a dust ring by 0.33 blocks each tick. It passes 4.0 on the 13th tick (about 4.29)
		// and then stops. Its colour fraction is radius / 3.5.
		new BukkitRunnable() {
			double radius = 0;
			final Location loc = l.clone();
			@Override
			public void run() {
				radius += 0.33;
				for (int degree = 0; degree < 360; degree += 8) {
					double radian = Math.toRadians(degree);
					Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
					Location l = loc.clone().add(vec);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, 
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (this.radius / 3.5)), 1.0f),  
							0, 0, 0, 1, 1, l, 40);
				}
				// cancel() only prevents later runs, so the ring drawn in this tick is still
				// shown.
				if (radius >= RADIUS) this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	protected void onSuccessfulCast() {
		Location l = mEntity.getLocation();
		World world = l.getWorld();
		world.playSound(l, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 2f);
		world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 2f);

		// Plays five slashes one tick apart: t = 0 to 3 are ordinary slashes and t = 4 is the
		// finale. soundPitch goes up by 0.15 each tick, from 1.15 to 1.75. speed goes up before it
		// is used, so the particle speed runs from 2.1 to 2.5.
		new BukkitRunnable() {
			int t = 0;
			float soundPitch = 1.15f;
			float speed = 2.0f;
			@Override
			public void run() {
				// The caster's position is read again every tick, so the slashes follow the caster
				// as it moves.
				Location loc = mEntity.getLocation().add(0, 1.3, 0);
				World world = loc.getWorld();
				loc.setPitch(0);

				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
						new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), 0.5), 1.0f),
						1.5f, 1, 1.5f, 1.0f, 45, l, 40);

				speed += 0.1f;
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, soundPitch);
				world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1f);
				soundPitch += 0.15f;

				if (t >= YAWS.length) {
					// cancel() only stops future ticks, so the rest of the finale still runs in
					// this tick.
					this.cancel();

					// The finale runs the paralysing mechanic and draws two full 360° arcs tilted
					// +12° and −12° around the caster.
					if (mCastMechanics.get(1).execute()) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.1f);
					}
					world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.75f);
					Utils.drawCleaveArc(mPlugin, loc, 3, 12, 0, 360, false, 5, 90, 0, 0.225, 50, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
								new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + 0.1f * rings),
								0, 0, 0, 1, 1, l, 40);
					});
					
					Utils.drawCleaveArc(mPlugin, loc, 3, -12, 0, 360, false, 5, 90, 0, 0.225, 50, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
								new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + 0.1f * rings),
								0, 0, 0, 1, 1, l, 40);
					});
					
					Utils.drawParticleCircleExplosion(mEntity, loc, 12, 0.5, 0, 0, 0, -0.18, 0.5, 30, speed, false, ParticleEffect.CRIT_MAGIC);
					Utils.drawParticleCircleExplosion(mEntity, loc, 12, 0.5, 0, 0, 0, -0.18, 0.5, 40, speed + 1.5f, false, ParticleEffect.ELECTRIC_SPARK);
				} else {
					// Each ordinary slash uses its own yaw, pitch and arc angle from the tables
					// and mirrors with the caster's hand. The pitch is negated for the arc but not
					// for the particle bursts.
					float yaw = YAWS[t];
					float pitch = PITCHES[t];
					Utils.drawCleaveArc(mPlugin, loc, 3, ANGLES[t], 15, 165, isHandMirrored(), 5, yaw, -pitch, 0.225, 50, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
								new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), rings / 6.0), 0.85f + 0.1f * rings),
								0, 0, 0, 1, 1, l, 40);
					});
					
					Utils.drawParticleCircleExplosion(mEntity, loc, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0, 30, speed, false, ParticleEffect.CRIT_MAGIC);
					Utils.drawParticleCircleExplosion(mEntity, loc, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0, 40, speed + 1.5f, false, ParticleEffect.ELECTRIC_SPARK);

					if (mCastMechanics.get(0).execute()) {
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.1f);
					}
				}

				t++;
			}
		}.runTaskTimer(mPlugin, 0, 1L);
	}
}
