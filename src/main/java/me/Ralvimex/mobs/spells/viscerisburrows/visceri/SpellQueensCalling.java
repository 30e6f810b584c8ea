/*
 * Drives a boss summoning spell that keeps a countdown across calls to run. The countdown sends
 * bursts of swarmlings near the boss and scatters eggs farther out, and both come more often as
 * the boss's health falls. run decides when to call spawnBunch and spawnEggs. Each of those
 * schedules a short repeating task that picks ground spots and hands each spot to spawn. spawn
 * plays a 20-tick web animation, then creates the mob, registers it as a minion in the boss's
 * EntityData and, for eggs, may schedule a hatch into a swarmling. The mob templates are looked up
 * once by name in the constructor.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellQueensCalling extends Spell {
	
	/**
	 * Countdown shared across run calls and lowered by 5 on each call. Starting at 60, it reaches
	 * 0 on the 12th call, which lays eggs, and the first bunch comes on the 13th. Every value it
	 * takes is a multiple of 5, so it lands exactly on 0 and on the egg thresholds.
	 */
	private int t = 60;
	private RPGMob mSwarmer;
	private RPGMob mGuard;
	private RPGMob mDevourer;
	private RPGMob mTrapweaver;
	private RPGMob mEgg;
	private Core mPlugin;
	private EntityData mData;
	private LivingEntity mBoss;
	
	private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	
	public SpellQueensCalling(Core plugin, EntityData data) {
		mPlugin = plugin;
		mData = data;
		mBoss = data.getEntity();
		mSwarmer = plugin.mMobManager.getMob("burrow_swarmling");
		mGuard = plugin.mMobManager.getMob("burrow_nestguard");
		mDevourer = plugin.mMobManager.getMob("burrow_devourer");
		mTrapweaver = plugin.mMobManager.getMob("visceri_trapweaver");
		mEgg = plugin.mMobManager.getMob("visceri_egg");
	}
	
	/**
	 * Animates a spawn at loc for 20 ticks, with a step sound every second tick and web and wool
	 * particles every tick. It then creates the mob with the given reduction value and adds it to
	 * the boss's minions. With hatch set, a mob still alive 200 ticks later is replaced by a
	 * swarmling spawned with 1.1.
	 */
	public void spawn(Location loc, RPGMob mob, double reduction, boolean hatch) {
		World world = loc.getWorld();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				if (t % 2 == 0) {
					world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1f, .85f);
				}
				t++;
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), .4f, .2f, .4f, .125f, 10, loc, 40);
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte)0), .4f, .2f, .4f, .125f, 10, loc, 40);
				if (t >= 20) {
					cancel();
					LivingEntity entity = mob.spawnMob(loc, reduction);
					mData.addMinion(entity);
					world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, .85f);
					world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, .85f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), .4f, .2f, .4f, .175f, 30, loc, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte)0), .4f, .2f, .4f, .175f, 40, loc, 40);
					
					// Eggs that are not killed within 10 seconds hatch into swarmlings
					if (hatch) {
						new BukkitRunnable() {
							@Override
							public void run() {
								// isValid also fails once the entity has been removed or unloaded,
								// so such an egg never hatches.
								if (!entity.isDead() && entity.isValid()) {
									entity.remove();
									Location loc = entity.getLocation();
									mSwarmer.spawnMob(loc, 1.1);
									world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, .85f);
									world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, .85f);
									world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
									ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), .4f, .2f, .4f, .175f, 30, loc, 40);
									ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte)0), .4f, .2f, .4f, .175f, 40, loc, 40);
								}
							}
						}.runTaskLater(mPlugin, 200);
					}
					
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	// Spawn a few eggs around the Visceri, up to 15 blocks away on each axis
	public void spawnEggs(boolean selfHatch) {
		Location loc = mBoss.getLocation();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t++;
				// Offsets are drawn from [-15, 15) on x and z, with y unchanged. Up to 10 rerolls
				// try to avoid a solid block, after which the last roll is used even if it is
				// solid.
				Location l = loc.clone().add(RANDOM.nextDouble(-15, 15), 0, RANDOM.nextDouble(-15, 15));
				int i = 0;
				while (i < 10 && l.getBlock().getType().isSolid()) {
					l = loc.clone().add(RANDOM.nextDouble(-15, 15), 0, RANDOM.nextDouble(-15, 15));
					i++;
				}
				spawn(l, mEgg, .75, selfHatch);
				// Three eggs in all, one every 3 ticks, each spawned with reduction 0.75.
				if (t >= 3) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 3);
	}
	
	// Spawn a bunch of swarmlings within 4 blocks of the Visceri
	public void spawnBunch() {
		Location loc = mBoss.getLocation();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t++;
				// Rolled the same way as in spawnEggs but within 4 blocks; eight swarmlings come
				// out, one every 3 ticks.
				Location l = loc.clone().add(RANDOM.nextDouble(-4, 4), 0, RANDOM.nextDouble(-4, 4));
				int i = 0;
				while (i < 10 && l.getBlock().getType().isSolid()) {
					l = loc.clone().add(RANDOM.nextDouble(-4, 4), 0, RANDOM.nextDouble(-4, 4));
					i++;
				}
				spawn(l, mSwarmer, 1, false);
				if (t >= 8) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 3);
	}

	@Override
	public void run() {
		
		// Spawn rates go up as the boss loses health
		double percentage = mBoss.getHealth() / mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		int eggRate = 300;
		int spawnRate = 1100;
		// Example: at 40% health eggRate is 240 and spawnRate stays 1100. At 20% they become 200
		// and 900, and eggs also start to self-hatch.
		if (percentage <= 0.5) {
			eggRate = 240;
			if (percentage <= 0.25) {
				spawnRate = 900;
				eggRate = 200;
			}
		}
		
		if (t <= 0) {
			List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 40);
			// Integer division: 7 targets give 1 bunch, 8 give 2, 17 give 3.
			int bunches = 1 + (targets.size() / 8);
			// One extra bunch for every 8 targets in range
			for (int i = 0; i < bunches; i++) {
				spawnBunch();
			}
			t = spawnRate;
		} else {
			t -= 5;
		}
		
		// Checked after the countdown update. With spawnRate 1100 and eggRate 300, eggs come when
		// t hits 900, 600, 300 and 0. 1100 is not a multiple of 300, so the reset call lays none.
		if (t % eggRate == 0) {
			spawnEggs(percentage <= 0.25);
		}
	}

	@Override
	public int cooldownTicks() {
		// No cooldown; pacing comes entirely from the t countdown.
		return 0;
	}

}
