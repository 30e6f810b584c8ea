/*
 * Casts a scythe cone strike whose damage grows with how wounded each target is. Every damageable
 * entity inside the box around the caster and within the forward cone takes a damage request whose
 * multiplier adds the target's missing-health fraction to a base of 4.1. Blood-coloured particles
 * burst at each hit target's middle. The cooldown is set before any effect runs; hit sounds then
 * play once if anything was struck, and a red particle half-arc is drawn.
 */
package me.Ralvimex.abilities.weapons.scythes;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class Decapitation extends Ability {
    public Decapitation(Core plugin, Player player) {
		super(plugin, player);

		mId = "Decapitation";
		mName = "Decapitation";
		mShortName = "DECAP";
		mCooldown = 240;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 12;
		mDescription = "Swiftly swing your scythe, dealing 410% Physical Damage to all enemies in a cone. Deal 1% bonus Physical Damage per 1% of hit enemies\u2019 missing health.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Called first here, so the cooldown is already set before targets are searched or
		// damaged.
		putOnCooldown();

		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40.0f);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40.0f);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);

		Vector dir = player.getEyeLocation().getDirection().normalize();
		// Weapon reach plus half a block. With mAttackRange 3, targets are searched 3.5 blocks out
		// horizontally and 4 vertically, and the arc radius is 3.5 - 1.75 - 0.5 = 1.25.
		double range = weapon.mAttackRange + 0.5;

		double critMult = mUpgradeLevel >= 2 ? 2.3 : 2;

		boolean hit = false;
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// Both vectors are unit length, so a dot above 0.2 keeps targets within about 78.5
				// degrees of the aim direction.
				if (dir.dot(toMobVector) > 0.2D) {
					LivingEntity le = (LivingEntity)e;
					// Missing-health fraction: a target at 30 of 100 max health gives 0.7, so the
					// multiplier below is 4.1 + 0.7 = 4.8; at full health it stays 4.1.
					double extra = 1.0 - le.getHealth() / le.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
					data.skillDamage(new DamageParameters().weapon(weapon).ability(this).target(le).damageMultiplier(4.1 + extra));
					hit = true;
					// Particle bursts sit at the target's mid-height, half its height above its
					// feet.
					Location l = e.getLocation().add(0.0D, e.getHeight() / 2.0D, 0.0D);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40.0f);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 40, l, 40.0f);
					ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.55f, 60, l, 40.0f);
				}
			}
		}

		// Hit sounds play once per cast, however many targets were struck.
		if (hit) {
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
		}

		// The origin is cloned before being handed over. The boolean is true only when the
		// player's client reports a left main hand.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -15, -30, 180, mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, 0, 0, 0.25, (ringLoc, rings) -> {
			// Dust colour moves from one dark red toward a slightly brighter one as rings rises,
			// and its size grows by 0.1 per ring; for example, it is 1.3 at ring 2, where crit
			// particles also start.
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 0, 0), Color.fromRGB(185, 0, 0), rings / 6.0), 1.1f + 0.1f * rings), 0, 0, 0, 1.0f, 1, ringLoc, 40.0f);
			ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, ringLoc, 40.0f);
			ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, ringLoc, 40.0f);
			if (rings >= 2) {
				ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.3f, 1, ringLoc, 40.0f);
			}
		});

		return null;
	}
}
