/*
 * Passive Ranger ability that counts consecutive melee hits on one target across damage events. On
 * the fourth hit it adds extra stats, crit chance and knockback to that event, scaled by upgrade
 * level.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class Suppress extends Ability {
	
	/**
	 * Last melee target, kept between events and replaced only when a different entity is hit.
	 */
	private LivingEntity mTarget;
	/**
	 * Consecutive hits on mTarget, reset to 1 by a hit on another entity and to 0 after a bonus.
	 */
	private int mHits;
	
	public Suppress(Core plugin, Player player) {
		super(plugin, player);
		mId = "Suppress";
		mName = mId;
		mClass = ClassType.RANGER;
		mDescription = "If your last 3 basic attacks hit the same enemy and your 4th basic attack hits the same enemy, it will deal 20% bonus melee damage. Suppress only gets disrupted when you attack another target.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// Non-melee damage leaves the target and count untouched.
		if (event.isMelee()) {
			Player player = mPlayer;
			LivingEntity damagee = event.getDamagee();
			// Targets are compared by UUID.
			if (mTarget != null && mTarget.getUniqueId().equals(damagee.getUniqueId())) mHits++;
			else {
				mTarget = damagee;
				mHits = 1;
			}
			// For example, with hits A, A, A, A the fourth brings mHits to 4 and adds 20 extra
			// stats, or 30 at level 1 or more. mHits then resets to 0, so the next bonus needs
			// four more hits.
			if (mHits >= 4) {
				event.setExtraStats(event.getExtraStats() + (mUpgradeLevel >= 1 ? 30 : 20));
				event.setCritChance(event.getCritChance() + (mUpgradeLevel >= 2 ? 0.06 : 0d));
				event.setKnockbackBonus(event.getKnockbackBonus() + (mUpgradeLevel >= 3 ? 15 : 0));
				mHits = 0;
				Location loc = damagee.getLocation().add(0, damagee.getHeight() / 2, 0);
				World world = loc.getWorld();
				world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1f);
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1.15f);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 35, loc, 40d);
				ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.IRON_INGOT, (byte) 0), 0, 0, 0, 0.25f, 20, loc, 40d);
			}
		}
		return true;
	}
}
