package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

import org.bukkit.entity.Player;

/**
 * Trades health for mana: cast takes the health and starts the mana gain and the cut to healing.
 */
public class DarkTrade extends Ability {

	public DarkTrade(Core plugin, Player player) {
		super(plugin, player);
		mId = "Dark Trade";
		mName = "Dark Trade";
		mShortName = "DrkTr";
		mClass = ClassType.MAGE;
		mCooldown = 80;
		mCastable = true;
		mDescription = "Lose 10% of your max HP and gain 10 mana over 5 seconds. For the duration of Dark Trade, healing taken is reduced by 80%.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// Loss is 10% of max health, or 15% at upgrade 1+, truncated to an int. For example, a max
		// of 45 gives 4, or 6 with the upgrade.
		int health = (int) (data.getMaxHealth() * (mUpgradeLevel >= 1 ? 0.15 : 0.1));
		// A loss that would leave zero or less health sets health to 0 rather than passing a
		// negative value to setHealth.
		if (mPlayer.getHealth() - health <= 0) {
			mPlayer.setHealth(0);
			return null;
		}
		mPlayer.setHealth(mPlayer.getHealth() - health);
		// For 5 seconds: 2 mana on each second, 10 in all, and a fifth of any healing taken.
		TemporaryStatus status = data.addTemporaryStatus(new TemporaryStatus(mPlugin, mPlayer, mName) {
			@Override
			public void onTick(int tick) {
				if (tick % 20 == 0) data.updateMana(2);
			}

			@Override
			public boolean onHeal(EntityHealEvent event) {
				event.setAmount(event.getAmount() * 0.2);
				return true;
			}
		});
		status.mTime = 100;
		status.run();
		return null;
	}

}
