/*
 * Turns auto-attacks with an axe or dagger into thrown items. The cast handler cancels the normal
 * swing and drops the weapon's item stack as an item entity with a launch velocity. A per-tick
 * task then watches that item until it lands, stops being valid, touches a solid block or reaches
 * a damageable entity, which it hits once through the player's skill-damage path. The slot and
 * material cooldowns are set straight after launch, so the next throw waits for the weapon's
 * attack speed time.
 */
package me.Ralvimex.abilities.classes.ranger;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ThrowingMastery extends Ability
{
	public ThrowingMastery(Core plugin, Player player)
	{
		super(plugin, player);
		
		mId = "Throwing Mastery";
		mName = mId;
		
		mClass = ClassType.RANGER;
		
		mDescription = "Your basic attacks with Axes and Daggers become projectile attacks. The velocity of the projectiles increase with less weapon weight, and a higher attack range. These are considered ranged attacks. If you are overweight, you cannot throw.";
		mNote = "For Axes, the damage is reduced by 20% and the knockback reduced by 50%. For Daggers, the damage is reduced by 10% and deals no knockback.";
	}
	
	/**
	 * Collects the blocks of a flat disc at the location's block Y, keeping each column whose
	 * horizontal squared distance from the centre is at most r*r. For r = 1 that gives the centre
	 * and its four side neighbours, five blocks, since each diagonal has squared distance 2 > 1.
	 */
	private static List<Block> createCyl(Location loc, int r)
	{
        int cx = loc.getBlockX();
        int cy = loc.getBlockY();
        int cz = loc.getBlockZ();
        World w = loc.getWorld();
        
        List<Block> blocks = new ArrayList<Block>();
        
        int rSquared = r * r;
        for(int x = cx - r; x <= cx + r; x++)
        {
            for(int z = cz - r; z <= cz + r; z++)
            {
                if((cx - x) * (cx - x) + (cz - z) * (cz - z) <= rSquared)
                {
                    Location cylBlock = new Location(w, x, cy, z);
                    blocks.add(cylBlock.getBlock());
                }
            }
        }
        return blocks;
	}
		
	/**
	 * Returns true on every path. Only an auto-attack with an axe or dagger from a slot that is
	 * off cooldown becomes a throw; anything else returns with the event untouched.
	 */
	@Override
	public boolean onAbilityCast(AbilityCastEvent event)
	{
		if (!event.isAutoAttack())
		{
			return true;
		}
		final RPGWeapon weapon = event.getWeapon();
		if (weapon == null)
		{
			return true;
		}
		WeaponSlot slot = event.getSlot();
		if (slot.isOnCooldown() || !(weapon.mWeapon == WeaponType.AXE || weapon.mWeapon == WeaponType.DAGGER))
		{
			return true;
		}
		
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Cancelling stops the normal melee hit, so the only damage from this attack comes from
		// the projectile.
		event.setCancelled(true);
		
		// Lighter weapons and longer attack range throw faster: weight 30 and range 3 give 0.85 -
		// 0 + 0.03 = 0.88, while weight 40 and range 2 give 0.85 - 0.2 + 0.02 = 0.67.
		double velocity = 0.85 - ((weapon.mWeight - 30) * 0.02) + (weapon.mAttackRange * 0.01);
		data.isDualWielding();
		// Scales the flight damage multiplier below: 0.55 * 0.8 = 0.44 for axes and 0.55 * 0.9 =
		// 0.495 for daggers.
		double reduction = weapon.mWeapon == WeaponType.AXE ? 0.8 : 0.9;
		
		final World world = player.getWorld();
		Location loc = player.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection();
        // Shows the sweep one block ahead along the look direction, at 1.1 above the feet.
        ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);
        
        loc = player.getLocation().add(0, 1.3, 0);
        final Item projectile = loc.getWorld().dropItem(loc, weapon.getItemStack());
    	// The maximum pickup delay keeps the thrown item from being picked up while it flies.
    	projectile.setPickupDelay(Integer.MAX_VALUE);
    	// Adds a small upward lift to the unit look direction, then scales the whole vector by the
    	// velocity factor.
    	projectile.setVelocity(loc.getDirection().normalize().add(new Vector(0, 0.05, 0)).multiply(velocity));
    	projectile.addScoreboardTag("RemoveOnEnableTag");
        if (weapon.mWeapon == WeaponType.AXE)
        {
        	world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1.5f);
        	world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
        }
        else if (weapon.mWeapon == WeaponType.DAGGER)
        {
        	world.playSound(loc, Sound.ITEM_ARMOR_EQUIP_GENERIC, 1, 1.25f);
        	world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.4f);
        }
        
        // Scheduled with period 1, so it checks the item once per tick and ends either by
        // cancelling itself or by removing the item.
        new BukkitRunnable()
	    {
        	double distance = 0;
        	// prev and distance track the path length flown so far, summed tick by tick.
        	Location prev = projectile.getLocation();
        	
        	public void run()
        	{
    			if (!projectile.isOnGround() && projectile.isValid() && !projectile.isDead())
    			{
    				Location loc = projectile.getLocation();
    				distance += prev.distance(loc);
    				prev = loc;
    				
    				ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.01f, 1, loc, 40);
    				
    				// Any solid block in the radius-1 disc at the item's level whose box overlaps
    				// the item's box grown by 0.1 ends the flight.
    				for (Block b : ThrowingMastery.createCyl(projectile.getLocation(), 1))
    				{
    					if (b.getType().isSolid() && b.getBoundingBox().overlaps(projectile.getBoundingBox().expand(0.1)))
    					{
    						cancel();
    						projectile.remove();
    					}
    				}
    				
    				// Only the first entity that passes canBeDamaged is hit; the break after the
    				// hit keeps a throw to one target.
    				List<Entity> entities = projectile.getNearbyEntities(0.5, 0.5, 0.5);
    				for (Entity e : entities)
    				{
    					if (!Utils.canBeDamaged(player, e))
    					{
    						continue;
    					}
    					// The cast assumes canBeDamaged passes only living entities.
    					LivingEntity entity = (LivingEntity) e;
    					
    					DamageParameters info = new DamageParameters();
    					info.damageMultiplier(0.55 * reduction).attackType(AttackType.MELEE);
    					info.entity = entity;
    					info.weapon(weapon);
    					// Daggers get -100 knockback bonus and axes -50.
    					info.knockbackBonus = weapon.mWeapon == WeaponType.DAGGER ? -100 : -50;
    					
    					data.skillDamage(info);
    					projectile.remove();
    			        cancel();
    			        break;
    				}
    			}
    			else
    			{
    				cancel();
    				projectile.remove();
    			}
        	}
	    }.runTaskTimer(mPlugin, 0, 1);
        
        // The client-side material cooldown and the slot cooldown checked at the start of this
        // method both use the weapon's attack speed time.
        player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
        data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
		return true;
	}
}
