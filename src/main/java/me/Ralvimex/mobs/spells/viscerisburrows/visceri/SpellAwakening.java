/*
 * Casts a boss spell that warns every targeted player within 40 blocks, slows the boss heavily,
 * then runs a one-tick timer that plays a rising wither sound while the charge-up bar fills. Once
 * the bar reports completion, the slowness is removed, the timer stops, the bar resets, and each
 * entity tagged "egg" near the boss is replaced by a swarmling minion. The minion is registered
 * with the boss's entity data, and each hatch plays its own sounds and particles.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellAwakening extends Spell {
	private final static String EGG_TAG = "egg";

	private Core mPlugin = null;
	private EntityData mData = null;
	private LivingEntity mBoss = null;
	private RPGMob mSwarmer = null;

	private ChargeUpManager mChargeUp;

	public SpellAwakening(Core plugin, EntityData data) {
		mPlugin = plugin;
		mData = data;
		mBoss = data.getEntity();

		mChargeUp = new ChargeUpManager(mBoss, 60, ChatColor.GREEN + "Charging " + ChatColor.GRAY + ChatColor.BOLD
				+ "Awakening...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);

		mSwarmer = plugin.mMobManager.getMob("burrow_swarmling");
	}

	@Override
	public void run() {
		for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 40)) {
			Utils.runPlayer(entity, player -> {
				player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4]"),
						ChatColor.translateAlternateColorCodes('&', "&4[&cThe Eggs are Hatching!&4]"), 10, 40, 10);
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cVisceri is casting &4&lAwakening, &cand all Spider Eggs are about to hatch!"));
			});
		}

		// The long duration only has to outlast the charge-up, since the effect is removed
		// explicitly once charging completes.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 199980, 10));

		World world = mBoss.getWorld();

		new BukkitRunnable() {
			int t = 0;
			float pitch = 0.5f;

			@Override
			public void run() {

				// The sound plays on even ticks only, while pitch climbs 1/60 every tick, so it
				// goes from 0.5 to 1.5 after 60 ticks.
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SPAWN, 3, pitch);
				}

				t++;
				pitch += 1.0f / 60;

				// Slowness is removed and the timer cancelled before hatching, so the hatch block
				// runs once per cast.
				if (mChargeUp.nextTick()) {
					mBoss.removePotionEffect(PotionEffectType.SLOW);

					cancel();

					mChargeUp.reset();

					// The search box spans 70 blocks horizontally and 15 vertically on each side
					// of the boss.
					for (Entity entity : mBoss.getNearbyEntities(70, 15, 70)) {
						if (entity.getScoreboardTags().contains(EGG_TAG)) {
							entity.remove();

							Location loc = entity.getLocation();
							// The swarmling spawns where the removed egg stood, and is added as
							// the boss's minion.
							mData.addMinion(mSwarmer.spawnMob(loc));

							world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
							world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.5f, 0.85f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);

							ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.175f, 35, loc, 40);
							ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f,
									0.2f, 0.4f, 0.175f, 60, loc, 40);
							ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f,
									0.2f, 0.4f, 0.175f, 75, loc, 40);
						}
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public int cooldownTicks() {
		// A zero cooldown leaves any spacing between casts to the caller.
		return 0;
	}

}
