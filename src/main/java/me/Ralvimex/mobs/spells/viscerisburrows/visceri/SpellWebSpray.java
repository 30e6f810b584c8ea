/*
 * Implements a boss spell that, while the boss's target is within 8 blocks, holds the boss in
 * place with Slowness during a charge-up bar, then releases a cobweb shockwave that spreads
 * outward in an arc. run starts a per-tick charge loop. When ChargeUpManager reports completion,
 * the loop resets the bar, lifts the Slowness and calls castWave with the target read at the
 * start. castWave runs its own timer that grows the wave radius, and it damages and slows each
 * entity the ring passes over, once per cast.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VisceriBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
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

public class SpellWebSpray extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	/**
	 * Created once per spell instance and reused across casts; run resets it after each completed
	 * charge so the next cast starts from zero.
	 */
	private ChargeUpManager mChargeUp;
	/**
	 * When true, the first entity hit in each cast is also cocooned through VisceriBoss.
	 */
	private boolean mCocoon = false;

	public SpellWebSpray(Core plugin, LivingEntity entity, EntityData data, boolean cocoon) {
		mPlugin = plugin;
		mBoss = entity;
		mData = data;
		mCocoon = cocoon;
		mChargeUp = new ChargeUpManager(mBoss, 45, ChatColor.GREEN + "Charging " + ChatColor.GRAY + "Web Spray...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
	}
	
	@SuppressWarnings("deprecation")
	private void castWave(LivingEntity target) {
		Location loc =  mBoss.getLocation();
		World world = loc.getWorld();
		// Flattened to the horizontal plane so the arc and the facing check below ignore height
		// differences between the boss and the target.
		Vector playerDir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0).normalize();
		
		double range = 14;

		world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1, 0.6F);
		world.playSound(loc, Sound.ENTITY_SLIME_JUMP_SMALL, 1, 1.15F);
		world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1, 1.75F);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85F);
		ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0, 0, 0, 0.3F, 100, loc, 40.0);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2F, 75, loc, 40.0);

		
		new BukkitRunnable() {
			int r = 0;
			List<LivingEntity> hit = new ArrayList<>();
			// Shadows the outer loc: the wave center stays fixed where the boss stood when the
			// wave started, and its yaw is taken from playerDir so the particle arc turns with the
			// aim.
			Location loc = mBoss.getLocation().setDirection(playerDir);
			
			@Override
			public void run() {
				// Four radius steps per tick, so the wave grows four blocks each tick; with range
				// 14 it covers r = 1..4, 5..8, 9..12, then 13..15, and cancels on the fourth tick
				// once r reaches 15.
				for (int i = 0; i < 4; i++) {
					r++;
					// Draws 15 points from 30 to 142 degrees in steps of 8, an arc 112 degrees
					// wide, rotated by the wave's yaw.
					for (double degree = 30; degree < 150; degree += 8) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0.1, Math.sin(radian1) * r);
						vec = VectorUtils.rotateXAxis(vec, 0);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						Location l = loc.clone().add(vec);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1F, 0.1F, 0.1F, 0.03F, 3, l, 40.0);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.25F, 0, 0.25F, 0.1F, 2, l, 40.0);
					}
					

					// Candidates come from the boss's current position, but the ring test uses the
					// fixed wave center, so only entities within 1.5 blocks of the current radius
					// count; at r = 6 that band runs from 4.5 to 7.5 blocks from the center.
					for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), r)) {
						Vector leVector = entity.getLocation().toVector();
						Vector locVector = loc.toVector();
						if (leVector.isInSphere(locVector, r + 1.5) && !leVector.isInSphere(locVector, r - 1.5)) {
							Vector toMobVector = entity.getLocation().toVector().subtract(mBoss.getLocation().toVector()).setY(0).normalize();
							// The 3-block band overlaps several radius steps, so the hit list
							// keeps each entity to one hit per cast; a dot product above 0.33
							// keeps only entities within about 71 degrees of playerDir on either
							// side.
							if (!hit.contains(entity) && playerDir.dot(toMobVector) > 0.33) {
								hit.add(entity);
								// hit.size() is 1 right after the first add, so only the first
								// victim of each cast is cocooned.
								if (hit.size() == 1 && mCocoon) {
									VisceriBoss.cocoon(mPlugin, mBoss, entity);
								}
								MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
								mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(4.5D));
								TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.WEB_SPRAY_SLOW);
								// A target still slowed from an earlier cast only has its timer
								// set back to 140 ticks, so no second status is added.
								if (status == null) {
									EntityData data = mPlugin.mEntityManager.getEntityData(entity);
									status = data.addTemporaryStatus(TemporaryStatuses.WEB_SPRAY_SLOW);
									status.mTime = 140;
									status.mEntity = entity;
									status.mApplier = mBoss;
									status.run();
								} else {
									status.mTime = 140;
								}
							}
						}
					}

					if (r >= range + 1) {
						cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public void run() {
		Creature c = (Creature) mBoss;
		// Read once here and passed to castWave when the charge completes, so the wave aims at
		// this entity's position at release even if the boss retargets meanwhile.
		LivingEntity target = c.getTarget();
		
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 0.75F);
		// Amplifier 100 with a very long duration pins the boss while it charges; the effect is
		// removed explicitly when the charge finishes, not left to expire.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		new BukkitRunnable() {
			int t = 0;
			float pitch = 0.5f;
			@Override
			public void run() {
				// The spit sound plays on even ticks only, while the pitch climbs by about 1/60
				// per tick and reaches 1.0 after 30 ticks.
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_LLAMA_SPIT, 3, pitch);
				}
				t++;
				pitch += 0.016666668F;
				ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4F, 0.25F, 0.4F, 0.1F, 15, mBoss.getLocation(), 40.0);
				// Once nextTick reports the charge is full, this loop stops and the wave fires
				// from the boss's current spot.
				if (mChargeUp.nextTick()) {
					cancel();
					mChargeUp.reset();
					mBoss.removePotionEffect(PotionEffectType.SLOW);
					castWave(target);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public int cooldownTicks() {
		// 140 ticks between casts, which is 7 seconds at 20 ticks per second.
		return 140;
	}
	
	@Override
	public boolean canRun() {
		// Requires a current target strictly closer than 8 blocks, and with no target the spell
		// never runs; the cast throws ClassCastException if the boss is not a Creature.
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if (target != null) {
			return target.getLocation().distance(mBoss.getLocation()) < 8;
		}
		return false;
	}
}
