/*
 * Casts a diagonal weapon sweep that damages entities in a cone in front of the caster. If
 * anything was hit, the caster gets a temporary melee damage status, and a short repeating task
 * then draws the slash. Separately, the melee damage hook shortens this ability's remaining
 * cooldown once upgrade 2 is reached, so landing normal hits brings Brandish back sooner. Range
 * comes from the weapon's attack range, so the same weapon object feeds both the hit test and the
 * visual arc.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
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

public class Brandish extends Ability {

	public Brandish(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Brandish";
		mName = "Brandish";
		mShortName = "BRAND";
		mClass = ClassType.WARRIOR;
		mManaCost = 5;
		mCooldown = 20 * 10;
		mCastable = true;
		mDescription = "Swings your weapon in a wide diagonal cleave dealing 115% physical damage. Successfully hitting" +
		" a target will grant you 20% melee damage for 3 seconds.";
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		if (mUpgradeLevel >= 2 && event.isMelee()) {
			RPGWeapon weapon = event.getWeapon();
			/*
			 *  Upgrade 2: Landing a melee attack reduces Brandish's cooldown by the weapon's attack time
			 */
			mPlugin.mCooldowns.updateCooldown(mPlayer, this, -weapon.getAttackSpeedTime());
		}
		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Origin at about chest height; it is used for the cone test, the sounds and the slash
		// drawing.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		// Effects & sounds
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		// For example, a weapon with attack range 3 searches a 3.5-block box and draws arcs out to
		// 3.5 blocks.
		double range = weapon.mAttackRange + 0.5;
		boolean hit = false;
		// Apply damage
		for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, range, range)) {
			// If the target is entity & living type
			if (Utils.canBeDamaged(player, e)) {
				// Vector from chest height to the target's feet. It is normalised so that its dot
				// product with the look direction is the cosine of the angle between them.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// If the DOT is > 0.2, the mob falls inside the wide cone section.
				if(dir.dot(toMobVector) > 0.2) {
					// The cast relies on Utils.canBeDamaged having accepted only living entities.
					LivingEntity le = (LivingEntity) e;
					data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(1.15));
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight()/2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 20, l, 40);
				}
			}
		}
		// The buff is applied once per cast, however many targets were hit.
		if (hit) {

			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 1.15f);
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.5f);
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BRANDISH_DAMAGE);
			status.mEntity = player;
			// Upgrade 3 doubles the duration from 60 to 120 ticks; upgrade 1 or higher raises the
			// status level from 1 to 2.
			status.mTime = mUpgradeLevel >= 3 ? 20 * 6 : 20 * 3;
			status.mLevel = mUpgradeLevel >= 1 ? 2 : 1;
			status.run();
		}
		
		// Visual effect
		new BukkitRunnable() {
		    // d is the start angle of the 45-degree slice drawn this tick: 30, then 75, then 120.
		    // After the third tick d becomes 165 and the task cancels, so the slash is drawn over
		    // three ticks.
		    double d = 30;
		    @Override
		    public void run() {
		    	for(double r = 1; r < range; r += 0.5) {
			    	for(double degree = d; degree < (d + 45); degree += 5) {
			    		double radian1 = Math.toRadians(degree);
			    		Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
			    		// Each point on the flat arc is tilted about Z into a diagonal, then
			    		// turned by the cast-time pitch and yaw so the slash faces where the
			    		// caster looked.
			    		vec = VectorUtils.rotateZAxis(vec, 217);

			    		vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
			    		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			    		Location l = loc.clone().add(vec);
			    		
			    		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.025f, 1, l, 40);
						// Only the outer metre of each arc gets the extra explosion particle,
						// marking the blade's edge.
						if (r >= range - 1)
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.015f, 1, l, 40);
			    	}
		    	}
			    
		    	d += 45;
		    	if (d >= 150) {
		    		this.cancel();
		    	}
		    }
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}
	
}
