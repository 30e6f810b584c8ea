/*
 * Boss spell that channels and then swings seven times at 8-tick intervals. onChannelStart slows
 * the boss for 1980 ticks and caches the target, and onChannelFinish starts the swing timer. That
 * timer cancels itself and removes the slow after the seventh swing, or stops early if the boss is
 * dead or invalid. Each swing re-aims at the creature's current target and damages entities within
 * 4 blocks that lie in a forward cone. Each swing also starts a short arc-particle task whose side
 * alternates from one swing to the next, and the last swing also knocks hit entities away.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.drando;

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

public class SpellTenaciousWhacking extends Spell {
		
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
    private ChargeUpManager mChargeUp;
        
	public SpellTenaciousWhacking(Core plugin, LivingEntity boss, EntityData data) {        
		mPlugin = plugin;
		mBoss = boss;
		mData = data;

		// The channel length of 15 is set here; the slash sequence itself runs about 48 more
		// ticks, from swing one at delay 0 to swing seven eight ticks apart.
		mChargeUp = new ChargeUpManager(mBoss, 15, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Tenacious Whacking...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 0);
		mName = "Tenacious Whacking";
		mChannelTime = 15;
	}

	public void slash(final LivingEntity target) {
		
		final double range = 4;

		new BukkitRunnable() {
			int slashes = 0;
			boolean mirror = false;
			private void slash() {
				// The counter goes up before the hit logic, so the seventh swing sees slashes == 7
				// and applies the knockback.
				slashes++;

				mBoss.swingMainHand();

				Location loc = mBoss.getLocation().add(0, 1.15, 0);

				World world = loc.getWorld();
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 18, mBoss.getLocation(), 40);
					ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 70, mBoss.getLocation(), 40);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.9f);

				Creature c = (Creature) mBoss;
				LivingEntity target = c.getTarget();

				// With no current target, the swing uses the boss's own facing; otherwise it aims
				// at wherever the target stands now, not at mTarget.
				Vector dir = loc.getDirection();
				if (target != null) {
					dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());
					loc.setDirection(dir);
				}

				boolean hit = false;


				// Only hit targets roughly in front of the boss
				for (LivingEntity e : Utils.targetsInRange(mBoss, mBoss.getLocation(), 4)) {
					Vector toMobVector = (e.getLocation().toVector().subtract(loc.toVector())).normalize();
					// If dir has unit length, a dot product above 0.4 keeps entities within about
					// 66 degrees of the aim.
					if (dir.dot(toMobVector) > 0.4) {
						MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
						// Each of the seven swings deals half-multiplier damage, so an entity that
						// stays in the cone is hit up to seven times.
						mData.skillDamage(new DamageParameters().target(e).damageMultiplier(0.5));
						if (slashes == 7) {
							Utils.KnockAway(mBoss.getLocation(), e, 0.4f);
						}
						hit = true;
					}
				}

				if (hit) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 0.75f);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.5f);
					if (slashes == 7) {
						world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 0.85f);
					}
				}

				// Slash arc visual, alternating sides each swing
				new BukkitRunnable() {
					double d = 30;
					// The side is copied when the task is made, because mirror flips right after;
					// this makes swings alternate between 30 and 150 degree tilts.
					boolean mir = mirror;

					@Override
					public void run() {
						
						// The radii run 1, 1.5 … 4 (seven rings); only r = 3.5 and 4 add smoke and
						// sweep particles.
						for (double r = range - 3; r < range + 0.5; r+=0.5) {
							for (double degree = d; degree < d + 60; degree += 5) {
								Vector vec;
								double radian1 = FastMath.toRadians(degree);
								vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);

								if (mir) {
									vec = VectorUtils.rotateZAxis(vec, 150);
								} else {
									vec = VectorUtils.rotateZAxis(vec, 30);
								}

								
										
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						
								Location l = loc.clone().add(vec);

								ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40);


								if (r >= range - 0.5) {
									ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.05f, 0.05f, 0.05f, 0.065f, 3, l, 40);
									ParticleEffect.SWEEP_ATTACK.display(mBoss, 0, 0, 0, 0.0f, 1, l, 40);
								}
							}
						}

						// The start angle steps 30 then 90; the second tick reaches 150 and
						// cancels, so each arc lasts two ticks.
						d += 60;

						if (d >= 150) {
							cancel();
						}
					}


				}.runTaskTimer(mPlugin, 0, 1);

				mirror = !mirror;

			}
			
			@Override
			public void run() {
				// An early stop here skips the slow removal below.
				if (mBoss.isDead() || !mBoss.isValid()) {
					this.cancel();
					return;
				}

				slash();
				
				if (slashes >= 7) {
					this.cancel();
					// Ends the long slow from onChannelStart once all seven swings are done.
					mBoss.removePotionEffect(PotionEffectType.SLOW);
				}
			}

		}.runTaskTimer(mPlugin, 0, 8);		
	}

	@Override
	public void run() {
	}
	
	private LivingEntity mTarget = null;
	
	@Override 
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_CELEBRATE, 2, 1f);
		
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		// 1980 ticks is far longer than the swing sequence; it is cut short by the removal after
		// the seventh swing.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 1980, 1));
		mTarget = target;		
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
		return 240;
	}
	
	@Override
	public boolean canRun() {
		// The cast requires the boss to be a Creature; the spell can start only when a target
		// exists within a distance below 4.
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if (target != null) {
			return target.getLocation().distance(mBoss.getLocation()) < 4;
		}
		return false;
	}

}
