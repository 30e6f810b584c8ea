/*
 * Casts a single-target stab: it shows a curved stab effect mirrored for left-handed clients, then
 * ray traces from the player along the view direction and damages only the first damageable entity
 * hit. The hit takes 12 times weapon damage, and its crit chance is forced by the target's health
 * ratio. The cooldown starts even on a miss.
 */
package me.Ralvimex.abilities.weapons.daggers;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class VitalStab extends Ability {
	
	private BukkitRunnable mRunnable = null;
	
	public VitalStab(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Vital Stab";
		mName = "Vital Stab";
		mShortName = "VIT";
		// Counted in ticks, so 240 is 12 seconds at 20 ticks per second.
		mCooldown = 240; // 12 Seconds
		mWeaponType = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 12;
		
		mDescription = "Thrust your dagger towards an enemy\u2019s vital point, dealing 1200% Physical Damage to a single enemy. Vital Stab always critically strikes when the enemy has less than 40% max health.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		
		Player player = mPlayer;
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		World world = player.getWorld();
		ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 12, player.getLocation(), 40.0D);
		ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 50, player.getLocation(), 40.0D);
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.1f);
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 1.0f);
		
		Location loc = player.getLocation().add(0.0, 1.15, 0.0);
		Vector dir = loc.getDirection().normalize();
		// Reach is the weapon's attack range plus half a block, shared by the effect and the ray
		// trace.
		double range = weapon.mAttackRange + 0.5;
		
		// The boolean passes whether the client's main hand is left, so the curve is drawn on the
		// matching side.
		Utils.drawCurvedStab(mPlugin, loc, 1.0, range, 185.0, -20.0, 90.0, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 4, 0.0, -5.0, 0.25,
					(point, ring) -> {
				// Four rings are drawn; the colour shifts with ring / 4 and the dust size grows by
				// 0.05 per ring, from 0.9 at ring 0.
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 4.0), 0.9f + (ring * 0.05f)), 0.0f, 0.0f, 0.0f, 1.0f, 1, point, 40.0D);
				// Ring 0 gets only the coloured dust; outer rings add sparks, magic crits and ash.
				if (ring >= 1) {
					ParticleEffect.ELECTRIC_SPARK.display(player, 0.0f, 0.0f, 0.0f, 0.05f, 1, point, 40.0D);
					ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.5f, 1, point, 40.0D);
					ParticleEffect.ASH.display(player, 0.1f, 0.1f, 0.1f, 0.15f, 2, point, 40.0D);
				}
		});
		
		// Fluids are ignored and passable blocks are skipped; the 0.5 ray size widens the entity
		// check, and only entities passing canBeDamaged count.
		RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mPlayer, e));
		
		// A miss, either no result or a block hit, skips damage and impact effects but still
		// reaches the cooldown.
		if (result != null && result.getHitEntity() != null) {
			LivingEntity entity = (LivingEntity) result.getHitEntity();
			
			Location l = entity.getLocation().add(0.0, entity.getHeight() / 2.0, 0.0);
			
			// Guaranteed crit when the target is at or below 40% max health
			data.skillDamage(new DamageParameters().target(entity).weapon(weapon).ability(this).damageMultiplier(12.0).critChance(entity.getHealth() / entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.4 ? 1.0 : 0.0));
			ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 45, l, 40.0D);
			ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0.0f, 0.0f, 0.0f, 0.2f, 40, l, 40.0D);
			
			loc.getWorld().playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
			loc.getWorld().playSound(l, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.0f);
			loc.getWorld().playSound(l, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.0f, 1.0f);
			loc.getWorld().playSound(l, Sound.ITEM_AXE_STRIP, 1.0f, 0.75f);
		}
		
		// Runs on hit or miss, before returning null.
		putOnCooldown();
		return null;
	}
	
}
