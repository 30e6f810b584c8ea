/*
 * Casts a downward poison stab: a short particle arc is animated in front of the player over a few
 * ticks, while damage is dealt at once to every damageable entity in a box about one attack range
 * ahead. Each target takes 100% weapon damage and gets a Venom status lasting 60 ticks. The
 * cooldown starts whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.VenomFangPoisonI;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class VenomFang extends Ability {
	
	public VenomFang(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Venom Fang";
		mName = "Venom Fang";
		mShortName = "VEN";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mCastable = true;
		mManaCost = 5;
		
		mDescription = "Plunge your dagger downward in a stabbing motion, dealing 100% physical damage and applying Venom to enemies for 3 seconds, which deals 45% magic damage every 0.5 seconds.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// loc starts at about chest height; it is cloned for the animation before the hit search
		// moves it forward.
		Location loc = player.getLocation().add(0.0, 1.15, 0.0);
		World world = loc.getWorld();
		
		ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 25, player.getLocation(), 40.0D);
		ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 70, player.getLocation(), 40.0D);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.12f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.25f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		// The reach is the weapon's attack range plus half a block, used for both the arc radius
		// and the forward offset.
		double range = weapon.mAttackRange + 0.5;
		
		new BukkitRunnable() {
			double d = 30.0;
			// The clone is taken when the runnable is built, so later moves of loc do not shift
			// the arc; its yaw and pitch orient the arc.
			Location _loc = loc.clone();
			@Override
			public void run() {
				// Two radii are drawn, range - 1 and range - 0.5, giving a band half a block wide.
				for (double r = range - 1; r < range; r += 0.5) {
					for (double j = d; j < d + 60.0; j += 5.0) {
						double radian1 = Math.toRadians(j);
						
						Vector vec = new Vector(Math.cos(radian1) * r, 0.0, Math.sin(radian1) * r);
						// The flat arc is tilted on Z, pitched by the view pitch plus 25 degrees,
						// then turned to the player's yaw.
						vec = VectorUtils.rotateZAxis(vec, -70.0);
						vec = VectorUtils.rotateXAxis(vec, -_loc.getPitch() + 25.0f);
						vec = VectorUtils.rotateYAxis(vec, _loc.getYaw());
						
						Location l = _loc.clone().add(vec);
						
						ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.075f, 1, l, 40.0D);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1), 0.0f, 0.0f, 0.0f, 0.1f, 1, l, 40.0D);
						
						// j takes 30, 35, 40 and so on, so a sweep particle appears on every other
						// point.
						if (j % 10.0 == 0) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0.0f, 0.0f, 0.0f, 0.0f, 1, l, 40.0D);
						}
					}
				}
				// Traced: d = 30 draws 30..85, then 70 draws 70..125, then 110 draws 110..165 and
				// d reaches 150, so the animation lasts three ticks.
				d += 40.0;
				if (d >= 150.0) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0L, 1L);
		
		List<LivingEntity> hit = new ArrayList<LivingEntity>();
		// Steps of a third of a block; with range 3.0 that is 9 steps, about 3 blocks ahead, and
		// with range 2.5 the loop runs 8 times.
		for (int i = 0; i < range * 3; i++) {
			loc.add(dir.clone().multiply(0.3333));
		}
		// From upgrade level 3 the search box widens from 2 to 3 horizontally; the vertical
		// half-size stays 4.
		double radius = mUpgradeLevel >= 3 ? 3.0 : 2.0;
		for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 4.0, radius)) {
			if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
				LivingEntity entity = (LivingEntity) e;
				
				// A multiplier of 1.0 gives the 100% physical damage of the description.
				data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(1.0));
				// Venom deals its 45% every 10 ticks, so 60 ticks give the 3 seconds of the description.
				EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
				// Entities without EntityData still take the damage but get no Venom.
				if (eData != null) {
					TemporaryStatus status = eData.addTemporaryStatus(new VenomFangPoisonI(mPlugin));
					status.mEntity = entity;
					status.mTime = 60;
					status.mApplier = player;
					status.run();
				}
				
				Location l = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
				
				ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.OAK_LEAVES, (byte)0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40.0D);
				ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.GREEN_CONCRETE_POWDER, (byte)0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40.0D);
				
				hit.add((LivingEntity) e);
			}
		}
		
		// Impact sounds play at the shifted point, only when at least one entity was hit.
		if (hit.size() > 0) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}
		
		putOnCooldown();
		return null;
	}
}
