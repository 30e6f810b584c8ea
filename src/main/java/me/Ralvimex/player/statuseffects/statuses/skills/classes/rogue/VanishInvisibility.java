/*
 * Invisibility status whose effects grow with level: every level applies an invisibility potion
 * for mTime, and above level 2 it also adds 20 movement speed and renames itself "Vanish II". When
 * it ends it removes the potion and plays sounds and a smoke burst; above level 1 it then starts a
 * VanishDamage buff, and above level 2 it also removes the speed bonus.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanishInvisibility extends TemporaryStatus
{
	public VanishInvisibility(Core plugin)
	{
		super(plugin, "Vanish I");
		mLinkedStatus = TemporaryStatuses.VANISH_INVISIBILITY;
	}

	@Override
	public void onApply()
	{
		// Uses mTime as the potion duration, so mTime must be set before onApply runs; amplifier 0
		// is the lowest invisibility level.
		mEntity.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, mTime, 0));
		if (mLevel > 2)
		{
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			if (data != null)
				data.addExtraStat(Stat.MOVEMENT_SPEED, 20.0);
		}
		// Only the display name changes here; levels 1 and 2 keep "Vanish I" from the constructor.
		if (mLevel > 2)
		{
			mStatusName = "Vanish II";
		}
	}

	@Override
	public void onExpire()
	{
		// Removing the potion here ends the invisibility together with the status, even if the
		// status ends before mTime has elapsed.
		mEntity.removePotionEffect(PotionEffectType.INVISIBILITY);
		Location loc = mEntity.getLocation().add(0, 1, 0);
		World world = loc.getWorld();
		world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85F);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.2F);
		ParticleEffect.SMOKE_LARGE.display(mEntity, 0.0F, 0.4F, 0, 0.125F, 25, loc, 40D);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.4F, 0, 0.125F, 15, loc, 40D);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15F, 50, loc, 40D);
		ParticleEffect.SPELL_WITCH.display(mEntity, 0.4F, 0.4F, 0.4F, 0.125F, 30, loc, 40D);
		if (mLevel > 1)
		{
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			// Starts VanishDamage from its registry entry, setting mTime 40 and the same entity
			// before run() is called.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.VANISH_DAMAGE);
			status.mTime = 40;
			status.mEntity = mEntity;
			status.run();
			// The speed bonus is removed only on this above-level-1 path, which still covers every
			// level that received it in onApply, since above 2 implies above 1.
			if (mLevel > 2)
			{
				if (data != null)
					data.removeExtraStat(Stat.MOVEMENT_SPEED, 20.0);
			}
		}
	}
}
