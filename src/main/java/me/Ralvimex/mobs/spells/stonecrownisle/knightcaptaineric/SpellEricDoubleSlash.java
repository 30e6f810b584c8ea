/*
 * Runs a two-hit frontal sword attack against the creature target the boss had when channeling
 * began. The channel start slows the boss and stores that target. The finish hook passes the
 * target to slash, which strikes immediately and again 9 ticks later. The boss lunges after the
 * first hit, and victims are knocked back only on the second. Each strike also spawns a short task
 * that sweeps a tilted arc of particles in front of the boss, mirrored between the two strikes.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Eric performs two sword slashes in quick succession at the target player.  The second one knocks the hit targets away.
 */
public class SpellEricDoubleSlash extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellEricDoubleSlash(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 15, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Double Slash...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 0);
	}

	public void slash(LivingEntity target) {
		double range = 3.5;
		new BukkitRunnable() {
			int slashes = 0;
			boolean mirror = false;

			// slashes is incremented first, so it reads 1 during the first strike and 2 during the
			// second; knockback and the extra sound key off the value 2.
			private void slash() {
				slashes++;

				Location loc = mBoss.getLocation().add(0, 1.15, 0);
				World world = loc.getWorld();

				ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.0f, 0.0f, 0.0f, 0.15f, 18, mBoss.getLocation(), 40);
				ParticleEffect.CRIT.display(mBoss, 0.0f, 0.0f, 0.0f, 0.75f, 70, mBoss.getLocation(), 40);

				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.8f);
				world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1.35f);

				// Recomputed each strike from the target's current position, so the second slash
				// follows a target that moved; target must be non-null here.
				Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());
				loc.setDirection(dir);

				boolean hit = false;
				for (LivingEntity e : Utils.targetsInRange(mBoss, mBoss.getLocation(), 4)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// Only targets within 4 blocks whose unit direction from the chest-height
					// point has a dot product above 0.4 with dir are hit, about 66 degrees to each
					// side when dir is a unit vector.
					if (dir.dot(toMobVector) > 0.4) {
						MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
						mData.skillDamage(new DamageParameters().target(e).damageMultiplier(1.3));

						if (slashes == 2) {
							Utils.KnockAway(mBoss.getLocation(), e, 0.3f);
						}

						hit = true;
					}
				}

				if (hit) {
					world.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_HIT, 1f, 0.75f);

					if (slashes == 2) {
						world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 0.85f);
					}
				}

				new BukkitRunnable() {

					double d = 30;
					// mir copies mirror when this task is built, before mirror flips below, so the
					// first arc is tilted 30 degrees and the second 150 degrees.
					boolean mir = mirror;

					@Override
					public void run() {
						// Radii are 2.5, 3.0 and 3.5; the outer two also get flame and smoke.
						for (double r = range - 1; r < range + 0.5; r += 0.5) {
							for (double degree = d; degree < d + 60; degree += 5) {
								double radian1 = FastMath.toRadians(degree);
								Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
								if (mir) {
									vec = VectorUtils.rotateZAxis(vec, 150);
								} else {
									vec = VectorUtils.rotateZAxis(vec, 30);
								}
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

								Location l = loc.clone().add(vec);

								ParticleEffect.CRIT.display(mBoss, 0.0f, 0.0f, 0.0f, 0.1f, 1, l, 40);
								ParticleEffect.CRIT_MAGIC.display(mBoss, 0.0f, 0.0f, 0.0f, 0.1f, 1, l, 40);

								if (r >= range - 0.5) {
									ParticleEffect.FLAME.display(mBoss, 0.015f, 0.015f, 0.015f, 0, 1, l, 40);
									ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0, 1, l, 40);
								}
							}
						}

						// Each tick draws 60 degrees: 30 to 90, then 90 to 150, after which d
						// reaches 150 and the task stops, so one arc takes 2 ticks.
						d += 60;
						if (d >= 150) {
							this.cancel();
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);

				mirror = !mirror;
			}

			@Override
			public void run() {
				if (mBoss.isDead() || !mBoss.isValid()) {
					this.cancel();
					return;
				}

				slash();

				// After the first strike the boss lunges: the direction gets a Y of 0.325, is
				// normalized and is scaled to speed 0.75.
				if (slashes == 1) {
					mBoss.setVelocity(Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0.325).normalize().multiply(0.75));
				}

				if (slashes >= 2) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 9);
	}

	@Override
	public void run() {

	}

	private LivingEntity mTarget = null;

	@Override
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2.0f, 0.75f);
		Creature c = (Creature) mBoss;
		// The cast requires the boss to be a Creature; the target read here, not the one checked
		// in canRun, is what slash receives.
		mTarget = c.getTarget();
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
	}
	@Override
	protected void onChannelTick(int time) {
		ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 8, mBoss.getLocation(), 40);
	}
	@Override
	protected void onChannelFinish() {
		slash(mTarget);
	}

	@Override
	public int cooldownTicks() {
		return 60;
	}

	@Override
	public boolean canRun() {
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if(target != null)
		{
			return target.getLocation().distance(mBoss.getLocation()) < 4;
		}
		return false;

	}

}
