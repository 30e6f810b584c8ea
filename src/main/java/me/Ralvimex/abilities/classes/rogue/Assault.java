/*
 * Casts a targeted dash. A ray from the eyes steps half a block at a time up to the range and
 * stops at a block or at the first damageable entity. A particle trail then runs toward a point
 * just in front of that entity, and the player is teleported by packet to where the trail ended.
 * The hit uses a multiplier that shrinks with distance, and upgrade levels widen the range, soften
 * that penalty and add a timed ASSAULT_DAMAGE status on the caster. Returns a message when no
 * target is found, and null after a hit, the only path that starts the cooldown.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Assault extends Ability
{
	public Assault(Core plugin, Player player)
	{
		super(plugin, player);
		
		mId = "Assault";
		mName = "Assault";
		
		mClass = ClassType.ROGUE;
		
		mManaCost = 5;
		mCooldown = 120;
		
		mShortName = "ASLT";
		
		mCastable = true;
		
		mDescription = "Targets the enemy that you're looking at within 9 blocks and teleport towards them dealing 120% physical damage, but you deal 5% less damage per block traveled.";
	}
	
	private void particleEffect(final Player player)
    {
		particleEffect(player, player.getLocation().add(0, 1, 0));
    }
	
	private void particleEffect(final Player player, final Location loc)
    {
    	loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.25f);
    	loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
    	loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.55f);
    	loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.75f);
    	loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1);
    	ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.45f, 55, loc, 40);
    	ParticleEffect.REVERSE_PORTAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 50, loc, 40);
    	ParticleEffect.SMOKE_LARGE.display(player, 0.0f, 0.0f, 0.0f, 0.115f, 22, loc, 40);
    }
	
	@Override
	public String cast(RPGWeapon weapon)
	{
		Player player = mPlayer;
		
		// The ray runs 2 * range steps of 0.5, so 20 steps reach 10 blocks and 24 steps reach 12.
		int range = mUpgradeLevel >= 3 ? 12 : 10;
		
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().normalize();
		
		LivingEntity target = null;
		boolean cancel = false;
		
		for (int i = 0; i < 2 * range; i++)
		{
			loc.add(dir.clone().multiply(0.5));
			
			// A point inside a block's bounding box ends the search, so entities behind walls are
			// not targeted.
			if (loc.getBlock().getBoundingBox().contains(loc.toVector()))
			{
				break;
			}
			
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5))
			{
				if (Utils.canBeDamaged(player, e))
				{
					target = (LivingEntity) e;
					cancel = true;
					break;
				}
			}
			if (cancel)
			{
				break;
			}
		}
		
		if (target == null)
		{
			return "No target in line of sight...";
		}
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		loc = player.getLocation();
		// The destination is one block back from the target's feet along the original unit look
		// direction, so the player lands in front of the target.
		Location to = target.getLocation().subtract(dir);
		double distance = loc.distance(target.getLocation().subtract(dir));
		// Each trail step is a third of a block. After at most 200 steps, or once within 1 block
		// of the destination, the player is placed at the last trail point.
		dir = Utils.getDirectionTo(to, loc).multiply(0.3333);
		
		particleEffect(player);
		for (int i = 0; i < 200; ++i)
        {
            loc.add(dir);
            Location l = loc.clone().add(0, 1, 0);
            ParticleEffect.CRIT.display(player, 0.2f, 0.4f, 0.2f, 0.2f, 9, l, 40);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.2f, 0.4f, 0.2f, 0.05f, 8, l, 40);
            ParticleEffect.FALLING_DUST.display(player, new ParticleEffect.ItemData(Material.GRAY_WOOL, (byte) 0), 0.2f, 0.5f, 0.2f, 0.05f, 6, l, 40);
            ParticleEffect.WHITE_ASH.display(player, 0.2f, 0.4f, 0.2f, 0.2f, 12, l, 40);
            ParticleEffect.ASH.display(player, 0.2f, 0.4f, 0.2f, 0.2f, 15, l, 40);
            if (loc.distance(to) < 1)
                break;
        }
		Utils.teleportPacket(player, loc);
		
		particleEffect(player, loc.clone().add(0, 1, 0));
		
		// At distance 6 the base multiplier is 1.2 - 0.05 * 6 = 0.9; from upgrade 2 it is 1.2 -
		// 0.025 * 6 = 1.05.
		double damage = 1.2 - (mUpgradeLevel >= 2 ? 0.025 : 0.05) * distance;
		
		DamageParameters info = new DamageParameters();
		info.entity = target;
		info.weapon(weapon).damageMultiplier(damage);
		
		data.skillDamage(info);
		
		if (mUpgradeLevel >= 1)
		{
			// From upgrade 1 the caster gets ASSAULT_DAMAGE with mTime 40, and run starts it.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.ASSAULT_DAMAGE);
			status.mTime = 40;
			status.mEntity = player;
			status.run();
		}
		
		putOnCooldown();
		return null;
	}
}
