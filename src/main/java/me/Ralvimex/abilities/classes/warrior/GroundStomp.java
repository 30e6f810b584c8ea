/*
 * Casts a frontal stomp that damages living entities in a horizontal arc ahead of the caster and
 * lowers their armor through a timed status. At upgrade 2 it also knocks them back. The hit test
 * uses only the horizontal part of the look direction, so looking up or down does not narrow the
 * arc. After the damage pass, sounds and particles play at the caster's feet. A repeating task
 * then draws a widening arc of particles and cancels itself once it passes the hit range.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GroundStomp extends Ability {
	public GroundStomp(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Ground Stomp";
		mName = "Ground Stomp";
		mShortName = "GrSt";
		mClass = ClassType.WARRIOR;
		mManaCost = 6;
		mCooldown = 20 * 10;
		mCastable = true;
		mDescription = "Slams your foot onto the ground and creates a 5-block frontal shockwave, dealing 80% physical damage and reducing t" +
		"heir Armor by 10% for 6 seconds.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getLocation();
		World world = loc.getWorld();
		// Y is zeroed before normalising so that pitch does not change which side counts as in
		// front.
		Vector playerDir = mPlayer.getEyeLocation().getDirection().setY(0).normalize();
		
		// Upgrade 3 widens the search from 5 to 7 blocks; the same value decides when the ground
		// animation stops.
		double range = mUpgradeLevel >= 3 ? 7 : 5;
		// Check for players + mobs within range. If so, we stomp.
		for(Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, e -> e instanceof LivingEntity)) {
			LivingEntity entity = (LivingEntity) ent;
			if (Utils.canBeDamaged(player, entity)) {
				// DOT check
				Vector toMobVector = entity.getLocation().toVector().subtract(mPlayer.getLocation().toVector()).setY(0).normalize();
				// 0.33 is a cosine limit: targets within about 70 degrees either side of the
				// facing pass, an arc of roughly 140 degrees.
				if(playerDir.dot(toMobVector) > 0.33) {
					data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(0.8));
					EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
					// The armor status is only added when the entity manager has data for the
					// target; damage and knockback still happen without it.
					if (eData != null) {
						TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.GROUND_STOMP_ARMOR);
						status.mEntity = entity;
						status.mApplier = player;
						// Upgrade 1 or higher gives status level 2 for 160 ticks; otherwise it is
						// level 1 for 120 ticks.
						status.mLevel = mUpgradeLevel >= 1 ? 2 : 1;
						status.mTime = mUpgradeLevel >= 1 ? 20 * 8 : 20 * 6;
						status.run();
					}
					if (mUpgradeLevel >= 2) 
						Utils.KnockAway(player.getLocation(), entity, 0, 0.275f);
				}
			}
		}
		
		world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1f, 0.8f);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1.75f);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.175f, 35, loc, range);
		ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);
		// Visual effect
		new BukkitRunnable() {
			// A separate location object, so moving or redirecting it does not touch loc above.
			Location loc = mPlayer.getLocation();
			double radius = 0;
			@Override
			public void run() {
				// On the first run the facing is flattened to horizontal, so the later pitch
				// rotation leaves the arc on the ground.
				if (radius == 0) {
					loc.setDirection(mPlayer.getLocation().getDirection().setY(0).normalize());
				}
				// With range 5 the radius runs 1.25, 2.5, 3.75, 5, 6.25, and the task stops after
				// the fifth tick once it reaches 6. With range 7 it stops at 8.75, after seven
				// ticks.
				radius += 1.25;
				// 25 points from 30 to 150 degrees form the front-facing arc.
				for(double degree = 30; degree <= 150; degree += 5 ) {
					
					double radian1 = Math.toRadians(degree);
					
					Vector vec = new Vector(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());							
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

					Location l = loc.clone().add(0, 0.1, 0).add(vec);
				
					ParticleEffect.CRIT.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 5, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.03f, 1, l, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
				}
				if (radius >= range + 1) this.cancel();
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}
}
