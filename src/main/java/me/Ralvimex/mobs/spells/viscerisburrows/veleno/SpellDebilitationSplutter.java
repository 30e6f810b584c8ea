/*
 * Charges a beam from the boss toward its current target, then strikes whatever entity first
 * stands in the beam's path. run blocks further casts for 400 ticks through mRunnable, which
 * canRun checks. It also heavily slows the boss, warns a targeted player, and starts a per-tick
 * task that redraws the beam toward the target and advances the charge bar. When the bar
 * completes, the slow is removed and impact effects are drawn. The intercepting entity then takes
 * four times skill damage, and the poison status is started or refreshed on the original target.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.List;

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

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Charged beam aimed at the boss's target; the first entity in its path takes heavy damage
 */
public class SpellDebilitationSplutter extends Spell
{
	/**
	 * This field is non-null from a cast until 400 ticks later, when the delayed task clears it.
	 * canRun refuses while it is set, so casts are at least 400 ticks apart even though
	 * cooldownTicks is 200.
	 */
	private BukkitRunnable mRunnable = null;
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellDebilitationSplutter(Core plugin, LivingEntity boss, EntityData data)
	{
		mPlugin = plugin;
		mBoss = boss;
		mData = data;

		mChargeUp = new ChargeUpManager(mBoss, 60, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Debilitation Splutter...",
				BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
	}
	
	@Override
	public void run()
	{
		mRunnable = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				mRunnable = null;
			}
		};
		mRunnable.runTaskLater(mPlugin, 400);

		// Amplifier 100 keeps the boss from moving during the charge. The effect is removed when
		// the beam fires, well before its duration runs out.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		
		// Casting requires the boss to be a Creature. canRun only passes with a non-null target,
		// and that target stays fixed for the whole cast.
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		
		World world = mBoss.getWorld();
		
		// Tell the target he's in the sights
		Utils.runPlayer(target, (p) ->
		{
			p.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"), ChatColor.translateAlternateColorCodes('&', "&a[&2Targeted for Debilitation!&a]"), 10, 40, 10);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] &2You have been targeted for &aDebilitation Splutter! &2Either &ayou or an ally can intercept the beam."));
		});
		
		new BukkitRunnable()
		{
			int t = 0;
			float pitch = 0.5f;
			
			@Override
			public void run()
			{
				if (t % 2 == 0)
				{
					world.playSound(mBoss.getLocation(), Sound.ENTITY_SLIME_JUMP_SMALL, 3f, pitch);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 3f, pitch);
				}
				
				t++;
				// The pitch rises by one sixtieth per tick, so after 60 ticks it has gone from 0.5
				// to about 1.5.
				pitch += 0.0166666667f;				
				
				Location loc = mBoss.getLocation().add(0, 1, 0);
				// dir is recomputed every tick, so the beam follows the target as it moves. The
				// dir and hit from the final tick are the ones used when the beam fires.
				Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).normalize();
				
				LivingEntity hit = null;
				
				// Render beam
				for (int i = 0; i < 100; i++)
				{
					loc.add(dir);
					
					ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0,  155,  0), 1.5f),
							0, 0, 0,
							1, 1, loc, 40);
					
					// The beam walks one block per step, up to 100 blocks, and stops at the first
					// entity within 0.66 of the point. An entity standing between the boss and the
					// target therefore takes the hit instead.
					List<LivingEntity> entities = Utils.targetsInRange(mBoss, loc, 0.66);
					
					if (entities.size() > 0)
					{
						hit = entities.get(0);
						break;
					}
				}
				
				if (mChargeUp.nextTick())
				{
					mBoss.removePotionEffect(PotionEffectType.SLOW);
					cancel();
					mChargeUp.reset();
					
					loc = mBoss.getLocation().add(0, 1, 0);
					
					// Find point where it "collides"
					for (int i = 0; i < 100; i++)
					{
						loc.add(dir);
						ParticleEffect.TOTEM.display(mBoss, 0, 0, 0,
								0.15f, 4, loc, 40);
						ParticleEffect.SMOKE_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 3, loc, 40);
						ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.5f, 4, loc, 40);
						
						// This pass uses radius 1 instead of 0.66 and only draws the impact
						// effects; damage still goes to hit from the earlier loop.
						List<LivingEntity> entities = Utils.targetsInRange(mBoss, loc, 1);
						
						if (entities.size() > 0)
						{
							world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2f, 0.75f);
							world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 2f, 0.75f);
							world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 2f, 0.75f);
							world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 2f, 2f);
							
							ParticleEffect.TOTEM.display(mBoss, 0, 0, 0,
									0.5f, 100, loc, 40);
							ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0,
									0.15f, 50, loc, 40);
							ParticleEffect.CRIT.display(mBoss, 0, 0, 0,
									1f, 85, loc, 40);
							ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.GREEN_CONCRETE_POWDER, (byte) 0), 
									0, 0, 0,
									0.3f, 80, loc, 40);
							break;
						}
					}
										
					// Damage affected entity and apply poison
					if (hit != null)
					{
						MetadataUtils.checkOnceThisTick(mPlugin, hit, "MobAbilityMetakey");
						mData.skillDamage(new DamageParameters().target(hit).damageMultiplier(4));
						
						// The poison is looked up and applied on target, the entity chosen at
						// cast, and only when the entity manager has data for it.
						EntityData data = mPlugin.mEntityManager.getEntityData(target);
						if (data != null)
						{
							TemporaryStatus status = mPlugin.mStatusManager.getStatus(target, TemporaryStatuses.DEBILITATION_SPLUTTER_POISON);
							// A new status gets its entity and 160 ticks and is then started. An
							// existing status just has its time reset to 160, so repeat hits
							// refresh it rather than stack.
							if (status == null)
							{
								status = data.addTemporaryStatus(TemporaryStatuses.DEBILITATION_SPLUTTER_POISON);
								status.mEntity = target;
								status.mTime = 160;
								status.run();
							}
							else
							{
								status.mTime = 160;
							}
						}
						
					}
				}
			}
		}.runTaskTimer(mPlugin,  0,  1);
	}

	@Override
	public int cooldownTicks()
	{
		return 200;
	}

	@Override
	public boolean canRun()
	{
		// Like run, this check requires the boss to be a Creature.
		Creature c = (Creature) mBoss;
		LivingEntity target = c.getTarget();
		
		return mRunnable == null && target != null;
	}

}
