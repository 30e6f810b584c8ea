/*
 * Wound status that bleeds its carrier: every tick it sprays a few red block particles at
 * mid-body, and whenever the tick counter is divisible by 40 it adds a larger burst, plays two
 * hurt sounds and hits the carrier through the applier's EntityData, passing the status level to
 * damage. A level 3 bleed therefore calls damage with 3 at ticks such as 40 and 80.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

public class GutBleed extends TemporaryStatus
{
	public GutBleed(Core plugin)
	{
		super(plugin, "Gutted");
		mLinkedStatus = TemporaryStatuses.GUT_BLEED;
		mType = StatusType.WOUND;
	}

	@Override
	public void onApply() {}

	@Override
	public void onTick(int tick)
	{	
		LivingEntity entity = mEntity;
		// Centres the particles at half the entity's height, so they appear on the body for tall
		// and short entities alike.
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 2, loc, 40D);
		// Runs once every 40 ticks: of tick values 39, 40 and 41, only 40 passes.
		if (tick % 40 == 0)
		{
			World world = loc.getWorld();
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 15, loc, 40D);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 10, loc, 40D);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75F, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75F, 1.6f);
			// Damage is dealt through the applier's data; the hit is skipped if the applier
			// no longer has registered data.
			EntityData data = Core.getInstance().mEntityManager.getEntityData(mApplier);
			if (data != null)
				data.damage(mEntity, mLevel, 0, false);
		}
	}

	@Override
	public void onExpire() {}
}
