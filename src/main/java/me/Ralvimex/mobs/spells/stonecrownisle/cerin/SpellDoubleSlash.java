/*
 * Implements a boss spell that channels for 28 ticks and then makes two slashes toward the target
 * recorded at channel start. onChannelStart slows the boss and stores that target in mTarget, and
 * onChannelFinish passes it to slash. slash schedules a repeating task that strikes once, leaps
 * the boss toward the target and strikes again 9 ticks later with knockback. The task stops early
 * if the boss dies or becomes invalid. Each strike damages entities in a forward cone and draws a
 * particle arc whose tilt flips between the two strikes.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.cerin;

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

public class SpellDoubleSlash extends Spell {
	
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	
	public SpellDoubleSlash(Core plugin, LivingEntity boss, EntityData data) {
		this.mPlugin = plugin;
		this.mBoss = boss;
		this.mData = data;
		mName = "Double Slash";
		mChannelTime = 28;
		mChargeUp = new ChargeUpManager(boss, 28, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Double Slash...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
	}
	
	/**
	 * Each strike re-aims at target's current location, so the second strike follows a moving
	 * target.
	 */
	public void slash(LivingEntity target) {
		final double range = 3.5;
		new BukkitRunnable() {
			// slashes counts the strikes made so far. mirror picks the arc tilt for the next
			// strike and flips after each one.
			int slashes = 0;
			boolean mirror = false;
			private void slash() {
				slashes++;
				Location loc = mBoss.getLocation().add(0.0, 1.15, 0.0);
				World world = loc.getWorld();
				ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 18, mBoss.getLocation(), 40.0);
				ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 70, mBoss.getLocation(), 40.0);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.8f);
				world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.35f);
				Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());
				loc.setDirection(dir);
				boolean hit = false;
				// Entities within 4 blocks qualify if the vector from the aim point, 1.15 above
				// the boss's feet, has a dot above 0.4 with dir. For a unit dir that is a cone of
				// about 66 degrees on either side.
				for(LivingEntity e : Utils.targetsInRange(mBoss, mBoss.getLocation(), 4.0)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					if(dir.dot(toMobVector) > 0.4) {
						MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
						mData.skillDamage(new DamageParameters().target(e).damageMultiplier(1.25));
						// Only the second strike knocks targets away, and the extra knockback
						// sound below plays on that strike too.
						if(slashes == 2) {
							Utils.KnockAway(mBoss.getLocation(), e, 0.4f);
						}
						hit = true;
					}
				}
				if(hit) {
					world.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 0.75f);
					if(slashes == 2) {
						world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.0f, 0.85f);
					}
				}
				// Draws the arc over two ticks: d covers 30-90 and then 90-150 in 60-degree steps.
				// Reaching 150 cancels the task.
				new BukkitRunnable() {
					double d = 30;
					// mirror is copied now because the outer task flips it right after scheduling
					// this one. Reading mirror on later ticks would draw the wrong tilt.
					boolean mir = mirror;
					public void run() {
						// Radii are 2.5, 3.0 and 3.5 (range minus 1, up to below range plus 0.5).
						// Flame and smoke mark r 3.0 and 3.5.
						for(double r = range - 1; r < (range + 0.5); r += 0.5) {
							for(double degree = d; degree < (d + 60); degree += 5.0) {
								double radian1 = FastMath.toRadians(degree);
								Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
								if(mir) {
									// The first strike (mirror false) tilts the arc by 30 degrees
									// and the second by 150, which mirrors it.
									vec = VectorUtils.rotateZAxis(vec, 150.0);
								} else {
									vec = VectorUtils.rotateZAxis(vec, 30.0);
								}
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
								Location l = loc.clone().add(vec);
								ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40.0);
								ParticleEffect.CRIT_MAGIC.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40.0);
								if(r >= range - 0.5) {
									ParticleEffect.FLAME.display(mBoss, 0.015f, 0.015f, 0.015f, 0, 1, l, 40.0);
									ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0, 1, l, 40.0);
								}
							}
						}
						d += 60;
						if(d >= 150) {
							this.cancel();
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
				mirror = !mirror;
			}
			@Override
			public void run() {
				// The first run happens immediately and the second comes 9 ticks later. A dead or
				// invalid boss cancels the task with no strike.
				if(!mBoss.isDead() && mBoss.isValid()) {
					slash();
					if(slashes == 1) {
						// Between the strikes the boss leaps at the target. The horizontal aim
						// gets Y 0.325, is normalized and is scaled to 0.75.
						Utils.setVelocity(mBoss, 
								Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0.325).normalize().multiply(0.75));
					}
					if(slashes >= 2) {
						this.cancel();
					}
				} else {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 9);
	}
	
	@Override
	public void run() {
	}

	@Override
	public int cooldownTicks() {
		return 120;
	}
	
	@Override
	public boolean canRun() {
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if(target != null) {
			// The spell is only offered when the target is closer than 4 blocks, the same radius
			// slash searches for victims.
			return target.getLocation().distance(mBoss.getLocation()) < 4;
		}
		return false;
	}
	
	/**
	 * Set by onChannelStart and handed to slash by onChannelFinish.
	 */
	private LivingEntity mTarget = null;
	@Override
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2.0f, 0.75f);
		Creature c = (Creature) mBoss;
		mTarget = c.getTarget();
		// Slows the boss for 30 ticks, just longer than the 28-tick channel.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
	}
	
	@Override
	protected void onChannelTick(int time) {
		ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 8, mBoss.getLocation(), 40.0);
	}
	
	@Override
	protected void onChannelFinish() {		
		slash(mTarget);
	}
	
}
