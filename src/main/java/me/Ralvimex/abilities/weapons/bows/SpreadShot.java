/*
 * Fires a fan of seven arrows as a bow skill and makes each one deal skill damage when it hits.
 * The cone is built from the horizontal facing, and the player's full look direction adds the
 * vertical aim. Each arrow gets its own hit callback and its own crit-particle trail task. The
 * skill goes on cooldown once, after all seven arrows have been spawned.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpreadShot extends Ability {

	/**
	 * Rotates dir about the vertical axis by angleD degrees using the standard 2D rotation of x
	 * and z. The y part is dropped and the result is normalized, so it always returns a flat unit
	 * vector.
	 */
	public static Vector rotateYAxis(Vector dir, double angleD) {
        double angleR = FastMath.toRadians(angleD);
        double x = dir.getX();
        double z = dir.getZ();
        double cos = FastMath.cos(angleR);
        double sin = FastMath.sin(angleR);
        return new Vector(x * cos + z * -sin, 0.0D, x * sin + z * cos).normalize();

	}
	
	public boolean mCasting = false;

	public SpreadShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Spread Shot";
		mName = "Spread Shot";
		mShortName = "SprSh";
		mCooldown = 140;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 7;
		mDescription = " Instantaneously release 7 arrows, dealing 263% Physical Damage per arrow to all enemies in a cone.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.25f); 
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f); 
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 0.75f); 
		// Angles in degrees to the left and right of the aim, 10° apart, which spread the arrows
		// over 60°.
		int[] angles = {-30, -20, -10, 0, 10, 20, 30};
		Location loc = player.getLocation();
		Vector direction = loc.getDirection();
		Vector vec;
		Location arrowLoc = loc.clone().add(0, 1.5, 0);
		// The facing built from yaw only, with pitch 0, so the spread is rotated in the horizontal
		// plane even when the player looks up or down.
		Vector dirY = new Location(loc.getWorld(), 0, 0, 0, loc.getYaw(), 0).getDirection().normalize();
		for (int angle : angles) {
			if (angle != 0) { 
				vec = rotateYAxis(dirY, angle); 
				// vec is a flat unit vector, so the multiply scales by 1. Subtracting dirY leaves
				// only the sideways offset; for 10° that is about 0.174 long. For level aim,
				// direction plus this offset equals the rotated vector, so the arrow leaves
				// exactly 10° off centre.
				vec.multiply(Math.sqrt((vec.getX() * vec.getX()) + (vec.getZ() * vec.getZ()))).subtract(dirY); 
				vec=direction.clone().add(vec).normalize(); 
				
			}
			else vec=direction.clone();
			
			// Spawns the arrow 1.5 blocks above the feet, pushed 0.5 blocks along its own
			// direction.
			Arrow arrow = loc.getWorld().spawn(arrowLoc.clone().add(vec.clone().multiply(0.5)), Arrow.class);
			arrow.setShooter(player);
			arrow.setVelocity(vec.clone().normalize());
			Ability ability = this;
			SpecializedProjectile sProj = new SpecializedProjectile(arrow);
			sProj.setFunctions(new CodeSnip() {
				public void runOnTarget(Entity entity) {
					// Damages only living entities that Utils.canBeDamaged allows for this player,
					// at 2.63 times the weapon's damage.
					if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
						data.skillDamage(new DamageParameters((LivingEntity) entity)
								.weapon(weapon).ability(ability).damageMultiplier(2.63));
					}
					
				};
			});
			// Draws a crit particle at the arrow every tick and stops once the arrow lands or is
			// no longer valid or alive.
			new BukkitRunnable() {
				
				@Override
				public void run() {
					 
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0f, 1, arrow.getLocation(), 40D);
					if (arrow.isOnGround() || !arrow.isValid() || arrow.isDead() || arrow == null) {
						this.cancel();
					}
				}
				
			}.runTaskTimer(Core.getInstance(), 0, 1);
		}

		putOnCooldown();
		
		return null;
	}
	
}
