/*
 * Runs a boss attack that, when the channel finishes, damages, slows and knocks back the targets
 * within 5 blocks of the boss, then draws a spinning ring of particles where it stood. The channel
 * hooks play a wind-up sound, slow the boss and puff clouds, and canRun lets the spell be chosen
 * only when enough targets crowd the boss.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Eric spins around and does AoE melee damage
 */
public class SpellCyclonicStrike extends Spell {

	private static final Random RANDOM = new Random();

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private BukkitRunnable mCooldown = null;

	public SpellCyclonicStrike(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mName = "Cyclonic Strike";
		mChannelTime = 20;
	}

	public void cyclonicStrike() {
		World world = mBoss.getWorld();

		double range = 5;
		// Damage lands at once on the targets in range when the channel ends; the ring below is
		// only visual, so entities that walk in afterwards are not hit.
		for (LivingEntity target : Utils.targetsInRange(mBoss, mBoss.getLocation(), range)) {
			MetadataUtils.checkOnceThisTick(mPlugin, target, "MobAbilityMetakey");
			mData.skillDamage(new DamageParameters().target(target).threatMultiplier(2.0).damageMultiplier(1.5));
			EntityData data = mPlugin.mEntityManager.getEntityData(target);

			// Targets whose entity data lookup returns null still take damage and knockback but
			// get no 80-tick slow status.
			if (data != null) {
				TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.ERIC_CYCLONIC_SLOW);
				status.mTime = 80;
				status.mEntity = target;
				status.run();
			}

			Utils.KnockAway(mBoss.getLocation(), target, 0.4f);
		}

		new BukkitRunnable() {
			double rotation = 0;
			double radius = range - 0.5;
			// Captured once, so the ring stays centred on the boss's starting spot even if it
			// moves; each step offsets this Location and then restores it.
			Location loc = mBoss.getLocation();
			double y = 0;

			@Override
			public void run() {
				boolean sound = false;
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					// Points circle at radius 4.5, just inside the 5-block hit range, at a height
					// of 1 + sin(y) that bobs between 0 and 2 blocks as y grows 0.15 per step.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					ParticleEffect.SWEEP_ATTACK.display(mBoss, 0.2f, 0.2f, 0.2f, 0, 3, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.2f, 0.2f, 0.2f, 0.1f, 2, loc, 40);
					ParticleEffect.CRIT.display(mBoss, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);

					if (!sound) {
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.8f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.85f + RANDOM.nextFloat() * 0.5f);

						sound = true;
					}

					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

					// 360 / 24 is integer division giving 15 degrees, and each tick takes two
					// steps, so the ring takes 24 steps (12 ticks) to reach 360 and cancel.
					rotation += 360 / 24;
					y += 0.15;

					if (rotation >= 360) {
						this.cancel();

						break;
					}
				}
			}
		}.runTaskTimer(Core.getInstance(), 0, 1);
	}

	@Override
	public void run() {

	}

	@Override
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2.0f, 0.75f);
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
	}

	@Override
	protected void onChannelTick(int time) {
		ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.15f, 3, mBoss.getLocation(), 40);
	}

	@Override
	protected void onChannelFinish() {
		cyclonicStrike();
	}

	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public int cooldownTicks() {
		return 40;
	}

	@Override
	public boolean canRun() {
		// Needs more than three targets, so at least four, within the same 5-block radius the
		// strike uses.
		return Utils.targetsInRange(mBoss, mBoss.getLocation(), 5).size() > 3 && mCooldown == null;
	}
}
