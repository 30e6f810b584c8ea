/*
 * Casts a two-phase boss web. During charge-up, a spinning six-armed particle pattern grows
 * outward at the web's height. When charging completes, a 700-tick timer redraws the full web and
 * tracks each target inside it with a WebbedEntity. Each tracked target's cocoon meter rises while
 * it stands still and falls while it moves, and a full meter cocoons it. A separate 800-tick
 * runnable acts as a lockout that keeps canRun false, and both timers are added to
 * mActiveRunnables.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VisceriBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellCaptivatingWeb extends Spell {
	// The container for what an entity in the web is experiencing during the
	// captivating of it
	private class WebbedEntity {
		private BukkitRunnable mRunnable = null;
		private BossBar mBar = Bukkit.getServer().createBossBar(
				ChatColor.translateAlternateColorCodes('&', "&7[&fWeb Cocoon Meter&7] - &f0%"), BarColor.WHITE, BarStyle.SEGMENTED_10);
		private Location mLoc = null;
		public final LivingEntity mEntity;

		private double mProgress = 0;

		public WebbedEntity(LivingEntity entity) {
			mEntity = entity;
			mLoc = mEntity.getLocation();

			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			// When the entity has no entity data, the bar is never set up or given to a player.
			if (data == null)
				return;

			// Progress Bar Management
			mBar.setProgress(0);
			mBar.setVisible(false);

			Utils.runPlayer(entity, player -> mBar.addPlayer(player));
		}

		public void tick() {
			Location newLoc = mEntity.getLocation();
			double dist = mLoc.distance(newLoc);
			// While the cocoon lock status is present, the meter is held at zero and hidden
			// instead of filling.
			TemporaryStatus status = mPlugin.mStatusManager.getStatus(mEntity, TemporaryStatuses.COCOON_LOCKED);
			if (status == null) {
				// Movement under 0.22 blocks per tick fills the meter and more drains it. Standing
				// still gives +0.015 (about 67 ticks to full), 0.11 blocks gives +0.0075, and 0.44
				// blocks gives -0.015.
				double add = 1 - (dist / 0.22);
				if (add <= 1)
					addAmount(add * 0.015);
				else
					addAmount(-0.015);

				mBar.setProgress(mProgress);
				mBar.setTitle(ChatColor.translateAlternateColorCodes('&',
						"&7[&fWeb Cocoon Meter&7] - &f" + (int) (mProgress * 100) + "%"));
				// This check is repeated every tick while the meter is full and no lock status is
				// present.
				if (mProgress >= 1) {
					VisceriBoss.cocoon(mPlugin, mBoss, mEntity);
				}

				mBar.setVisible(true);
			} else {
				mProgress = 0;
				mBar.setVisible(false);
			}
			// Updating the reference point here makes the next distance a per-tick step rather
			// than drift from the first position.
			mLoc = newLoc;
		}

		/**
		 * Progress is clamped to the range 0 to 1, which is the range the bar's progress is set
		 * from.
		 */
		public void addAmount(double amt) {
			mProgress += amt;
			if (mProgress > 1)
				mProgress = 1;
			else if (mProgress < 0)
				mProgress = 0;
		}

		public void destroy() {
			mBar.setVisible(false);
		}
	}

	private BukkitRunnable mRunnable = null;

	private Core mPlugin = null;
	private LivingEntity mBoss = null;
	private EntityData mData = null;

	private double mRadius;
	private Location mOrigin;

	private ChargeUpManager mChargeUp;

	public SpellCaptivatingWeb(Core plugin, LivingEntity boss, EntityData data, Location origin, double radius) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;

		mRadius = radius;
		mOrigin = origin;

		mChargeUp = new ChargeUpManager(mBoss, 60, ChatColor.GREEN + "Charging " + ChatColor.GRAY + ChatColor.BOLD
				+ "Captivating Webs...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
	}

	@Override
	public void run() {
		// This runnable is a lockout: canRun stays false until it clears itself 800 ticks (40
		// seconds) after the cast.
		mRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				mRunnable = null;
			}

		};

		mRunnable.runTaskLater(mPlugin, 800);

		World world = mBoss.getWorld();
		Location loc = mBoss.getLocation();
		// The center is at the boss's x and z but the origin's height. It is shared and moved by
		// both timers, and each add is undone by a matching subtract, so it returns to the center.
		loc.setY(mOrigin.getY() + 0.1);

		for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40))
			Utils.runPlayer(entity, player -> player.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&4[&c!&4] &cVisceri is weaving a &7&lCaptivating Web! &cKeep moving within the web to not get Cocooned!")));

		BukkitRunnable runnable = new BukkitRunnable() {
			double radius = 0;
			double rotation = 0;

			@Override
			public void cancel() {
				super.cancel();

				mChargeUp.reset();
			}

			@Override
			public void run() {

				world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 3, 0.75f);

				rotation += 3;
				// The pattern turns 3 degrees and grows mRadius/60 each tick, so it reaches the
				// full radius after 60 ticks. For example, radius 12 grows 0.2 per tick.
				radius += mRadius / 60.0;

				// For each of six arms 60 degrees apart, this draws a point rotated forward, its
				// mirror at the negative angle, and a point on the fixed spoke.
				for (int i = 0; i < 6; i++) {
					double radian = Math.toRadians((60 * i) + rotation);
					loc.add(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
					ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
					loc.subtract(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);

					loc.add(Math.cos(-radian) * radius, 0, Math.sin(-radian) * radius);
					ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
					loc.subtract(Math.cos(-radian) * radius, 0, Math.sin(-radian) * radius);

					radian = Math.toRadians(60 * i);
					loc.add(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
					ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
					loc.subtract(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
				}

				if (mChargeUp.nextTick()) {
					cancel();

					world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3, 0.75f);
					world.playSound(mBoss.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 3, 0.75f);
					world.playSound(mBoss.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 3, 0.75f);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 3, 0.75f);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 3, 1.5f);

					BukkitRunnable runnable = new BukkitRunnable() {
						Set<LivingEntity> mEntities = new HashSet<>();
						List<WebbedEntity> mWebbed = new ArrayList<>();

						int t = 0;

						@Override
						public void cancel() {
							super.cancel();

							for (WebbedEntity webbedEntity : mWebbed)
								webbedEntity.destroy();

							mEntities.clear();
						}

						@Override
						public void run() {

							// Every 12 ticks the whole web is redrawn as spirals. The radius steps
							// from 0 to mRadius in 60 steps while the rotation rises 3 degrees per
							// step, and clouds are added on the first tick only.
							if (t % 12 == 0) {
								double rotation = 0;
								for (double radius = 0; radius < mRadius; radius += mRadius / 60) {
									rotation += 3;

									for (int i = 0; i < 6; i++) {
										double radian = Math.toRadians((60 * i) + rotation);
										loc.add(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
										ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
										if (t == 0)
											ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.15f, 1, loc, 40);
										loc.subtract(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);

										loc.add(Math.cos(-radian) * radius, 0, Math.sin(-radian) * radius);
										ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
										if (t == 0)
											ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.15f, 1, loc, 40);
										loc.subtract(Math.cos(-radian) * radius, 0, Math.sin(-radian) * radius);

										radian = Math.toRadians(60 * i);
										loc.add(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
										ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
										if (t == 0)
											ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.15f, 1, loc, 40);
										loc.subtract(Math.cos(radian) * radius, 0, Math.sin(radian) * radius);
									}
								}
							}

							for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, mRadius)) {
								// The set makes sure an entity gets only one WebbedEntity while it
								// stays tracked.
								if (mEntities.add(entity))
									mWebbed.add(new WebbedEntity(entity));
							}

							Iterator<WebbedEntity> it = mWebbed.iterator();
							while (it.hasNext()) {
								WebbedEntity webbedEntity = it.next();
								// Targets that died, changed world, or left the radius are dropped
								// from both collections, so they start with a fresh meter if they
								// return.
								if (Utils.isDead(mPlugin, webbedEntity.mEntity)
										|| !webbedEntity.mEntity.getWorld().equals(loc.getWorld())
										|| (webbedEntity.mEntity.getLocation().distance(loc) > mRadius)) {
									webbedEntity.destroy();
									mEntities.remove(webbedEntity.mEntity);
									it.remove();
								} else
									webbedEntity.tick();
							}

							t++;

							// The active web lasts 700 ticks (35 seconds) and then cancels itself,
							// which also hides the bars.
							if (t >= 700) {
								cancel();
							}
						}
					};

					runnable.runTaskTimer(mPlugin, 0, 1);
					mActiveRunnables.add(runnable);
				}
			}
		};

		runnable.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(runnable);
	}

	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public boolean canRun() {
		// A new cast is allowed only after the lockout runnable has cleared the field.
		return mRunnable == null;
	}

	@Override
	public int cooldownTicks() {
		// That is 200 ticks, or 10 seconds at 20 ticks per second.
		return 10 * 20;
	}

}
