/*
 * A boss ability that, when more than 16 targets are within 30 blocks and no lockout is running,
 * channels a rally. At channel start it slows the boss and sends each nearby player a random NPC
 * line, and it shows particles on every channel tick. On finishing, it gives each ally within 50
 * blocks that has entity data a 30-second ERIC_RALLY status, passes that ally to Utils.runPlayer
 * for a title and chat notice, and draws an expanding ring. run() starts a 60-second lockout held
 * in mCooldown, which canRun() checks alongside the 10-second value from cooldownTicks().
 */
package me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric;

import com.playmonumenta.scriptedquests.utils.MessagingUtils;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellRally extends Spell {

	/**
	 * Shared by all instances; one line is drawn from it for each player.
	 */
	private static final Random RANDOM = new Random();
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	/**
	 * Non-null while the 60-second lockout is pending; the scheduled task sets it back to null
	 * when it fires, which lets canRun() pass again.
	 */
	private BukkitRunnable mCooldown = null;

	private static final String[] messages  = {
			  "Do not let up our defenses! Keep fighting with everything you've got!",
			  "We cannot let them harm these people again! Defend them with all your might!",
			  "They may outnumber us, but we can outstrength them! Rise up, and fight back!"
	};

	public SpellRally(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 40, ChatColor.GREEN + "Charging " + ChatColor.AQUA + "Rally...", BarColor.BLUE, BarStyle.SEGMENTED_10, 50);
		mName = "Rally";
		mChannelTime = 40;
	}

	@Override
	public void run() {
		mCooldown = new BukkitRunnable() {
			@Override
			public void run() {
				mCooldown = null;
			}
		};
		// 20 * 60 = 1200 ticks, which is 60 seconds at the server's 20 ticks per second.
		mCooldown.runTaskLater(mPlugin, 20 * 60);
	}

	@Override
	protected void onChannelStart() {
		World world = mBoss.getWorld();
		world.playSound(mBoss.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 4f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_CELEBRATE, 4f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.BLOCK_PORTAL_TRIGGER, 4f, 1.4f);
		// The slowness lasts 40 ticks, the same as mChannelTime, and amplifier 5 is Slowness VI,
		// so the boss stays nearly still for the whole channel.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 40, 5));

		for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40.0)) {
			// The line is drawn separately for each player, so players in the same fight can read
			// different lines.
			String message = messages[RANDOM.nextInt(messages.length)];
			MessagingUtils.sendNPCMessage(player, "Knight-Captain Eric", message);
		}

	}

	@Override
	protected void onChannelTick(int time) {
		Location loc = mBoss.getLocation().add(0, 1, 0);

		// The magic crits and spell sparks appear one block up at the body, while the explosion
		// puffs stay at the boss's feet.
		ParticleEffect.CRIT_MAGIC.display(mBoss, 0f, 0f, 0f, 0.5f, 10, loc, 40.0);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.25f, 0.1f, 0.25f, 0f, 2, mBoss.getLocation(), 40.0);
		ParticleEffect.SPELL_INSTANT.display(mBoss, 0.4f, 0.4f, 0.4f, 0f, 5, loc, 40.0);
	}

	@Override
	protected void onChannelFinish() {
		for (LivingEntity entity : Utils.alliesInRange(mBoss, mBoss.getLocation(), 50.0)) {
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			// Allies without entity data are skipped entirely and get neither the status nor the
			// notice.
			if (data != null) {
				final TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.ERIC_RALLY);
				// 20 * 30 = 600 ticks, the 30 seconds promised in the chat message.
				status.mTime = 20 * 30;
				status.mEntity = entity;
				// The duration and target entity are assigned first, so they are already in place
				// when run() is called.
				status.run();
				Utils.runPlayer(entity, (p) -> {
					p.sendTitle(ChatColor.translateAlternateColorCodes('&', "&2[&a!&2]"), ChatColor.translateAlternateColorCodes('&', "&2[&aStats Empowered!&2]"), 10, 60, 10);
					FormattedMessage.sendMessage(p, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&2Your &aEndurance, Spirit, Armor, Resistance, Physical Damage, Magical Damage, and Movement Speed &2have been increased for &a30 seconds!"));
				});
			}
		}
		Location loc = mBoss.getEyeLocation();
		World world = loc.getWorld();
		ParticleEffect.CRIT_MAGIC.display(mBoss, 0f, 0.1f, 0f, 1f, 60, loc, 40.0);
		ParticleEffect.CLOUD.display(mBoss, 0f, 0f, 0f, 0.2f, 20, loc, 40.0);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0f, 0f, 0f, 0.2f, 20, loc, 40.0);
		world.playSound(loc, Sound.ENTITY_VINDICATOR_CELEBRATE, 4, 0.85f);
		world.playSound(loc, Sound.BLOCK_ANVIL_PLACE, 4, 1.5f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 4, 0.85f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 4, 0.7f);

		// Expanding particle ring around the boss
		new BukkitRunnable() {
			// The ring centre is captured once and then moved in place by add and subtract for
			// every point.
			final Location loc = mBoss.getLocation();
			double radius = 0;
			@Override
			public void run() {
				for (int j = 0; j < 2; j++) {
					// Two rings are drawn per tick, so the radius grows 1.8 blocks each tick.
					radius += 0.9;
					// Steps of 12 degrees give 30 points per ring.
					for (double i = 0; i < 360; i += 12) {
						double radian1 = Math.toRadians(i);
						loc.add(FastMath.cos(radian1) * radius, 0, FastMath.sin(radian1) * radius);
						ParticleEffect.CRIT_MAGIC.display(mBoss, 0.1f, 0.1f, 0.1f, 0.5f, 3, loc, 40.0);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.075f, 1, loc, 40.0);
						ParticleEffect.SOUL_FIRE_FLAME.display(mBoss, 0.2f, 0.2f, 0.2f, 0.065f, 3, loc, 40.0);
						// Undoes the offset so the next point is measured from the centre again;
						// without it, the points would drift further out each time.
						loc.subtract(FastMath.cos(radian1) * radius, 0, FastMath.sin(radian1) * radius);
					}
				}
				// After about 10 ticks and 20 rings, the radius reaches 18 blocks and the task
				// stops.
				if (radius >= 18) {
					this.cancel();
				}
			}

		}.runTaskTimer(Core.getInstance(), 0, 1);
	}

	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public boolean onlyPriority() {
		return true;
	}

	@Override
	public int cooldownTicks() {
		// 200 ticks, or 10 seconds.
		return 20 * 10;
	}

	@Override
	public boolean canRun() {
		// The comparison is strict, so exactly 16 targets is not enough to start the rally.
		return Utils.targetsInRange(mBoss, mBoss.getLocation(), 30.0).size() > 16 && mCooldown == null;
	}

}
