/*
 * Runs a boss attack that, after a charging channel, damages targets within 7 blocks in a
 * horizontal cone facing the target captured at channel start. Those targets also get a timed
 * status, and an expanding arc of dirt and crit particles runs outward along the cone. During the
 * channel the boss is slowed and a fall sound plays with a pitch that climbs each tick. run starts
 * a 220-tick lockout, which canRun checks together with the target's distance.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Eric stomps the ground, damaging targets in front of him and applying a status effect to them.
 */
public class SpellGroundStomp extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;

	private BukkitRunnable mCooldown = null;

	public SpellGroundStomp(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChannelTime = 20;
		mName = "Ground Stomp";
	}

	public void groundStomp(LivingEntity target) {
		Location loc = mBoss.getLocation();
		World world = loc.getWorld();

		// Y is zeroed before normalizing, so the cone ignores height differences and playerDir is
		// a horizontal unit vector.
		Vector playerDir = Utils.getDirectionTo(target.getLocation(), loc).setY(0).normalize();

		double range = 7;
		for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, range)) {
			Vector toMobVector = entity.getLocation().toVector().subtract(loc.toVector()).setY(0).normalize();
			// Both vectors are horizontal unit vectors, so a dot above 0.33 means within about 71
			// degrees of the target's direction on either side.
			if (playerDir.dot(toMobVector) > 0.33) {
				mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(0.8));

				EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
				if (eData != null) {
					TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.ERIC_GROUND_STOMP);
					status.mEntity = entity;
					status.mApplier = mBoss;
					// The status lasts 120 ticks and records the boss as applier; entities without
					// entity data are damaged but get no status.
					status.mTime = 120;
					status.run();
				}
			}
		}

		world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1, 0.8f);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.75f);

		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.0f, 0.0f, 0.0f, 0.175f, 35, loc, range);
		ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);

		new BukkitRunnable() {
			Location loc = mBoss.getLocation();
			double radius = 0;

			@Override
			public void run() {
				// Direction is set only on the first tick, while radius is still 0; because
				// playerDir is horizontal, the arc lies flat and faces the target.
				if (radius == 0) {
					loc.setDirection(playerDir);
				}

				// Radius runs 1.25, 2.5, … 8.75, the first value at or past range + 1 = 8, so the
				// wave lasts 7 ticks and overshoots the 7-block hit range.
				radius += 1.25;
				for (double degree = 30; degree <= 150; degree += 5) {
					double radian1 = Math.toRadians(degree);
					Vector vec = new Vector(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

					Location l = loc.clone().add(0, 0.1, 0).add(vec);
					ParticleEffect.CRIT.display(mBoss, 0.15f, 0.1f, 0.15f, 0.45f, 5, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.03f, 1, l, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
				}

				if (radius >= range + 1) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public void run() {
		// While this task is pending, mCooldown is non-null and canRun returns false; after 220
		// ticks the task clears the field.
		mCooldown = new BukkitRunnable() {
			@Override
			public void run() {
				mCooldown = null;
			}
		};
		mCooldown.runTaskLater(mPlugin, 220);
	}

	private LivingEntity mTarget = null;
	private float pitch = 0.5f;

	@Override
	protected void onChannelStart() {
		// Reset each cast so the rising pitch always starts from 0.5.
		pitch = 0.5f;
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2.0f, 0.75f);
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
		mTarget = target;
	}
	@Override
	protected void onChannelTick(int time) {
		// Pitch climbs 0.075 per tick while the sound plays on even ticks only; over 20 ticks it
		// goes from 0.5 to 2.0.
		pitch += 0.075f;
		if (time % 2 == 0) {
			mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_BIG_FALL, 1f, pitch);
		}

		ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.25f, 0.1f, 0.25f, 0.1f, 8, mBoss.getLocation(), 40);
	}
	@Override
	protected void onChannelFinish() {
		groundStomp(mTarget);
	}
	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public int cooldownTicks() {
		return 50;
	}

	@Override
	public boolean canRun() {
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if(target != null)
		{
			// Requires the lockout started in run to have expired and the target within 7 blocks,
			// the stomp's hit radius; Location.distance throws if the two are in different worlds.
			return mCooldown == null && target.getLocation().distance(mBoss.getLocation()) < 7;
		}
		return false;

	}
}
