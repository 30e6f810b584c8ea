/*
 * Bow ability in two parts. cast fires a fast arrow whose hit callback deals melee-tagged skill
 * damage to the struck entity. onPlayerAbilityDamage watches damage events from Quickshot: from
 * upgrade 2 it trims this ability's cooldown when the hit is melee and the player still holds a
 * bow. Upgrade 1 adds a short speed status on cast, and upgrade 3 raises arrow speed. A per-tick
 * task trails particles and removes the arrow once it stops.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Quickshot extends Ability {
	
	public Quickshot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Quickshot";
		mName = "Quickshot";
		mShortName = "QSh";
		mCooldown = 100;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 3;
		mDescription = "Quickly draws back and fires an arrow that deals 85% physical melee damage.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// The test is by type, not by identity, so any Quickshot instance passes it.
		if (event.getAbility() != null && event.getAbility() instanceof Quickshot) {
			// Only from upgrade 2 and only for melee-flagged damage; cast tags its own arrow hits
			// with AttackType.MELEE.
			if (mUpgradeLevel >= 2 && event.isMelee()) {
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				RPGWeapon weapon = data.getMainWeapon();
				// The main weapon is read again at hit time, so the reduction applies only while a
				// bow is held.
				if (weapon != null && weapon.mWeapon == WeaponType.BOW) {
					// updateCooldown is called with -10 once for each qualifying hit.
					mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
				}
			}
		}
		// Returns true whether or not the cooldown was changed.
		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Vector dir = player.getLocation().getDirection().normalize();
		Location loc = player.getEyeLocation().add(dir);

		ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.5f, 20, loc, 40);

		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.4f);
		
		// From upgrade 1 a QUICKSHOT_SPEED status starts with mTime 40 before the arrow leaves.
		if (mUpgradeLevel >= 1) {
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.QUICKSHOT_SPEED);
			status.mEntity = player;
			status.mTime = 40;
			status.run();
		}

		Arrow arrow = player.launchProjectile(Arrow.class);
		Vector vel = arrow.getVelocity();
		// Speed factor per point of attack range is 0.065, or 0.075 from upgrade 3; a range of 20
		// gives 1.3 or 1.5 times the launch velocity.
		double multiplier = (mUpgradeLevel >= 3 ? 0.075 : 0.065);
		arrow.setVelocity(vel.multiply(multiplier * weapon.mAttackRange));

		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		final Ability abil = this;
		sProj.setFunctions(new CodeSnip() {
			@Override
			public void runOnTarget(Entity entity) {
				// Only the entity the arrow strikes is damaged, at 0.85 times, tagged melee so
				// onPlayerAbilityDamage can count it.
				if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
					LivingEntity e = (LivingEntity) entity;
					
					data.skillDamage(new DamageParameters(e).weapon(weapon).ability(abil).damageMultiplier(0.85).attackType(AttackType.MELEE));
				}
			}
		});
		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.0f, 1, arrow.getLocation(), 40);
				// Ends the trail and removes the arrow once it lands, dies or becomes invalid, so
				// it does not linger.
				if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
					cancel();
					arrow.remove();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		
		return null;
	}
}
