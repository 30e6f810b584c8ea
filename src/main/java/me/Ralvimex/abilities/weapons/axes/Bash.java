/*
 * Implements a castable forward axe heave. cast plays launch effects, then damages each damageable
 * entity in a box around the player whose direction from chest height lies inside the aim cone.
 * Each target is knocked back; with upgrades it is also slowed, and the player gains a damage
 * status once per cast. A short repeating task draws a sweeping particle arc from the cast-time
 * position, and the ability goes on cooldown whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.axes;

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

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Bash extends Ability {

	private boolean isOnGround() {
		// The player counts as grounded when the block 0.1 below their feet is solid, so a jump or
		// a ledge counts as airborne.
		return mPlayer.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
	}

	@Override
	public String cast(RPGWeapon weapon) {
		
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// Origin point for the AOE damage and the particle effects
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, .15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);

		Vector dir = player.getEyeLocation().getDirection().normalize();

		boolean hit = false;
        double range = weapon.mAttackRange + .5;
		// Upgrade level 2 raises knockback from 0.5 to 0.65, but only when cast while airborne.
		float magnitude = mUpgradeLevel >= 2 && !(isOnGround()) ? .65f : .50f;
		
		/*
		 * Deal 325% skill damage to all mobs in front of you
		 * and knock them back.
		 */
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// A dot product of unit vectors above 0.33 keeps targets within about 71 degrees
				// of the look direction, measured from the chest-height origin to the target's
				// feet.
				if (dir.dot(toMobVector) > .33) {

					// The cast relies on canBeDamaged passing only living entities.
					LivingEntity le = (LivingEntity) e;
					data.skillDamage(new DamageParameters().damageMultiplier(3.25).target(le).weapon(weapon));
					// hit is false only before the first target, so the player's damage status is
					// added at most once per cast.
					if (mUpgradeLevel >= 3 && !hit) {
						TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.CLOBBER_DAMAGE);
						status.mTime = 100;
						status.mEntity = player;
						status.run();
					}

					hit = true;
					// Display an effect on where the attack hit.
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_LARGE.display(player, 0f, 0f, 0f, 0, 1, l, 40);
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.7f, 40, l, 40);
	
					Utils.KnockAway(loc, le, magnitude, .4f);

					if (mUpgradeLevel >= 1) {
						EntityData eData = mPlugin.mEntityManager.getEntityData(le);
						
						// Entities without entity data still take damage and knockback but are not
						// slowed.
						if (eData != null) {
							TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.CLOBBER_SLOWNESS);
							status.mTime = 60;
							status.mApplier = player;
							status.mEntity = le;
							status.run();
						}
					}
				}
			}
		}

		if (hit) {
			// Playing some noises if hit
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.6f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.20f);
		}

		// Sweep particle effect drawn in an arc in front of the player
		new BukkitRunnable() {
			// d is the arc's starting angle in degrees. Each run draws a 60-degree slice in
			// 5-degree steps, covering 30 to 85 and then 90 to 145; after the second run d reaches
			// 150 and the task cancels itself.
			double d = 30;

			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						vec = VectorUtils.rotateZAxis(vec, 40);
						// The rotations use loc's pitch and yaw from cast time, so the arc keeps
						// the facing the player had when casting.
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, .1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, .01f, 1, l, 40);
						
						// Points within the outer two blocks of radius also get flame particles.
						if (r >= range - 2.0) {
							ParticleEffect.FLAME.display(player, 0f, 0f, 0f, 0f, 1, l, 40);
						}
					}
				}
				
				d+= 60;
				
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		this.putOnCooldown();
		return null;
	}

	public Bash(Core plugin, Player player) {
		super(plugin, player);
		mId = "Bash";
		mName = "Clobber";
		mShortName = "CLBR";
		mCooldown = 200;
		mWeaponType = WeaponType.AXE;
		mCastable = true;
    	mManaCost = 10;
		mDescription = "Heaves your axe forward, dealing 325% physical damage to enemies hit, and knocking them back.";
	}


}
