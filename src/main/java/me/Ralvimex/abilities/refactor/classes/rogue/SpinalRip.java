/*
 * Passive rogue skill checked on each hit the wearer deals. It fires if the wearer faces roughly
 * the same horizontal direction as the target and the target's data holds no SpinalRipCD status
 * for this wearer. When it fires, it adds that cooldown status (longer for bosses), then a
 * SpinalRipDebuff flagged with whether the target is a boss, and plays blood and bone particles
 * with two sounds. The cooldown is stored on the target rather than on the skill, so the wearer
 * can trigger it on other targets in the meantime.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.mobs.utils.Utils;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.SpinalRipCD;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.SpinalRipDebuff;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class SpinalRip extends Skill
{
	public SpinalRip(Core plugin)
	{
		super(plugin);
		mId = "Spinal Rip";
		mName = "Spinal Rip";
		mClass = ClassType.ROGUE;
		mPassive = true;
		mLevel = 8;
		mDescriptionLines.add("Hitting an enemy from behind will tear into their spine and weaken them, increasing their damage taken from you by 5%% and reducing their movement speed by 10%% for 10 seconds.");
		mDescriptionLines.add("Bosses do not have their movement speed reduced, but have their damage taken from you increased by 20%%.");
		mDescriptionLines.add("Spinal Rip can only trigger on non-boss enemies every 30 seconds, and on bosses every 60 seconds.");
	}

	@Override
	public void onSkillDamage(SkillDamageEvent event)
	{
		Vector dir = mEntity.getLocation().getDirection();
		LivingEntity entity = event.getDamagee();
		// Both facing roughly the same way means the hit came from behind
		double dot = entity.getLocation().getDirection().setY(0).normalize().dot(dir.clone().normalize().setY(0).normalize());
		// The dot of two horizontal unit vectors is the cosine of the angle between them, so above
		// 0.6 means within about 53 degrees. Equal yaw gives 1.0 and perpendicular facing gives 0.
		if (dot > 0.6)
		{
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			if (data != null)
			{
				// While a matching cooldown status exists, the hit adds nothing and shows nothing.
				TemporaryStatus status = data.getStatus(mEntity, SpinalRipCD.class);
				if (status == null)
				{
					boolean boss = Utils.isBoss(entity);
					status = data.addTemporaryStatus(new SpinalRipCD(mPlugin, mData, mParameters, 0.0, this));
					// Bosses get 60 * 20 = 1200 and others 30 * 20 = 600, in line with the 60 and
					// 30 seconds in the description.
					status.mTime = boss ? 60 * 20 : 30 * 20;
					status.run();

					// The boss flag is handed to the debuff, which the description ties to slowing
					// versus a larger damage bonus.
					status = data.addTemporaryStatus(new SpinalRipDebuff(mPlugin, mData, mParameters, 0.0, this, boss));
					status.mTime = 10 * 20;
					status.run();

					Location loc = entity.getLocation().add(0, 1, 0);
					World world = loc.getWorld();
					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.0f, 0.0f, 0.0f, 0.15f, 15, loc, 40.);
					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.BONE, (byte) 0), 0.0f, 0.0f, 0.0f, 0.2f, 30, loc, 40.);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
				}

			}
		}
	}
}
