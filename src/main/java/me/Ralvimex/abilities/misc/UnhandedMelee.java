/*
 * Handles bare-fist swings: each arm swing with an empty main hand and no weapon traces a short
 * ray from the player's head and deals melee skill damage to the first damageable entity found. A
 * one-shot task clears mRunnable after 10 ticks, and while it is set further swings are ignored,
 * which limits attacks to one per half second.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/*
 * Dictates behavior for the fighting unhanded
 */
public class UnhandedMelee extends Ability {

	/**
	 * Non-null during the 10-tick lockout after a swing.
	 */
	private BukkitRunnable mRunnable = null;

	public UnhandedMelee(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Unhanded)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mVisible = false;
		mDescription = "Unhanded Melee";
	}

	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// If the player isn't casting and has no weapon in their main hand
		if (!data.mCasting && data.getMainWeapon() == null && mRunnable == null) {

			if (player.getInventory().getItemInMainHand().getType() == Material.AIR &&
					player.getGameMode() != GameMode.SPECTATOR) {

				// Because this is scheduled before the hit test, a missed swing also starts the
				// lockout.
				mRunnable = new BukkitRunnable() {
					@Override
					public void run() {
						mRunnable = null;
					}
				};
				mRunnable.runTaskLater(mPlugin, 10);

				boolean hit = false;
				World world = player.getWorld();

				// Play a sound effect for the ability
				world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1, 1.3f);
				Location loc = player.getLocation().add(0, 1.5, 0);
				Vector dir = loc.getDirection();
				Location l = player.getLocation().add(0, 1.5, 0);
				// Six steps of 0.5 blocks probe points up to 3 blocks ahead along the look
				// direction, starting 1.5 above the feet, each with a 0.5-block box.
				outerloop:
				for (int i = 0; i < 6; i++) {
					l.add(dir.clone().multiply(0.5));

					for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
						if (Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;

							// Deal damage
							data.skillDamage(new DamageParameters(entity).attackType(AttackType.MELEE)
							.damageMultiplier(data.isDualWielding() ? 0.55 : 1.0));
							hit = true;
							ParticleEffect.CRIT.display(0, 0, 0, 0.65f, 15, l, 40);
							world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 1.15f);
							// Leaving both loops means at most one entity is hit per swing.
							break outerloop;
						}
					}
				}

				if (hit) {
					return true;
				}
			}
		}

		// The result is true whether or not anything was hit.
		return true;
	}

}
