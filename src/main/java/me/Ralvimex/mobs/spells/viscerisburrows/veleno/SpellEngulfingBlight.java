/*
 * Charges a slime wave that sweeps outward from the boss in an arc toward its target. run slows
 * the boss heavily and advances the charge bar each tick, with rising-pitch sounds and particles.
 * When the bar completes, run removes the slow and calls castWave with the target read at cast
 * time. castWave fixes the wave's origin and aim at that moment, then runs a per-tick task that
 * grows the radius by 4 per tick. Each step draws the arc and damages and poisons each entity the
 * wave crosses, once per entity.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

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

public class SpellEngulfingBlight extends Spell
{
	private BukkitRunnable mRunnable = null;
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellEngulfingBlight(Core plugin, LivingEntity boss, EntityData data)
	{
		mPlugin = plugin;
		mBoss = boss;
		mData = data;

		mChargeUp = new ChargeUpManager(mBoss, 50, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Engulfing Blight...",
				BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
	}
	
	private void castWave(LivingEntity target)
	{
		Location loc = mBoss.getLocation();
		World world = loc.getWorld();
		// The aim is flattened to the horizontal before normalizing, so both the aim and the later
		// dot-product test ignore height differences.
		Vector playerDir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0).normalize();
		double range = 30;		
		
		world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1f, 0.6f);
		world.playSound(loc, Sound.ENTITY_SLIME_JUMP_SMALL, 1f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_DEATH, 1f, 0f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.85f);
		
		ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.SLIME_BALL, (byte) 0), 0, 0, 0, 0.3f, 100, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2f, 75, loc, 40);
		
		new BukkitRunnable()
		{
			int r = 0;
			List<LivingEntity> hit = new ArrayList<LivingEntity>();
			// The wave origin and facing are fixed when the task is built, so the boss can move
			// afterwards without moving the wave.
			Location loc = mBoss.getLocation().setDirection(playerDir);
			
			@Override
			public void run()
			{
				// The radius advances four steps per tick: r goes 1 to 4 on the first tick, 5 to 8
				// on the second, and so on.
				for (int i = 0; i < 4; i++)
				{
					r++;
					// Degrees 30, 38 and so on up to 142 give 15 particle points per radius step.
					// Before rotation to the wave's yaw, these span 112 degrees of arc.
					for (double degree = 30; degree < 150; degree += 8)
					{
						double radian1 = Math.toRadians(degree);			
						Vector vec = new Vector(Math.cos(radian1) * r, 0.1, Math.sin(radian1) * r);
						vec = VectorUtils.rotateXAxis(vec, 0);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());					
						
						Location l = loc.clone().add(vec);
					
						ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.03f, 1, l, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.SLIME_BALL, (byte) 0), 0.25f, 0, 0.25f, 0.1f, 2, l, 40);
						ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0,  190,  0), 1.5f),
								0.25f, 0.1f, 0.25f,
								1f, 2, l, 40);						
					}
					
					// Candidates come from a range query around the boss's current location, while
					// the shell test below uses the fixed origin. An entity must pass both.
					for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), r))
					{				
						Vector leVector = entity.getLocation().toVector();
						Vector locVector = loc.toVector();
						// The shell is 3 blocks thick around radius r, so an entity stays inside
						// it for several steps in a row; the hit list limits each entity to one
						// hit per wave.
						if (leVector.isInSphere(locVector, r + 1.5) && !leVector.isInSphere(locVector, r - 1.5))
						{
							Vector toMobVector = entity.getLocation().toVector().subtract(mBoss.getLocation().toVector()).setY(0).normalize();
							
							// A dot product above 0.33 between the horizontal aim and the
							// horizontal direction to the entity means the entity lies within
							// about 70.7 degrees either side of the aim.
							if (!hit.contains(entity) && playerDir.dot(toMobVector) > 0.33)
							{
								hit.add(entity);
								MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
								mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(6));
								VelenoBoss.applyPoison(mPlugin, entity, mBoss);
							}
						}
					}

					// With range 30, the wave stops once r reaches 31. That happens on the third
					// step of the eighth tick, and break skips the remaining step.
					if (r >= range + 1)
					{
						cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public void run()
	{
		// mRunnable stays non-null for 500 ticks after each cast, until the delayed task clears
		// it.
		mRunnable = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				mRunnable = null;
			}
		};
		mRunnable.runTaskLater(mPlugin, 500);
		
		Creature c = (Creature) mBoss;
		// The target is read once here and passed to castWave, so the wave aims at wherever this
		// entity stands when the charge completes.
		LivingEntity target = c.getTarget();
		
		World world = mBoss.getWorld();
		
		// Pre-ult activation noise as a little indicator
		world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2f, 0.75f);	
		
		// The very long duration is cut short by removePotionEffect once the charge completes.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		
		new BukkitRunnable()
		{
			int t = 0;
			float pitch = 0.5f;
			
			@Override
			public void run()
			{
				if (t % 2 == 0)
				{
					world.playSound(mBoss.getLocation(), Sound.ENTITY_LLAMA_SPIT, 3f, pitch);
					world.playSound(mBoss.getLocation(), Sound.ITEM_HONEY_BOTTLE_DRINK, 3f, pitch);
				}
				
				t++;
				pitch += 0.0166666667f;	
				
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.SLIME_BALL, (byte) 0), 0.4f, 0.25f, 0.4f, 0.1f, 15, mBoss.getLocation(), 40);
				ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0,  155,  0), 1.5f),
						0.4f, 0.3f, 0.4f,
						1f, 5, mBoss.getLocation(), 40);						
				
				if (mChargeUp.nextTick())
				{
					cancel();
					mChargeUp.reset();
					
					mBoss.removePotionEffect(PotionEffectType.SLOW);
					
					castWave(target);
				}
			}
		}.runTaskTimer(mPlugin,  0,  1);
	}
	
	@Override
	public int cooldownTicks()
	{
		return 200;
	}
}
