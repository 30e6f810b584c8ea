/*
 * Implements a castable scythe skill that hits each damageable entity in a forward cone around the
 * caster for 2.5x skill damage, gives each one a bleed status tied to this caster or refreshes it,
 * and plays a short sweeping particle arc. cast does it all in one pass: it gathers nearby
 * entities, keeps those that pass a dot-product cone test, deals damage and handles the bleed
 * through the entity's data, then schedules a four-tick animation and starts the cooldown. Hit
 * sounds play only when at least one entity passed the cone test.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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

public class Laceration extends Ability {
	
	public Laceration(Core plugin, Player player) {
		super(plugin, player);

		mId = "Laceration";
		mName = "Laceration";
		mShortName = "LAC";
		mCooldown = 200;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 10;
		mDescription = "Swing your scythe diagonally, dealing 250% Physical Damage to all enemies in a cone and wounding them. Wounded enemies bleed for 20 seconds, dealing them 10% Physical Damage every second and reducing incoming Healing by 20%.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {

		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0F, 0F, 0F, 0.15F, 18, player.getLocation(), 40D);
		ParticleEffect.CRIT_MAGIC.display(player, 0F, 0F, 0F, 0.75F, 70, player.getLocation(), 40D);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1F, 0.65F);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1F, 0.8F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1F, 0.7F);
		
		// The eye direction is compared against unit vectors measured from loc, the feet raised by
		// 1.15 blocks, to each entity's feet location.
		Vector dir = player.getEyeLocation().getDirection().normalize();
		double range = weapon.mAttackRange + 0.5;

		boolean hit = false;
		// The search box reaches range blocks horizontally and 4 blocks vertically each way around
		// the player's feet; the cone test below gives the hit area its actual shape.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				// A dot product above 0.2 between unit vectors means the entity lies within about
				// 78 degrees of the look direction, so an entity straight to the side (dot 0) or
				// behind is skipped.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = ((LivingEntity) e);
					data.skillDamage(new DamageParameters(le).damageMultiplier(2.5).ability(this).weapon(weapon));
					hit = true;

					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT.display(0F, 0F, 0F, 0.7F, 20, l, 40D);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F,
							0.4F, 0.4F, 0.135F, 20, l, 40D);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4F, 0.4F,
							0.4F, 0.135F, 40, l, 40D);

					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					if (eData != null) {
						// The bleed is looked up per applier, so separate casters keep separate
						// bleeds on the same entity. A new bleed gets weapon, target and applier
						// and 400 ticks, which is 20 seconds at 20 ticks per second, and is then
						// started with run.
						TemporaryStatus status = eData.getStatus(mPlayer, TemporaryStatuses.LACERATION_BLEED);

						if (status == null) {
							status = eData.addTemporaryStatus(TemporaryStatuses.LACERATION_BLEED);
							status.setWeapon(weapon);
							status.mEntity = le;
							status.mApplier = player;

							status.mTime = 20 * 20;
							status.run();
						} else {
							// An existing bleed from this caster only has its weapon and remaining
							// time reset to 400 ticks; run is not called a second time.
							status.setWeapon(weapon);
							status.mTime = 20 * 20;
						}
					}
				}
			}

		}

		if (hit) {
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1F, 1.4F);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1F, 0.85F);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1F, 1.5F);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1F, 0.85F);
		}

		new BukkitRunnable() {
			// d is the start angle of the arc drawn this tick; each tick draws 12 points, from d
			// to d + 55 in 5-degree steps, on every radius from 1 up to just below range.
			double d = 30;

			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);

						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat arc is tilted 15 degrees about Z, then turned by the caster's
						// pitch and yaw captured at cast time, so the swing is diagonal and
						// follows where the player was looking.
						vec = VectorUtils.rotateZAxis(vec, 15D);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						Location l = loc.clone().add(vec);

						ParticleEffect.CRIT_MAGIC.display(player, 0F, 0F, 0F, 0.1F, 1, l, 40D);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0F, 0F, 0F,
								0.1F, 1, l, 40D);
						ParticleEffect.SMOKE_NORMAL.display(player, 0F, 0F, 0F, 0.035F, 1, l, 40D);

						// Sweep particles mark only the outer radii; with range 3.5 the radii run
						// from 1 to 3 and only 2.5 and 3 get them.
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0F, 0F, 0F, 0F, 1, l, 40D);
						}
					}
				}

				// Trace: the ticks draw 30-85, 60-115, 90-145 and 120-175 degrees; after the
				// fourth tick d reaches 150 and the task cancels itself, so the swing lasts four
				// ticks.
				d += 30;
				if (d >= 150) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		putOnCooldown();
		return null;
	}
}
