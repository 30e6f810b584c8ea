/*
 * A boss ability that, after a 20-tick channel, dashes the boss toward its current target and
 * hurts whatever it passes. Channel start records the target, tick 15 fixes the direction to it,
 * and the finish calls charge. charge hops the boss up, sets the dash velocity 2 ticks later and
 * then starts a per-tick task that damages and knocks back each nearby entity once, until the boss
 * lands, enters liquid or is no longer valid. The run hook does nothing, so all the work happens
 * through the channel callbacks.
 */
package me.Ralvimex.mobs.spells.stonecrownisle;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellCharge extends Spell
{
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellCharge(Core plugin, LivingEntity boss, EntityData data)
	{
		mId = "sword_charge";
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 20, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Charge...",
				BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
		mChannelTime = 20;
		mName = "Charge";
	}

	public void charge(Vector dir)
	{
		World world = mBoss.getWorld();

		world.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 2.0f);
		world.playSound(mBoss.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.15f);
		// The 0.6 upward hop comes first; the dash velocity set 2 ticks later replaces it.
		mBoss.setVelocity(new Vector(0, 0.6, 0));
		double magnitude = 1.4;
		// Mutates the passed vector, which is mDir when called from onChannelFinish: Y gains 0.3
		// and X and Z are scaled by 1.4, e.g. (1, 0, 0) becomes (1.4, 0.3, 0).
		dir.setY(dir.getY() + 0.3);
		dir.setX(dir.getX() * magnitude);
		dir.setZ(dir.getZ() * magnitude);
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				mBoss.setVelocity(dir);
				new BukkitRunnable()
				{
					int t = 0;
					// Shared across ticks of one charge, so each entity is damaged at most once
					// per dash.
					Set<LivingEntity> hit = new HashSet<LivingEntity>();

					@Override
					public void run()
					{
						t++;
						Location loc = mBoss.getLocation();
						ParticleEffect.CLOUD.display(mBoss, 0F, 0F, 0F, 0F, 1, loc, 40);
						ParticleEffect.FLAME.display(mBoss, 0.1F, 0.1F, 0.1F, 0.05F, 2, loc, 40);
						for (Entity entity : mBoss.getNearbyEntities(1.5, 1.5, 1.5))
						{
							if (Utils.canBeDamaged(mBoss, entity))
							{
								LivingEntity le = (LivingEntity) entity;
								// add returns false for an entity already hit, which skips the
								// repeat damage and knockback.
								if (hit.add(le))
								{
									mData.skillDamage(new DamageParameters().target(le).damageMultiplier(1.35));
									Utils.KnockAway(mBoss.getLocation(), le, 0.5f);
								}
							}
						}
						// Requiring t >= 2 keeps the task from ending on its first tick if the
						// boss still counts as on the ground right at launch.
						if (!mBoss.isValid() || (t >= 2 && (mBoss.isOnGround() || mBoss.getLocation().getBlock().isLiquid())))
						{
							this.cancel();
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
			}
		}.runTaskLater(mPlugin, 2);
	}

	@Override
	public void run()
	{

	}

	private LivingEntity mTarget = null;
	private Vector mDir;

	@Override
	protected void onChannelStart()
	{
		World world = mBoss.getWorld();

		world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2f, 0.75f);
		world.playSound(mBoss.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 2f, 0.75f);
		// Slowness amplifier 1 for 30 ticks covers the whole 20-tick channel.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));

		// The boss must be a Creature, or this cast throws; the same holds in canRun.
		Creature c = (Creature) mBoss;
		mTarget = c.getTarget();
	}

	@Override
	protected void onChannelTick(int time)
	{
		if (time == 15)
		{
			// Aim is fixed 5 ticks before the channel ends, so the target can still sidestep in
			// the last ticks.
			mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
		}
		ParticleEffect.CLOUD.display(mBoss, 0F, 0F, 0F, 0.1F, 3, mBoss.getLocation(), 40);
	}

	@Override
	protected void onChannelFinish()
	{
		charge(mDir);
	}

	@Override
	public int cooldownTicks()
	{
		// 80 ticks, about 4 seconds at 20 ticks per second.
		return 80;
	}

	@Override
	public boolean canRun()
	{
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		if (target != null)
			return target.getLocation().distance(mBoss.getLocation()) > 3;
		return false;
	}
}
