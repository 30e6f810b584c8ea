/*
 * Implements a boss spell that channels for 25 ticks and then makes three forward sweeping
 * strikes, 13 ticks apart. onChannelStart slows the boss and stores its current target in mTarget.
 * onChannelTick checks that target on each tick and fails the channel if it dies or becomes
 * invalid. onChannelFinish aims each strike at whoever the boss targets at that moment and calls
 * swing. swing lunges the boss, damages entities in a forward cone and draws a tilted particle
 * arc. Only the third strike also knocks targets away.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.bukser;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellWildAdvance extends Spell {
	
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	/**
	 * Captured in onChannelStart and read by onChannelTick, so the start hook must run before any
	 * tick.
	 */
	private LivingEntity mTarget;
	
	public SpellWildAdvance(Core plugin, LivingEntity boss, EntityData data) {
		this.mPlugin = plugin;
		this.mBoss = boss;
		this.mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 25, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Wild Advance...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
		mChannelTime = 25;
		mName = "Wild Advance";
	}
	
	/**
	 * dir sets both the lunge and the hit cone. opposite mirrors the arc's tilt so that strikes
	 * alternate sides, and launch adds knockback to each entity hit.
	 */
	public void swing(Vector dir, boolean opposite, boolean launch) {
		Location loc = mBoss.getLocation().add(0.0, 1.15, 0.0);
		loc.setDirection(dir);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 18, mBoss.getLocation(), 40.0);
		ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 70, mBoss.getLocation(), 40.0);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.64f);
		// The direction gets a fixed Y of 0.4 before it is normalized and scaled to 0.7. For
		// example, dir (1,0,0) becomes (1,0.4,0), which has length about 1.077, and ends as about
		// (0.65,0.26,0).
		Vector vel = dir.clone().setY(0.4).normalize().multiply(0.7);
		mBoss.setVelocity(vel);
		final double range = 4.0;
		boolean hit = false;
		// Candidates lie in a box reaching 4 blocks each way from the boss's feet. The dot test
		// below keeps only those in front.
		for(Entity e : loc.getWorld().getNearbyEntities(mBoss.getLocation(), range, 4, range)) {
			if(Utils.canBeDamaged(mBoss, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// The vector runs from the aim point, 1.15 above the feet, to the entity. For a
				// unit dir, a dot above 0.2 means the entity lies within about 78 degrees of
				// straight ahead.
				if(dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters().target(le).damageMultiplier(0.65));
					Location l = le.getLocation().add(0, 1, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.125f, 10, l, 40.0);
					ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.65f, 30, l, 40.0);
					hit = true;
					if(launch) {
						Utils.KnockAway(loc, le, 0.5f, 0.4f);
					}
					
				}
			}
		}
		if(hit) {
			world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.75f);
			world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
		} else {
			world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 0.75f);
		}
		// Draws the arc over four ticks: d starts at 30 and each tick covers the next 30 degrees
		// (30-60, 60-90, 90-120, 120-150). Once d reaches 150 the task cancels.
		new BukkitRunnable() {
			double d = 30;
			public void run() {
				// Radii run 1, 1.5 and so on up to 3.5. Clouds mark the outer edge at r 3 and 3.5.
				for(double r = 1; r < range; r += 0.5) {
					for(double degree = d; degree < (d+30); degree += 5.0) {   
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// Tilts the flat arc 15 degrees one way or the other, then orients it by
						// loc's pitch and yaw, which setDirection(dir) fixed above.
						vec = VectorUtils.rotateZAxis(vec, (opposite ? 15 : -15));
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40.0);
						if(r >= range - 1) {
							ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.015f, 1, l, 40.0);
						}
						
					}
				}
				d += 30;
				if(d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public void run() {
	}
	
	@Override
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 2.0f, 0.75f);
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, 1));
		Creature c = (Creature) mBoss;
		mTarget = c.getTarget();
	}
	
	@Override
	protected void onChannelTick(int time) {
		// Failing the channel ends the spell early, but the cloud particles below are still shown
		// on this tick.
		if(mTarget.isDead() || !mTarget.isValid()) {
			failChannel();
		}
		ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.1f, 3, mBoss.getLocation(), 40.0);
	}
	
	@Override
	protected void onChannelFinish() {		
		// Runs at once and then every 13 ticks. t = 1 and 3 give opposite false and t = 2 gives
		// true, so the tilt alternates. At t = 3 the task is cancelled first and still performs
		// the final knockback strike.
		new BukkitRunnable() {
			int t = 0;
			public void run() {
				t++;
				// Falls back to the boss's facing when it has no target right now.
				Vector dir = mBoss.getLocation().getDirection();
				LivingEntity target = ((Creature)mBoss).getTarget();
				if(target != null) {
					dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());
				}
				if(t >= 3) {
					this.cancel();
					swing(dir, t % 2 == 0, true);
				} else {
					swing(dir, t % 2 == 0, false);
				}
			}
		}.runTaskTimer(mPlugin, 0, 13);
	}
	
	@Override
	public int cooldownTicks() {
		return 140;
	}
	
	@Override
	public boolean canRun() {
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if(target != null) {
			// The spell is only offered when the boss has a target closer than 6 blocks.
			return target.getLocation().distance(mBoss.getLocation()) < 6.0;
		}
		return false;
	}

}
