/*
 * Area taunt for the warrior. When cast, each damageable entity within 18 blocks horizontally and
 * 4 vertically of the caster gets threat equal to a computed seven-times weapon hit. At higher
 * upgrade levels a target also gets a demoralize status, or, if it is a boss, its other players'
 * threat is trimmed. Particles and sounds then play at the eye, and a per-tick task draws an
 * expanding ring. The cooldown is set after every target is handled.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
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
import org.bukkit.scheduler.BukkitRunnable;

public class Provoke extends Ability {

	public Provoke(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Provoke";
		mName = "Provoke";
		mShortName = "PROV";
		mClass = ClassType.WARRIOR;
		mManaCost = 5;
		mCooldown = 140;
		mCastable = true;
		mDescription = "Emit a resounding shout that generates 700% physical damage of threat to enemies within 18 blocks.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		for (Entity e : player.getNearbyEntities(18, 4, 18)) {
			if (Utils.canBeDamaged(player, e)) {
				LivingEntity le = (LivingEntity)e;
				
				// generateDamage must run first, because it fills info.mDamageResult, which
				// generateThreat then reads as the threat amount.
				DamageParameters info = new DamageParameters().weapon(weapon).damageMultiplier(7.0).target(le);
				data.generateDamage(info);
				data.generateThreat(le, info.mDamageResult);
				
				if (mUpgradeLevel >= 2) {
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					
					TemporaryStatus status = mPlugin.mStatusManager.getStatus(le, TemporaryStatuses.PROVOKE_DEMORALIZE);
					
					// The status is added only when the target lacks it, so an existing demoralize
					// keeps its remaining time and is not reset to 80.
					if (status == null) {
						status = eData.addTemporaryStatus(TemporaryStatuses.PROVOKE_DEMORALIZE);
						status.mEntity = le;
						status.mApplier = player;
						status.mTime = 80;
						status.run();
				   }
				}
				// The boss is the first metadata value under this key. Every other entry in its
				// threat table is scaled to 95%, so 1000 becomes 950, while the caster's own entry
				// is left unchanged. updateThreat runs once, after all entries are scaled.
				if (mUpgradeLevel >= 3 && le.hasMetadata("MobRPGBossMetakey")) {
					RPGMobBoss boss = (RPGMobBoss) le.getMetadata("MobRPGBossMetakey").get(0).value();
					
					for (LivingEntity entry : boss.getThreatTable().keySet()) {
						if (!player.getUniqueId().equals(entry.getUniqueId())) {
							double threat = boss.getThreatTable().get(entry);
							threat *= 0.95;
							
							boss.getThreatTable().put(entry, threat);
						}
					}
					//Update the threat table
					boss.updateThreat();
				}
			}
		}

		Location loc = player.getEyeLocation();
		World world = loc.getWorld();

		ParticleEffect.CRIT.display(player, 0.0f, 0.1f, 0.0f, 0.75f, 50, loc, 40.0);
		ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.1f, 0.0f, 0.75f, 30, loc, 40.0);
		ParticleEffect.CLOUD.display(player, 0.0f, 0.0f, 0.0f, 0.2f, 20, loc, 40.0);
		ParticleEffect.EXPLOSION_NORMAL.display(0.0f, 0.0f, 0.0f, 0.2f, 20, loc, 40.0);
		world.playSound(loc, Sound.ENTITY_ENDERMAN_SCREAM, 2.0f, 0.0f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 2.0f, 0.7f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 2.0f, 0.7f);

		// The ring centre is captured once, when the task is built, so the ring stays at the cast
		// spot if the player moves. Each tick the radius grows by 0.85 twice, drawing two rings of
		// 24 points each, one every 15 degrees. The task stops once the radius reaches 18, which
		// happens after 11 ticks, at a radius of 18.7.
		new BukkitRunnable() {
			Location loc = player.getLocation();
			double radius = 0;
			@Override
			public void run() {
				for (int j = 0; j < 2; j++) {
					radius += 0.85;
					for (double i = 0; i < 360; i += 15) {
						double radian1 = Math.toRadians(i);
						// The offset is added and then subtracted, so the shared centre Location
						// is reused without cloning.
						loc.add(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 3, loc, 40.0);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 1, loc, 40.0);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.4f), 0.25f, 0.25f, 0.25f, 1.0f, 3, loc, 40.0);
						loc.subtract(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
					}
				}
				if (radius >= 18) {
					this.cancel();
				}
			}
		}.runTaskTimer(Core.getInstance(), 0, 1);

		putOnCooldown();
		return null;
	}
}
