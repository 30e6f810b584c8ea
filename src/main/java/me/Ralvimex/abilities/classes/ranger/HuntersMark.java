/*
 * Casts a Ranger mark along a beam of 36 half-block steps (18 blocks) from the eyes. The first
 * damageable entity that has tracked data gets a HUNTERS_MARK status recorded with the caster as
 * applier. A hit puts the ability on its full cooldown and a miss on a shorter 120-tick one, while
 * an already-marked target returns a message before either cooldown is set.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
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

public class HuntersMark extends Ability {
	
	public HuntersMark(Core plugin, Player player) {
		super(plugin, player);
		mId = "Hunter's Mark";
		mName = "Hunter's Mark";
		mClass = ClassType.RANGER;
		mCooldown = 400;
		mManaCost = 6;
		mShortName = "H-MRK";
		mCastable = true;
		mDescription = "Target an enemy within 18 blocks and inflict them with Hunter's Mark for 12 seconds. Marked targets take 5% bonus damage from all sources. The Ranger who placed the mark deals 15% bonus damage to the target. Hunter’s Mark will not activate on targets that already have a mark on them.";
		mNote = "Note: Unsuccessfully marking an enemy with Hunter's Mark will put it on a 6 second cooldown instead.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1f, 1.5f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1f, 2f);
		boolean cancel = false;
		for (int i = 0; i < 36; i++) {
			loc.add(dir);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(210, 0, 0), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 2, loc, 40d);
			// Checks a half-block box around each step point and passes over entities the caster
			// cannot damage or that have no EntityData.
			for (Entity e: loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e) == false) continue;
				LivingEntity entity = (LivingEntity) e;
				Location l = entity.getLocation().add(0, 1, 0);
				EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
				if (eData == null) continue;
				// Returns before any cooldown or effect is applied, so a blocked mark sets no
				// cooldown here.
				if (mPlugin.mStatusManager.hasStatus(entity, TemporaryStatuses.HUNTERS_MARK)) return "This target already has Hunter's Mark applied!";
				world.playSound(player.getLocation(), Sound.ITEM_LODESTONE_COMPASS_LOCK, 1f, 1f);
				world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.35f);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(185, 0, 0), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 50, l, 40d);
				ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 18, l, 40d);
				// Records the caster as applier and passes the caster's upgrade level as mLevel.
				// mTime of 240 ticks is the 12-second duration, and run is called only after all
				// fields are set.
				TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HUNTERS_MARK);
				status.mApplier = player;
				status.mEntity = entity;
				status.mTime = 240;
				status.mLevel = mUpgradeLevel;
				status.run();
				cancel = true;
				break;
			}
			if (cancel) break;
			// A solid block ends the beam, and the step back leaves loc outside the block.
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		// A miss sets the cooldown to 120 ticks, the 6 seconds given in the note, instead of the
		// full mCooldown.
		if (cancel) putOnCooldown();
		else mPlugin.mCooldowns.updateCooldown(mPlayer, mId, 120, true);
		return null;
	}
}
