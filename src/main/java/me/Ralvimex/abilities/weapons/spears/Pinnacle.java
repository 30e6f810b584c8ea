/*
 * Passive spear bonus that counts melee spear hits and empowers the fourth hit in a chain. Each
 * counted hit raises mHits and resets mTimer. A per-tick runnable, started on the first hit and
 * held in mRunnable, shows charge particles from the third hit on. It clears the chain once the
 * fourth hit has landed, or once 20 ticks pass with no new hit. The fourth hit raises the event's
 * damage multiplier and starts the cooldown. With upgrades it also restores mana, splashes damage
 * and raises crit stats.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Pinnacle extends Ability {

	/**
	 * Hits in the current chain; only the runnable sets this back to 0.
	 */
	private int mHits = 0;
	/**
	 * Ticks since the last counted hit; the runnable ends the chain when this reaches 20.
	 */
	private int mTimer = 0;
	/**
	 * Non-null while a chain is tracked, so only one timer runs at a time.
	 */
	private BukkitRunnable mRunnable = null;

	public Pinnacle(Core plugin, Player player) {
		super(plugin, player);
		mId = "Pinnacle";
		mName = "Pinnacle";
		mShortName = "PIN";
		mWeaponType = WeaponType.SPEAR;
		mCooldown = 100;
		mDescription = "Chaining 4 basic attacks in a row within 1 second of each other will cause the last basic attack to deal 20% more damage.";
	}

	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// Only melee hits with a spear count, and the metadata check under PINNACLE_METAKEY limits
		// counting to once per tick for this player.
		if (event.isMelee() && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, PINNACLE_METAKEY) && event.getWeapon().mWeapon == WeaponType.SPEAR) {
			mHits++;
			mTimer = 0;

			if (mRunnable == null) {
				mRunnable = new BukkitRunnable() {

					@Override
					public void run() {
						mTimer++;

						if (mHits >= 3) {
							Location loc = mPlayer.getLocation().add(0, 1, 0);
							ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 2, loc, 40);
							ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.065f, 1, loc, 40);

							// The chain is cleared on the runnable's next run after the fourth
							// hit, once the handler below has finished reading mHits.
							if (mHits >= 4) {
								cancel();
								mHits = 0;
								mRunnable = null;
							}
						}

						if (mTimer >= 20) {
							cancel();
							mHits = 0;
							mRunnable = null;
						}
					}

				};
				mRunnable.runTaskTimer(mPlugin, 0, 1);
			}

			// The third hit plays the cue that the next hit will be empowered.
			if (mHits == 3) {
				Location loc = mPlayer.getLocation().add(0, 1, 0);
				mPlayer.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 1.15f);
				mPlayer.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.35f);
				mPlayer.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.15f);
				ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 50, loc, 40);
				ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 20, loc, 40);
			}

			if (mHits >= 4) {
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
				// Adds 0.2 to the current multiplier, so 1.0 becomes 1.2.
				event.setDamageMultiplier(event.getDamageMultiplier() + 0.2);

				Location loc = event.getDamagee().getLocation().add(0, 1, 0);
				ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0, 0, 0, 0.25f, 85, loc, 40);
				ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0, 0, 0, 0.225f, 50, loc, 40);
				ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.175f, 25, loc, 40);
				ParticleEffect.EXPLOSION_LARGE.display(mPlayer, 0, 0, 0, 0, 1, loc, 40);
				loc.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.25f);
				loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.85f);
				loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1.5f, 1.5f);
				loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 1.75f);

				putOnCooldown();

				if (mUpgradeLevel >= 1) {
					data.updateMana(5);

					// getNearbyEntities leaves out the damagee itself, so the splash reaches
					// others within 1.5 blocks horizontally and 3 vertically, using the
					// already-raised multiplier.
					for (Entity e : event.getDamagee().getNearbyEntities(1.5, 3, 1.5)) {
						if (Utils.canBeDamaged(mPlayer, e)) {
							LivingEntity le = (LivingEntity) e;

							data.skillDamage(new DamageParameters(le).weapon(data.getMainWeapon()).attackType(AttackType.MELEE).damageMultiplier(event.getDamageMultiplier()));
						}
					}

					if (mUpgradeLevel >= 2) {
						// Crit boosts stack by upgrade level: level 2 adds 0.03 crit chance, and
						// level 3 also adds 0.30 crit multiplier.
						event.setCritChance(event.getCritChance() + 0.03);
						if (mUpgradeLevel >= 3) {
							event.setCritMult(event.getCritMult() + 0.30);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Metadata key for the once-per-tick hit check.
	 */
	private static final String PINNACLE_METAKEY = "PinnacleMetakey";

}
