/*
 * Castable scythe skill that plays cast sounds and particles, then gives the caster a Reap status
 * whose tier and duration follow the ability's upgrade level, and starts the cooldown.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Reap extends Ability {
	
	public Reap(Core plugin, Player player) {
		super(plugin, player);

		mId = "Reap";
		mName = "Reap";
		mShortName = "REAP";
		mCooldown = 800;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 6;
		mDescription = "For the next 10 seconds, you deal 0.2% additional base damage for every 1% of health that the enemy you hit is missing.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {

		Player player = mPlayer;
		
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1F, 1.4F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1F, 0.75F);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1F, 0.75F);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1F, 1F);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1F, 0.85F);

		ParticleEffect.SMOKE_LARGE.display(player, 0F, 0F, 0F, 0.2F, 25, loc, 40D);
		ParticleEffect.CRIT_MAGIC.display(player, 0.4F, 0.4F, 0.4F, 0.5F, 60, loc, 40D);
		ParticleEffect.SPELL_WITCH.display(player, 0.4F, 0.4F, 0.4F, 1F, 50, loc, 40D);
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Tier selection: upgrade level 0 gives REAP_I, level 1 gives REAP_II, and level 2 or
		// higher gives REAP_III.
		TemporaryStatuses statuses = TemporaryStatuses.REAP_I;
		if (mUpgradeLevel >= 1) {
			statuses = TemporaryStatuses.REAP_II;
			if (mUpgradeLevel >= 2) {
				statuses = TemporaryStatuses.REAP_III;
			}
		}
		
		TemporaryStatus status = data.addTemporaryStatus(statuses);
		// The status is bound to the caster and its time is set before run starts it.
		status.mEntity = player;
		
		// Duration is 200 ticks (10 s) below upgrade level 3 and 300 ticks (15 s) from level 3 on,
		// while the tier itself stops changing at level 2.
		status.mTime = mUpgradeLevel >= 3 ? 20 * 15 : 20 * 10;
		status.run();
		
		putOnCooldown();
		return null;
	}
	
}
