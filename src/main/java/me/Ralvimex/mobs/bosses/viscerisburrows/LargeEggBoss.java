/*
 * Runs an egg that players must destroy while spider waves defend it. engage creates the
 * SpellSpiderWaves spell, installs it through changePhase and plays an opening shockwave. The boss
 * bar built in the constructor fires actions at the 75, 50 and 25 keys; each action shortens the
 * wave time and forces an immediate wave. death, reset and those bar actions all call into mWaves,
 * so they rely on engage having set it first. death and engage each start the same expanding
 * particle ring around the egg.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.viscerisburrows.large_egg.SpellSpiderWaves;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class LargeEggBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_large_egg";
	public static final int detectionRange = 110;
	
	private Core mPlugin;
	private LivingEntity mBoss;
	
	private EntityData mData;
	
	/**
	 * This is created only in engage. The constructor's lambdas read the field when they run, not
	 * when they are built.
	 */
	private SpellSpiderWaves mWaves;
	
	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new LargeEggBoss(plugin, boss);
	}
	
	public LargeEggBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		mData = plugin.mEntityManager.getEntityData(mBoss);
		
		World world = mBoss.getWorld();
		
		// Each key handed to BossBarManager lowers mWaveTime further (640, then 600, then 540) and
		// calls wave() at once.
		Map<Integer, BossBarManager.BossHealthAction> events = new HashMap<>();
		
		// The lambda's mBoss parameter hides the field, so the location and target search here use
		// the entity that BossBarManager passes in.
		events.put(75, mBoss -> {
			mWaves.mWaveTime = 640;
			mWaves.wave();
			
			Location loc = mBoss.getLocation();
			world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 3.0f, 1.5f);
			world.playSound(loc, Sound.ENTITY_WITHER_AMBIENT, 3.0f, 2.0f);
			for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40)) {
				Utils.runPlayer(entity, player -> {
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.translateAlternateColorCodes('&', "&cThe Spider brood begins to swarm in faster..."));
				});
			}
		});
		
		events.put(50, mBoss -> {
			mWaves.mWaveTime = 600;
			mWaves.wave();
			
			Location loc = mBoss.getLocation();
			world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 3.0f, 1.5f);
			world.playSound(loc, Sound.ENTITY_WITHER_AMBIENT, 3.0f, 2.0f);
			for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40)) {
				Utils.runPlayer(entity, player -> {
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.translateAlternateColorCodes('&', "&cThe Spider brood begins to swarm in faster..."));
				});
			}
		});
		
		events.put(25, mBoss -> {
			mWaves.mWaveTime = 540;
			mWaves.wave();

			Location loc = mBoss.getLocation();
			world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 3.0f, 1.5f);
			world.playSound(loc, Sound.ENTITY_WITHER_AMBIENT, 3.0f, 2.0f);
			for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40)) {
				Utils.runPlayer(entity, player -> {
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.translateAlternateColorCodes('&', "&cThe Spider brood begins to swarm in faster..."));
				});
			}
		});
		
		// The bar takes the egg's EntityData name and the same detectionRange that is passed to
		// constructBoss.
		BossBarManager bossBar = new BossBarManager(plugin, boss, mData.mName, detectionRange, BarColor.WHITE, BarStyle.SEGMENTED_10, events);
		super.constructBoss(plugin, identityTag, mBoss, null, null, detectionRange, bossBar);
	}
	
	@Override
	public void death() {
		
		for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40)) {
			Utils.runPlayer(entity, player -> {
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7The Spider brood seems to have stopped coming with the destruction of the egg..."));
			});
		}
		
		// Stops further waves before the death ring starts.
		mWaves.destroy();
		
		// The ring is centred on this single Location object. The task shifts it and restores it
		// for every point it draws.
		Location loc = mBoss.getLocation();
		new BukkitRunnable() {
			
			double r = 0.0;
			double max = 25.0;
			
			@Override
			public void run() {
				// Each run grows the radius six times by 0.5 and draws a ring of 36 points (every
				// 10 degrees) at each radius, so the ring spreads 3 blocks per tick.
				for (int j = 0; j < 6; j++) {
					r += 0.5;
					
					for (double i = 0.0; i < 360.0; i += 10.0) {
						double radian1 = Math.toRadians(i);
						
						// The offset is added, the particles are drawn, then the offset is
						// subtracted again, so loc is back at the egg's centre for the next angle.
						loc.add(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.1f, 1, loc, 40);
						ParticleEffect.CRIT.display(mBoss, 0.25f, 0.25f, 0.25f, 0.5f, 5, loc, 40);
						loc.subtract(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
					}
					
					// cancel() does not end the loop. On the ninth run r reaches 25.0 at the
					// second step, and the last four steps still draw rings out to 27.0 before the
					// task stops.
					if (r >= max)
						this.cancel();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);		
		
	}
	
	@Override
	public void engage() {
		
		// Each engage creates a new wave spell, and the bar actions, death and reset all act on
		// this instance.
		mWaves = new SpellSpiderWaves(mPlugin, mData);
		// The wave spell is the only entry in the list given to changePhase; the other two
		// arguments are null.
		super.changePhase(null, Arrays.asList(new Spell[] { mWaves }), null);
		
		World world = mBoss.getWorld();
		Location loc = mBoss.getLocation();
		world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 3.0f, 1.5f);
		world.playSound(loc, Sound.ENTITY_WITHER_AMBIENT, 3.0f, 2.0f);
		world.playSound(loc, Sound.AMBIENT_CAVE, 3.0f, 0.75f);
		world.playSound(loc, Sound.AMBIENT_CAVE, 3.0f, 0.75f);
		for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 40)) {
			Utils.runPlayer(entity, player -> {
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7The Large Egg emits a strong frequency, seeking protection..."));
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&eVisceri's Brood is coming to defend it! &cDestroy it quickly before you get overrunned!"));
			});
		}
		
		// Opening burst at the egg, with the smaller explosions raised 1.25 on y.
		ParticleEffect.EXPLOSION_LARGE.display(mBoss, 3.0f, 2.0f, 3.0f, 0, 15, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.0f, 0.0f, 0.0f, 0.25f, 75, loc.clone().add(0, 1.25, 0), 40);
		
		// This is the same ring as on death: 36 points per radius and six radii per tick, ending
		// past 25 on the ninth tick.
		new BukkitRunnable() {
			
			double r = 0.0;
			double max = 25.0;
			
			@Override
			public void run() {
				for (int j = 0; j < 6; j++) {
					r += 0.5;
					
					for (double i = 0.0; i < 360.0; i += 10.0) {
						double radian1 = Math.toRadians(i);
						
						loc.add(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.1f, 1, loc, 40);
						ParticleEffect.CRIT.display(mBoss, 0.25f, 0.25f, 0.25f, 0.5f, 5, loc, 40);
						loc.subtract(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
					}
					
					if (r >= max)
						this.cancel();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);		
		
	}
	
	@Override
	public void reset() {
		mWaves.destroy();
		// Clears the phase after destroying the spell, so a later engage starts with a new
		// SpellSpiderWaves.
		super.changePhase(null, null, null);
	}
	
}
