/*
 * Runs a boss attack that roots the boss for a 45-tick charge bar, then fires 15 web strands, one
 * every 3 ticks, in the boss's facing direction before freeing it. Each strand is a small box that
 * a tick task moves forward up to three steps per tick, bending toward a randomly rotated aim. The
 * first target it touches takes skill damage and gains or extends a web slow, and the strand stops
 * there. Both the charge task and the firing task are added to mActiveRunnables.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.Iterator;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class SpellWebBarrage extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	
	private static final Random RANDOM = new Random();
	
	public SpellWebBarrage(Core plugin, LivingEntity entity, EntityData data) {
		mPlugin = plugin;
		mBoss = entity;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 45, ChatColor.GREEN + "Charging " + ChatColor.GRAY + "Web Barrage...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
	}
	
	public void shootStrand(Vector dir) {
		Location loc = mBoss.getLocation();
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 2, 2);
		world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 2, 2);
		ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), 0, 0, 0, .2f, 15, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, .125f, 8, loc, 40);

		// The aim is scaled, then tilted by a random amount in [-10, 10] about the x axis and
		// [-25, 25] about the y axis. Only its normalized form, curve, is used afterwards, so the
		// scaling by 12 does not change the path.
		dir = dir.clone().multiply(12);
		dir = VectorUtils.rotateXAxis(dir, RANDOM.nextInt(21) - 10);
		dir = VectorUtils.rotateYAxis(dir, RANDOM.nextInt(51) - 25);
		
		Vector curve = dir.clone().normalize();
		
		new BukkitRunnable() {
			
			Location loc = mBoss.getEyeLocation();
			
			// The strand's own velocity starts from the eye direction at length 4 and gains curve
			// × 0.5 on each step, so the path swings toward the rotated aim.
			Vector dir = loc.getDirection().normalize().multiply(4);
			BoundingBox box = BoundingBox.of(loc, .5, .5, .5);
			int t = 0;
			
			@Override
			public void run() {
				
				t++;
				
				boolean cancel = false;
				for (int i = 0; i < 3; i++) {
					if (t > 30) {
						cancel();
						break;
					}
					dir.add(curve.clone().multiply(.5));
					
					Vector _dir = dir.clone();
					// Each step is capped at 0.75 blocks, so over at most 15 ticks of 3 steps a
					// strand covers at most 33.75 blocks.
					if (_dir.length() > .75) {
						_dir = _dir.normalize().multiply(.75);
					}
					
					box.shift(_dir);
					Location l = box.getCenter().toLocation(loc.getWorld());
					ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, l, 40);
					ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0, 1, l, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), .15f, .15f, .15f, .1f, 4, l, 40);
					
					// Only the first target hit is affected
					Iterator<LivingEntity> iterator = Utils.targetsInRange(mBoss, l, .5).iterator();
					if (iterator.hasNext()) {
						LivingEntity entity = iterator.next();
						MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
						mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(0.8));
						// Apply the web slow, or extend it if already present
						TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.WEB_SPRAY_SLOW);
						// A new slow lasts 20 ticks. Another strand hitting an already slowed
						// target adds 20 more, so rapid hits stack the duration.
						if (status == null) {
							EntityData data = mPlugin.mEntityManager.getEntityData(entity);
							status = data.addTemporaryStatus(TemporaryStatuses.WEB_SPRAY_SLOW);
							status.mTime = 20;
							status.mEntity = entity;
							status.mApplier = mBoss;
							status.run();
						} else {
							status.mTime += 20;
						}
						cancel = true;
					}
					
					if (cancel) {
						cancel();
						break;
					}
				}
				
				// Strands live for at most 15 ticks.
				if (t >= 15) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public void run() {
		// Amplifier 100 keeps the boss in place through the charge and all 15 shots.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20 * 999, 100));
		// Charge up, then fire a barrage of web strands
		World world = mBoss.getWorld();
		BukkitRunnable runnable = new BukkitRunnable() {
			
			int t = 0;
			float pitch = .5f;
			
			@Override
			public void run() {
				// Sound effects 
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_FOX_SPIT, 3.0f, pitch);
				}
				t++;
				// Adds 1/60 per tick, so over the 45-tick bar the pitch rises from 0.5 to 1.25.
				pitch += 0.01666666666666666666666666666667f;
				if (mChargeUp.nextTick()) {
					cancel();
					mChargeUp.reset();
					BukkitRunnable runnable = new BukkitRunnable() {
						int t = 0;
						@Override
						public void run() {
							t++;
							// Each shot reads the boss's current facing, so turning during the
							// barrage sweeps the strands.
							shootStrand(mBoss.getLocation().getDirection());
							if (t >= 15) {
								// Slowness is lifted only after the 15th shot; the charge phase
								// does not remove it.
								mBoss.removePotionEffect(PotionEffectType.SLOW);
								cancel();
							}
							
						}
					};
					runnable.runTaskTimer(mPlugin, 0, 3);
					mActiveRunnables.add(runnable);
				}
			}
		};
		runnable.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(runnable);
	}

	@Override
	public int cooldownTicks() {
		// 160 ticks, or 8 seconds.
		return 20 * 8;
	}
}
