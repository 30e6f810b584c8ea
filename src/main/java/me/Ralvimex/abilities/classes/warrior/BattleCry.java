/*
 * Casts a warrior shout that gives a timed damage-and-healing buff to the caster and nearby
 * allies, can add a threat status to the caster, then plays particles, sounds and an expanding
 * ring animation. cast does all the game work at once. It then starts a repeating task that only
 * draws particles and cancels itself. The constructor sets the ability's identity, mana cost and
 * cooldown for the Ability base class to use.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BattleCry extends Ability {
	public BattleCry(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Battle Cry";
		mName = "Battle Cry";
		mShortName = "BCry";
		mClass = ClassType.WARRIOR;
		mManaCost = 5;
		// Cooldown is in server ticks at 20 per second, so 480 ticks is 24 seconds.
		mCooldown = 20 * 24;
		mCastable = true;
		mDescription = "Shouts with vigor to boost nearby ally's confidence within 12 blocks, grants allies 10% bonus Physical Damage and" + 
		" increasing Healing Received by 10% for 12 seconds.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		
		// Apply BC status to self + allies.
		for(Entity e : player.getWorld().getNearbyEntities(player.getLocation(), 12, 4, 12)) {
			if (!Utils.canBeDamaged(player, e) && e instanceof Player) {
				Player p = (Player) e;
				PlayerData pData = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
				TemporaryStatus status = mPlugin.mStatusManager.getStatus(p, TemporaryStatuses.BATTLE_CRY_BUFF);
				// Only apply if the ally doesnt already have the effect.
				if (status == null) {
					status = pData.addTemporaryStatus(TemporaryStatuses.BATTLE_CRY_BUFF);
					status.mEntity = p;
					status.mApplier = player;
					status.mTime = 20 * 12;
					// Upgrade level maps to buff level: upgrade 0 gives level 1, upgrades 1 or 2
					// give level 2, and upgrade 3 or above gives level 3.
					int level = 1;
					if (mUpgradeLevel >= 1) {
						level = 2;
						if (mUpgradeLevel >= 3) level = 3;
					}
					status.mLevel = level;
					status.run();
				}
			}
		}
		
		if (mUpgradeLevel >= 2) {
			// Apply self-threat for 12 seconds if the player has Upgrade 2.
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			// Unlike the ally buff, this status is added without first checking whether the caster
			// already has it.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BATTLE_CRY_THREAT);
			status.mEntity = player;
			status.mTime = 20 * 12;
			status.run();
		}
		
		Location loc = player.getEyeLocation();
		World world = loc.getWorld();
		
		ParticleEffect.CRIT.display(player, 0, 0.1f, 0, 1, 60, loc, 40);
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 20, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2f, 20, loc, 40);
		
		world.playSound(loc, Sound.ENTITY_VINDICATOR_CELEBRATE, 2f, 0.85f);
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 2f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 2f, 1.35f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 2f, 0.7f);
		
		// Expanding outward effect
		new BukkitRunnable() {
			// The ring centre is fixed at the caster's feet at cast time and does not follow them
			// afterwards.
			Location loc = player.getLocation();
			double radius = 0;
			@Override
			public void run() {
				for (int j = 0; j < 2; j++) {
					// The radius grows by 0.9 twice per tick, so each tick draws two rings of 24
					// points. At 1.8 per tick the radius reaches 10.8 on the sixth tick, which
					// ends the task.
					radius += 0.9;
					for(double i = 0; i < 360; i += 15) {
						double radian1 = Math.toRadians(i);
						// Location.add changes loc in place, so the matching subtract below
						// returns it to the centre before the next point.
						loc.add(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.5f, 3, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.075f, 1, loc, 40);
						ParticleEffect.FLAME.display(player, 0.2f, 0.2f, 0.2f, 0.065f, 3, loc, 40);
						loc.subtract(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
					}
				}
				if (radius >= 10) this.cancel();
			}
		}.runTaskTimer(Core.getInstance(), 0, 1);
		
		putOnCooldown();
		return null;
	}
}
