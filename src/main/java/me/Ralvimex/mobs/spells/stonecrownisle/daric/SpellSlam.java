/*
 * Boss spell that channels and then slams the ground in front of its target. onChannelStart caches
 * the creature's current target and slows the boss, onChannelTick sprays crit particles, and
 * onChannelFinish calls slam with the cached target. slam plays sounds and starts two
 * self-cancelling timer tasks, one for the swing arc and one for an expanding ground ring. In the
 * same call it damages every entity near an impact point 2.5 blocks along the aim direction and
 * gives a slowing status to those that have entity data. canRun lets the spell start only when a
 * target is closer than 4 blocks.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.daric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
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

public class SpellSlam extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
    private ChargeUpManager mChargeUp;
        
	public SpellSlam(Core plugin, LivingEntity boss, EntityData data) {
        mId = "axe_slam";
        
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 25, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Slam...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
		mName = "Slam";
		mChannelTime = 25;
	}

	public void slam(final LivingEntity target) {
		
		World world = mBoss.getWorld();

		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.65f);
		
		// The aim is fixed once per slam from the two locations, so a target that moves after this
		// point does not change where the hit lands.
		final Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());

		// Downward swing arc drawn over several ticks
		new BukkitRunnable() {
			Location lo = mBoss.getLocation().add(0, 1.1, 0);
			// d is the start angle of the 60-degree band drawn on each tick.
			double d = 30;

			@Override
			public void run() {
				lo.setDirection(dir);
				// Draws six rings (r = 1, 1.5 … 3.5) of 12 points each per tick; the outer rings,
				// r = 3 and 3.5, also get cloud particles.
				for (double r = 1; r < 4; r+=0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						Vector vec;
						double radian1 = Math.toRadians(degree);
						vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);


						vec = VectorUtils.rotateZAxis(vec, 245);
			
						vec = VectorUtils.rotateXAxis(vec, -lo.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, lo.getYaw() + 10);
			
						Location l = lo.clone().add(vec);

						ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40);

						
						if (r >= 3) {
							ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.015f, 1, l, 40);
						}
					}
				}

				// The band advances 30 degrees per tick: d = 30, 60, 90, 120 are drawn, and the
				// fourth tick raises d to 150 and cancels, so the arc lasts four ticks.
				d += 30;

                if (d >= 150) {
                	cancel();
            	}
			}

		}.runTaskTimer(mPlugin, 0, 1);
		
		Location loc = mBoss.getLocation().add(0, 0.25, 0);
		loc.setDirection(dir);
		// multiply scales dir in place, so the arc task sees a longer dir; setDirection only uses
		// its direction, so the arc keeps its angle.
		loc.add(dir.multiply(2.5));
		ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.175f, 20, loc, 40);
		ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.7f, 60, loc, 40);
		ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.7f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.25f, 1f);

		// Expanding ground ring around the impact point
		new BukkitRunnable() {
			double radius = 0;
			Location l = loc.clone();

			@Override
			public void run() {
				// The radius grows by 1 twice per tick, so tick one draws rings at 1 and 2 and
				// tick two draws rings at 3 and 4, then the task cancels.
				for (int j = 0; j < 2; j++) {
					radius += 1.0;

					for (double i = 0; i < 360; i += 15) {
								double radian1 = Math.toRadians(i);

								// Offsets the shared location and undoes the offset afterwards, so
								// one Location is reused for all 24 points instead of cloning each
								// one.
								l.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);

								ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.15f, 2, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.05f, 0.05f, 0.05f, 0.10f, 3, l, 40);

								l.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);

					}
				}

				if (radius >= 4) {
					cancel();
                }
			}

		}.runTaskTimer(Core.getInstance(), 0, 1); 


			// Damage runs right away in this call, before either particle task has drawn its first
			// frame.
			for (LivingEntity e : Utils.targetsInRange(mBoss, loc, 3)) {
				MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
				mData.skillDamage(new DamageParameters().target(e).damageMultiplier(2));
				EntityData data = mPlugin.mEntityManager.getEntityData(e);
				// Entities without entity data take the damage but get no slowing status.
				if (data != null) {
					TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.DARIC_SLAM_SLOW);
					status.mEntity = e;
					status.mTime = 100;
					status.mApplier = mBoss;
					status.run();
				}
		}
	}

	@Override
	public void run() {
	}
	
	/**
	 * Set in onChannelStart and read in onChannelFinish; it can be null if the creature had no
	 * target when the channel began.
	 */
	private LivingEntity mTarget = null;
	
	@Override 
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		
		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2, 0.75f);
		
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		// Slowness II for 30 ticks, just longer than mChannelTime of 25.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
		mTarget = target;		
	}

	@Override
	protected void onChannelTick(int time) {
		ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 8, mBoss.getLocation(), 40);
	}

	@Override
	protected void onChannelFinish() {
		slam(mTarget);
	}
	
	@Override
	public int cooldownTicks() {
		return 140;
	}
	
	@Override
	public boolean canRun() {
		// The cast requires the boss to be a Creature and throws ClassCastException otherwise; a
		// distance of exactly 4 does not qualify.
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if (target != null) {
			return target.getLocation().distance(mBoss.getLocation()) < 4;
		}
		return false;
	}

}
