/*
 * A boss ability that channels for 15 ticks and then gives the boss a counterstrike temporary
 * status with mTime 14, bound to the boss itself. run starts a 160-tick timer, and canRun stays
 * false until that timer clears mRunnable.
 */
package me.Ralvimex.mobs.spells.stonecrownisle;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellCounterstrike extends Spell
{
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	private BukkitRunnable mRunnable = null;

	public SpellCounterstrike(Core plugin, LivingEntity boss, EntityData data)
	{
		mId = "sword_counterstrike";
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 15,
				ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Counterstrike...", BarColor.YELLOW,
				BarStyle.SEGMENTED_10, 25);
		mChannelTime = 15;
		mName = "Counterstrike";
	}

	@Override
	public void run()
	{
		mRunnable = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				// Clearing the field is the only thing here that lets canRun return true again.
				mRunnable = null;
			}
		};
		// 8 * 20 = 160 ticks, about 8 seconds.
		mRunnable.runTaskLater(mPlugin, 8 * 20);
	}

	@Override
	protected void onChannelStart()
	{
		World world = mBoss.getWorld();

		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_THROW, 2f, 0.75f);
	}

	@Override
	protected void onChannelTick(int time)
	{
		ParticleEffect.CRIT.display(mBoss, 0F, 0F, 0F, 0.75F, 8, mBoss.getLocation(), 40);
	}

	@Override
	protected void onChannelFinish()
	{
		// Time and owner are set before status.run() so the status starts with them.
		TemporaryStatus status = mData.addTemporaryStatus(TemporaryStatuses.RANAR_COUNTSTRIKE);
		status.mTime = 14;
		status.mEntity = mBoss;
		status.run();
	}

	@Override
	public boolean canRun()
	{
		return mRunnable == null;
	}

	@Override
	public int cooldownTicks()
	{
		// 80 ticks, half the 160-tick lockout that run starts.
		return 4 * 20;
	}
}
