/*
 * Casts a short piercing strike. A ray in steps of a third of a block runs along the look
 * direction for the weapon's attack range plus half a block. The first damageable entity it meets
 * takes a direct hit and gets a GUT_BLEED status whose level holds a damage value generated up
 * front. The ray stops at that hit, so one target at most is struck, and the cooldown starts
 * whether or not anything was hit. Upgrades lengthen the bleed, refund mana against targets
 * without a wound and raise the bleed multiplier.
 */
package me.Ralvimex.abilities.classes.rogue;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Gut extends Ability
{
	public Gut(Core plugin, Player player)
	{
		super(plugin, player);
		
		mId = "Gut";
		mName = "Gut";
		mShortName = "GUT";
		mClass = ClassType.ROGUE;
		
		mManaCost = 6;
		mCooldown = 60;
		
		mCastable = true;
		
		mDescription = "Pierces the target in front of you within 3 blocks and cuts open a wound in them, inflicting 110% physical damage and applying a Bleed Effect that deals 35% physical damage every 2 seconds for 6 seconds. If the target already has this Bleed, it is refreshed.";
	}
	
	
	@Override
	public String cast(RPGWeapon weapon)
	{
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		
		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
		
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.35f);
		
		Location loc = player.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();
		// Bleed duration is 120 ticks, or 160 at upgrade 1 or higher.
		int time = mUpgradeLevel >= 1 ? 160 : 120;
		boolean cancel = false;
		List<LivingEntity> hit = new ArrayList<LivingEntity>();
		
		// With attack range 3 the bound is 3.5 * 3 = 10.5, so the loop runs 11 steps and reaches
		// about 3.67 blocks.
		double range = weapon.mAttackRange + 0.5;
		
		for (int i = 0; i < range * 3; i++)
		{
			loc.add(dir.clone().multiply(0.3333));
			
			ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 4, loc, 40);
			ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.15f, 5, loc, 40);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0.15f, 0.15f, 0.15f, 0.1f, 5, loc, 40);
			
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5))
			{
				if (!hit.contains(e) && Utils.canBeDamaged(player, e))
				{
					final LivingEntity entity = (LivingEntity) e;
					
					boolean refund = false;
					
					// Mana is refunded only if the target has no wound yet
					if (mUpgradeLevel >= 2)
					{
						refund = true;
						for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity))
						{
							if (status.mType == StatusType.WOUND)
							{
								refund = false;
								break;
							}
						}
					}
					
					// The direct hit uses a 1.1 multiplier and is dealt at once through
					// skillDamage.
					data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(1.1));
					
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 45, loc, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
					
					loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
					loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
					
					// The bleed damage is only generated here, not dealt, with the skill damage
					// stat as extra stats. mDamageResult is read back as the bleed level, from a
					// 0.35 multiplier, or 0.45 from upgrade 3.
					DamageParameters info = new DamageParameters();
					info.weapon(weapon).damageMultiplier(mUpgradeLevel >= 3 ? 0.45 : 0.35);
					info.entity = entity;
					info.extraStats = data.getStat(Stat.SKILL_DAMAGE);
					info.ability = this;
					data.generateDamage(info);
					int damage = info.mDamageResult;
					
					EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
					// Without entity data the target takes the direct hit but gets no bleed.
					if (eData != null)
					{
						TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.GUT_BLEED);
						// An existing bleed has its timer reset and keeps the higher of its old
						// and new levels, so an old level 12 stays 12 against a new 9. Its
						// original applier is kept.
						if (status != null)
						{
							status.mTime = time;
							if (damage > status.mLevel)
							{
								status.mLevel = damage;
							}
							status.onApply();
						}
						else
						{
							// The level, time, applier and entity are set before run starts the
							// new status.
							status = eData.addTemporaryStatus(TemporaryStatuses.GUT_BLEED);
							status.mLevel = damage;
							status.mTime = time;
							status.mApplier = mPlayer;
							status.mEntity = entity;
							status.run();
						}
					}
					
					if (refund)
					{
						// The refund is 3, half the mana cost of 6.
						data.updateMana(3);
					}
					
					cancel = true;
					break;
				}
			}
			if (cancel)
			{
				break;
			}
		}
		
		// The sweep shows at the ray's last point: the hit position, or the end of the range when
		// nothing was hit.
		ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0, 3, loc, 40);
		
		putOnCooldown();
        
		return null;
	}
	
}
