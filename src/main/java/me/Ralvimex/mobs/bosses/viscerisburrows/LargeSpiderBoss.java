/*
 * Drives a spider boss whose behaviour is set up in the constructor. A random manager holds a
 * SpellRockCollapse attack. A per-tick task fills the area with smoke and periodically adds threat
 * to one visible target. A passive spell counts down and spawns waves of "burrow_hanging" mobs
 * around the boss. Each wave spawn is stored in mSpawns so reset can remove them; engage only
 * plays sounds, messages and a particle burst.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.viscerisburrows.large_spider.SpellRockCollapse;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class LargeSpiderBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_large_spider";
	public static final int detectionRange = 110;

	private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	private static final double RADIUS = 13.0; // spread of wave spawns around the boss

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;

	/**
	 * This list grows with every wave spawn and is emptied only by reset.
	 */
	private List<LivingEntity> mSpawns = new ArrayList<>();
	
	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new LargeSpiderBoss(plugin, boss);
	}

	public LargeSpiderBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;

		mData = mPlugin.mEntityManager.getEntityData(mBoss);

		World world = boss.getWorld();
		
		RPGMob mob = mPlugin.mMobManager.getMob("burrow_hanging");
		
		SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
				new SpellRockCollapse(mPlugin, mBoss, mData)));

		// This task starts in the constructor rather than in engage, and stops only when the boss
		// is dead or invalid.
		new BukkitRunnable() {
			
			int t = 0;
			
			@Override
			public void run() {
			
				if (mBoss.isDead() || !mBoss.isValid()) {
					this.cancel();
				} else {

					t++;
					
					ParticleEffect.SMOKE_NORMAL.display(mBoss, 20f, 20f, 20f, 0f, 30, mBoss.getLocation(), 40);
					
					// Every 30 runs, the first target within 30 that the boss can see gets 1
					// threat toward the boss. The break limits this to one target per pulse,
					// chosen by the order targetsInRange returns.
					if (t % 30 == 0) {
						List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 30);
						for (LivingEntity target : targets) {
							if (mBoss.hasLineOfSight(target)) {
								EntityData data = plugin.mEntityManager.getEntityData(target);
								data.generateThreat(mBoss, 1);
								break;
							}
						}
					}
					
				}
				
			}
			
		}.runTaskTimer(plugin, 0, 1);

		List<Spell> passives = new ArrayList<>(Arrays.asList(
				new Spell () {
					
					// Countdown for the passive. Starting at 10 and dropping by 5 per run, the
					// first wave fires on the third run (10, 5, 0). After that t resets to 700, so
					// the next wave comes on the 141st run after the previous one.
					int t = 10;
					
					// Spawns mobs in a wave. Spawns mobs at random points around the boss.
					public void spawnWaveMobs(int amount) {
						// The centre is fixed when the wave starts, so every spawn in one wave
						// surrounds the spot where the boss stood at that moment.
						Location loc = mBoss.getLocation();
						
						new BukkitRunnable() {
							
							// This counter shadows the spell's own t and counts spawns, one every
							// 3 ticks, so a wave of 4 lands on ticks 0, 3, 6 and 9.
							int t = 0;
							
							@Override
							public void run() {
								
								t++;
								
								Location l =  loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
								// The point is rerolled up to 10 times while its block is solid.
								// If every attempt is solid, the last point is used anyway.
								for (int i = 0; i < 10 && l.getBlock().getType().isSolid(); i++) {
									l =  loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
								}
								
								LivingEntity spawn = mob.spawnMob(l);
								mSpawns.add(spawn);

								if (t >= amount) {
									this.cancel();
								}
								
							}
							
						}.runTaskTimer(mPlugin, 0, 3);
						
					}
					
					@Override
					public void run() {
						
						if (t <= 0) {
							spawnWaveMobs(4);
							t = 700;
						} else {
							t -= 5;
						}
						
					}
					
					@Override
					public int cooldownTicks() {
						// The cooldown is zero because the t countdown alone sets how often waves
						// come.
						return 0;
					}
					
				}));

		super.constructBoss(plugin, identityTag, mBoss, activeSpells, passives, detectionRange, null);
	}

	@Override
	public void engage() {
		
		World world = mBoss.getWorld();
		Location loc = mBoss.getLocation();
		world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 3.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_WITHER_AMBIENT, 3.0f, 2.0f);
		world.playSound(loc, Sound.AMBIENT_CAVE, 3.0f, 0.75f);
		world.playSound(loc, Sound.AMBIENT_CAVE, 3.0f, 0.75f);
		for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 60)) {
			Utils.runPlayer(entity, player -> {
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&cThe Large Spider has noticed you."));
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&cWatch out for its attacks!"));
			});
		}
		
		// Moves the effect centre 10 below the boss. getLocation returns a copy, so the boss
		// itself does not move.
		loc.subtract(0, 10, 0);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 15, 3f, 15f, 0.4f, 650, loc, 40);
		ParticleEffect.CLOUD.display(mBoss, 15, 3f, 15f, 0.4f, 650, loc, 40);
		
	}

	@Override
	public void reset() {
		// Removes every tracked wave spawn, then empties the list so a later reset does not touch
		// them again.
		for (LivingEntity entity : mSpawns) {
			entity.remove();
		}
		mSpawns.clear();
	}

}
