/*
 * Curse placed on a target that pays off when the target dies: the entity that applied it gains a
 * KillingSpreeBuff with mTime 160, with sounds and particle rings on the first gain. A further
 * kill while that buff is active only resets its mTime to 160, so the bonuses never stack.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

public class KillingSpreeTag extends SkillStatus
{
	public KillingSpreeTag(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Killing Spree Tag";
		mType = StatusType.CURSE;
	}
	
	@Override
	public void onDeath()
	{
		// Looks up the applier's data, not the dying target's; nothing happens if the applier has
		// no registered data.
		EntityData data = mPlugin.mEntityManager.getEntityData(mApplier);
		if (data != null)
		{
			// At most one KillingSpreeBuff is kept per applier: an existing one is refreshed
			// instead of a second being added.
			TemporaryStatus status = data.getStatus(KillingSpreeBuff.class);
			if (status == null)
			{
				// The tag's parameters and skill are reused with a multiplier of 0, and mEntity
				// and mTime are set on the added status before status.run() is called.
				status = data.addTemporaryStatus(new KillingSpreeBuff(mPlugin, data, mParameters, 0, mSkill));
				status.mEntity = mApplier;
				status.mTime = 160;

				World world = mApplier.getWorld();
				Location loc = mApplier.getLocation();
				world.playSound(loc, Sound.ENTITY_BLAZE_AMBIENT, 1.25F, 0.5F);
				world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.25F, 1.25F);
				world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.25F, 1.25F);
				Location l = mApplier.getLocation().add(0, 0.15, 0);
				// Clears the applier's view direction from the location, 0.15 above the feet, that
				// both circle draws use.
				l.setPitch(0);
				l.setYaw(0);
				Utils.drawParticleCircleExplosion(mApplier, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5F, false, ParticleEffect.CRIT);
				Utils.drawParticleCircleExplosion(mApplier, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4F, false, ParticleEffect.SMOKE_NORMAL);

				status.run();
			}
			else
			{
				// Refresh only: the bonuses from the first application stay as they are and only
				// the timer is set back to 160.
				status.mTime = 160;
			}
		}
	}
}
