/*
 * Turns an egg mob into a timed hatch. engage starts a task that runs every tick and cracks the
 * egg with sounds and particles. After 160 runs the task removes the egg and spawns two
 * "burrow_swarmling" mobs in its place. The task handle is kept in mRunnable so reset can cancel a
 * hatch in progress. The task clears it itself when it finishes, or when the egg dies or becomes
 * invalid first.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spawners.SpawnerEntity;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class HatchingEggBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_hatchingegg";
	public static final int detectionRange = 110;
	
	private Core mPlugin;
	private LivingEntity mBoss;
	
	private BukkitRunnable mRunnable;
	
	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new HatchingEggBoss(plugin, boss);
	}
	
	public HatchingEggBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		
		// No active spells, passives or boss bar are registered, so everything this boss does
		// comes from the task started in engage.
		super.constructBoss(plugin, identityTag, mBoss, null, null, detectionRange, null);
	}
	
	@Override
	public void engage() {
		
		RPGMob mob = mPlugin.mMobManager.getMob("burrow_swarmling");
		
		mPlugin.mEntityManager.getEntityData(mBoss);
		
		mRunnable = new BukkitRunnable() {
			
			World world = mBoss.getWorld();
			int t = 0;
			
			@Override
			public void run() {
				// This is read before the death check on every run. On the hatching run it is the
				// position used by the closing sounds and burst, which play after the egg is
				// removed.
				Location loc = mBoss.getLocation();

				if (mBoss.isDead() || !mBoss.isValid()) {
					this.cancel();
					mRunnable = null;
				} else {
					
					// This is checked before t is incremented, so bursts fall on runs 0, 8, …,
					// 152: twenty crack effects before hatching.
					if (t % 8 == 0) {
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.25f);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_CRACK, 1.5f, 1.0f);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte) 0), 0.0f, 0.0f, 0.0f, 0.175f, 25, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte) 0), 0.0f, 0.0f, 0.0f, 0.175f, 35, loc, 40);
					}
					
					t++;
					// With one run per tick, the 160th run hatches the egg, which is about eight
					// seconds at the normal 20 ticks per second.
					if (t >= 160) {
						this.cancel();
						
						// The owning spawner is put on cooldown and its entity link cleared before
						// the egg is removed, so it no longer refers to the egg.
						if (mBoss.hasMetadata("SpawnerGroupMetakey")) {
							SpawnerEntity spawner = (SpawnerEntity) mBoss.getMetadata("SpawnerGroupMetakey").get(0).value();
							spawner.startCooldown();
							spawner.mEntity = null;
							mBoss.removeMetadata("SpawnerGroupMetakey", mPlugin);
						}
						
						mRunnable = null;
						mBoss.remove();
						
						// Both swarmlings use the template looked up at the start of engage and
						// spawn at the egg's last location.
						for (int i = 0; i < 2; i++) {
							mob.spawnMob(mBoss.getLocation(), 1.25d);
						}
						
						world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.5f, 0.85f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.0f, 0.0f, 0.0f, 0.175f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 60, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 75, loc, 40);
					}
					
				}
				
			}
		};
		
		mRunnable.runTaskTimer(mPlugin, 0, 1);

	}
	
	@Override
	public void reset() {
		
		// This only matters while a hatch is still running, because a finished or self-cancelled
		// task has already set mRunnable to null.
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
		
	}
		
}
