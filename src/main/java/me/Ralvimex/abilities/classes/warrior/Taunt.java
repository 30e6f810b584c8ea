/*
 * Single-target taunt for the warrior. A point steps forward from the caster's eye along the look
 * direction, and the first damageable entity near it gets threat equal to a computed ten-times
 * weapon hit. At upgrade level 2 or more that target also gets a frenzy status. The search ends at
 * the first target, at a solid block, or after 14 steps, and the cooldown is applied in every
 * case.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Taunt extends Ability {

	public Taunt(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Taunt";
		mName = "Taunt";
		mShortName = "TAUN";
		mClass = ClassType.WARRIOR;
		mManaCost = 3;
		mCooldown = 120;
		mCastable = true;
		mDescription = "Jeer at a single hostile target up to 14 blocks away, and generate 1000% physical damage of threat.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final Location loc = player.getEyeLocation();
		// Fourteen half-block steps give a reach of 7 blocks from the eye.
		final Vector dir = loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		world.playSound(player.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.75f);
		boolean cancel = false;
		for (int i = 0; i < 14; i++) {
			loc.add(dir);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.1f), 0.1f, 0.1f, 0.1f, 1.0f, 2, loc, 40.0);
			
			// Only entities within a 0.5-block half-size box around the current point are checked.
			// The first damageable one ends both loops through the cancel flag.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity)e;
					Location l = entity.getLocation().add(0, 1, 0);
					
					DamageParameters info = new DamageParameters().weapon(weapon).damageMultiplier(10.0).target(entity);
					// generateDamage must fill info.mDamageResult before generateThreat reads it
					// as the threat amount.
					data.generateDamage(info);
					data.generateThreat(entity, info.mDamageResult);

					world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.0f, 0.75f);
					world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 0.75f);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(125, 0, 0), 1.1f), 0.4f, 0.4f, 0.4f, 1.0f, 50, l, 40.0);
					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 18, l, 40.0);
					
					if (mUpgradeLevel >= 2) {
						EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
						
						TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.TAUNT_FRENZY);
						// A new frenzy records the upgrade level and is started with run(); an
						// existing one is not re-run, only its timer is reset to 120.
						if (status == null) {
							status = eData.addTemporaryStatus(TemporaryStatuses.TAUNT_FRENZY);
							status.mEntity = entity;
							status.mApplier = player;
							status.mTime = 120;
							status.mLevel = mUpgradeLevel;
							status.run();
						}
						else {
							status.mTime = 120;
						}
					}
					
					cancel = true;
					break;
				}
			}
			if (cancel) {
				break;
			}
			// The point steps back out of the solid block before the loop ends, so the search
			// never continues past a wall.
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		putOnCooldown();
		return null;
	}
}
