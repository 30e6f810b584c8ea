/*
 * Drops falling rocks onto about half of the boss's nearby targets, chosen at random, with at
 * least one rock per cast. run picks the targets and starts a charge-up bar alongside them. rock
 * starts one per-tick task per target that lowers a point from 42 blocks above the target's spot
 * until it meets ground or times out. The overridden cancel then plays the impact and damages
 * everyone near the landing point. The target position is read when rock is called, so a target
 * that moves afterwards is not followed.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.large_spider;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellRockCollapse extends Spell
{
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	
	public SpellRockCollapse(Core plugin, LivingEntity boss, EntityData data)
	{
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		
		mChargeUp = new ChargeUpManager(mBoss, 42, ChatColor.GREEN + "Charging " + ChatColor.GRAY + "Rock Collapse...",
				BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
	}
	
	public void rock(LivingEntity target)
	{
		new BukkitRunnable()
		{
			Location ogLoc = target.getLocation();
			World world = ogLoc.getWorld();
			// The rock starts 42 blocks above that spot. run lowers this same Location by one
			// block per tick, and cancel reads it as the impact point.
			Location loc = ogLoc.clone().add(0,  42,  0);
			int t = 0;
			
			// The impact logic lives in cancel so that both exits from run, landing and the
			// 60-tick timeout, show effects and deal damage the same way.
			@Override
			public void cancel()
			{
				super.cancel();
				
				// Rock cuboid
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.STONE, (byte) 0), 3f, 3f, 3f, 0.4f, 150, loc.clone().add(0, 1, 0), 40);
				
				// Explosion
				ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.3f, 80, loc, 40);
				ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.2f, 40, loc, 40);
				ParticleEffect.EXPLOSION_LARGE.display(mBoss, 2, 2, 2, 0, 10, loc, 40);
				
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.4f);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.5f, 0.75f);
				
				// Damage + Come back up rock
				for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 4))
				{
					MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
					mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(1.0));
					entity.setVelocity(new Vector(0,  0.75,  0));
				}
			}
			
			@Override
			public void run()
			{				
				loc.subtract(0, 1, 0);
				
				// Falling rock particles
		        ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.STONE, (byte) 0), 0.3f, 0.3f, 0.3f, 0.1f, 20, loc, 40);
		        ParticleEffect.EXPLOSION_LARGE.display(mBoss, 0, 0, 0, 0.1f, 1, loc, 40);

		        // Falling rock sounds
		        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.85f);
		        
		        if (t % 7 == 0)
		        {		        	
			        // Crack of ground
		        	world.playSound(ogLoc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.5f, 0.75f);
			        
		        	ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.STONE, (byte) 0), 2.5f, 0.1f, 2.5f, 0.15f, 70, ogLoc, 40);
		        	ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 2.5f, 0.1f, 2.5f, 0.1f, 25, ogLoc, 40);
		        }
			        
				t++;
				
				// Solid blocks only count once the rock is within 4 blocks of the start height,
				// and the difference may also be negative, so anything solid higher up is passed
				// through. On flat ground with the target standing on it, the rock reaches the
				// target's feet at t=42 and the solid block below at t=43.
				if (loc.getY() - ogLoc.getY() <= 4 && loc.getBlock().getType().isSolid())
				{										
					loc.add(0,  1,  0);	// Move back up out of the solid block before the impact effects
					cancel();
				}
				
				// At one block per tick, 60 ticks take the point 18 blocks below the start height.
				if (t >= 60)
					cancel(); // If it doesn't hit a block within 3 seconds
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public void run()
	{
		List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 50);
		
		// This is the integer half of the list, raised to one, so 1 target gives 1 rock and 5
		// targets give 2.
		int amt = targets.size() / 2;
		
		if (amt <= 0)
			amt = 1;
		
		// Shuffling before taking the first amt entries picks the rocked targets at random, with
		// no repeats.
		Collections.shuffle(targets);
		
		for (int i = 0; i < amt; i++)
		{
			rock(targets.get(i));
		}
		
		// The bar task runs beside the rocks and does not delay them; it only resets the bar once
		// nextTick reports completion.
		new BukkitRunnable()
		{

			@Override
			public void run()
			{
				if (mChargeUp.nextTick())
				{
					cancel();
					mChargeUp.reset();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public boolean canRun()
	{
		// A target must exist within 50 blocks, the same range that run searches.
		return Utils.targetsInRange(mBoss, mBoss.getLocation(), 50).size() > 0;
	}

	@Override
	public int cooldownTicks()
	{
		return 160;
	}

}
