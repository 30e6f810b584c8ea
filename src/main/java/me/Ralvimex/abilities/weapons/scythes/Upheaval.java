/*
 * Performs an upward slash in front of the player. Every entity accepted by canBeDamaged inside a
 * box, and lying roughly ahead of the player's eye direction, takes 3.15× damage. Each such entity
 * is knocked upward and, if it has entity data, receives an UpheavalWeakness status for 60. If
 * anything was hit and the upgrade level is at least 2, the player gains an UPHEAVAL_DAMAGE_BONUS
 * status for 60. A three-tick particle fan follows, oriented by the view captured at cast time,
 * and the ability then goes on cooldown.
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
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.UpheavalWeakness;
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

public class Upheaval extends Ability {

    public Upheaval(Core plugin, Player player) {
        super(plugin, player);
        mId = "Upheaval";
        mName = "Upheaval";
        mShortName = "UPH";
        mCooldown = 180;
        mWeaponType = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 9;
        mDescription = "Perform a quick upward strike, dealing 315% Physical Damage to all enemies in a line and knocking them up. Enemies knocked up by Upheaval take 10% more damage from you while airborne.";
    }
    
    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.25f);
		// The eye direction includes pitch, so looking up or down narrows which entities at ground
		// height pass the cone test.
		Vector dir = player.getEyeLocation().getDirection().normalize();
        boolean hit = false;
		double range = weapon.mAttackRange + 0.5;
        // Half-extents give a box of range blocks horizontally and 4 blocks vertically around the
        // feet; the forward cone then filters it down.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
            	Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
               	// A dot product above 0.2 between unit vectors means the entity lies within about
               	// 78 degrees of the view direction (acos 0.2 ≈ 78.5°).
               	if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;
                    data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(3.15));
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
    				ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.7f, 20, l, 40);
    				Utils.KnockAway(loc, le, 0, 0.8f);
    				EntityData eData = mPlugin.mEntityManager.getEntityData(le);
    				// Entities without entity data are still damaged and knocked up, but they get
    				// no weakness status.
    				if (eData != null) {
            			// The applier, target and duration are filled in before run() is called on
            			// the added status.
            			TemporaryStatus status = eData.addTemporaryStatus(new UpheavalWeakness(mPlugin));
            			status.mApplier = mPlayer;
            			status.mEntity = le;
            			status.mTime = 60;
            			status.run();
    				}
               	}
            }
        }
    	if (hit) {
    		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
    		world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
    		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
    		world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
    		world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
			// The player's bonus is granted at most once per cast, however many enemies were hit.
			if (mUpgradeLevel >= 2) {
				TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.UPHEAVAL_DAMAGE_BONUS);
				status.mEntity = player;
				status.mTime = 60;
				status.run();
			}
        }
        // d begins at 30 and rises by 40 per tick, cancelling at 150. This gives three frames,
        // drawn at 30, 70 and 110 degrees, each a 60-degree slice at 5-degree steps.
        new BukkitRunnable() {
			double d = 30;

			@Override
			public void run() {
				// Radii run from 1 up to, but not including, range in 0.5 steps. With range 3.5
				// these are 1 to 3, and sweep particles appear at 2.5 and 3.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat slice is tilted 65 degrees about Z, then turned by the cast
						// location's pitch and yaw, so the fan follows the view at cast time.
						vec = VectorUtils.rotateZAxis(vec, 65);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						}
					}
				}
				d += 40;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
        this.putOnCooldown();
        return null;
    }
}
