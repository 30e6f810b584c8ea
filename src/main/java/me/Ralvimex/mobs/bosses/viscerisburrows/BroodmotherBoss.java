/*
 * Gives the boss one ability that hatches three swarmling mobs at random spots within five blocks
 * of where the boss stood when the wave began. The spell's run() lowers a counter on each call.
 * When the counter reaches zero, run() starts a task that picks the spots and hands each to
 * spawn(). spawn() plays a one-second hatching effect and then spawns the mob. The constructor
 * ends by registering the boss with the shared ability framework through constructBoss.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class BroodmotherBoss extends BossAbilityGroup {

	static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	private static final double RADIUS = 5.0d;

	public static final String identityTag = "boss_broodmother";
	public static final int detectionRange = 110;

	Core mPlugin;
	LivingEntity mBoss;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new BroodmotherBoss(plugin, boss);
	}

	public BroodmotherBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;

		plugin.mEntityManager.getEntityData(mBoss);

		RPGMob mob = plugin.mMobManager.getMob("burrow_swarmling");

		Spell summons = new Spell() {
			// Counts down by 5 per run() call. From 40, eight calls bring it to zero and the first
			// wave fires on the ninth call. After each wave the reset to 240 means 48 calls pass
			// and the next wave fires on the 49th.
			int t = 40;

			// Plays a short hatching effect at the location, then spawns the mob there
			public void spawn(Location loc, RPGMob mob) {
				World world = loc.getWorld();
				new BukkitRunnable() {
					int t = 0;

					@Override
					public void run() {
						// The sound check runs before the increment, so counts 0 to 18 give ten
						// step sounds over the 20 ticks.
						if (t % 2 == 0) {
							world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.0f, 0.85f);
						}
						t++;

						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40);
						// On the 20th tick the timer is cancelled before the mob is spawned, so
						// each call to spawn() produces one mob.
						if (t >= 20) {
							cancel();
							mob.spawnMob(loc);
							world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
							world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
							ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40);
							ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 40, loc, 40);
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
			}

			@Override
			public void run() {
				if (t <= 0) {
					// Captured once, so all three spawns centre on where the boss stood when the
					// wave started, even if it moves afterwards.
					Location loc = mBoss.getLocation();
					new BukkitRunnable() {
						int t = 0;

						@Override
						public void run() {
							// This runnable's own t shadows the spell's counter and counts spawns
							// instead. The task runs every 3 ticks and cancels after its third
							// run, giving three swarmlings per wave.
							t++;
							// Pick a random non-solid spot around the boss, giving up after 10 retries
							Location l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
							int i = 0;
							// If all ten rerolls land on solid blocks, the last pick is used as it
							// is.
							while (i < 10 && l.getBlock().getType().isSolid()) {
								l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
								i++;
							}
							spawn(l, mob);
							if (t >= 3) {
								cancel();
							}
						}
					}.runTaskTimer(mPlugin, 0, 3);
					t = 240;
				} else {
					t = t - 5;
				}
			}

			@Override
			public int cooldownTicks() {
				// Zero here; the pacing comes entirely from the t counter above.
				return 0;
			}
		};

		// Registers the summon as the only entry in the boss's ability list, with the shared
		// detectionRange.
		super.constructBoss(plugin, identityTag, mBoss, null, Arrays.asList(summons), detectionRange, null);
	}
}
