/*
 * Fires three arrows one after another from the player's eye as a skill with two charges. A
 * repeating task launches one arrow per run, gives it a damage callback, and starts a per-arrow
 * task that draws a trail and removes the arrow once it stops. Cooldown is applied as soon as the
 * cast starts.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TripleShot extends Ability {

	public boolean mCasting = false;

	public TripleShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Triple Shot";
		mName = "Triple Shot";
		mShortName = "TrSh";
		mCooldown = 120;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mMaxCharges = 2;
		mCharges = 2;
		mManaCost = 6;
		mDescription = "Fires off 3 arrows in rapid succession, each dealing 210% Physical Damage. This skill has 2 charges.";
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		// Ticks between arrows: 1 at upgrade level 3 or higher, otherwise 2, so the burst takes 2
		// or 4 ticks after the first shot.
		int rate = mUpgradeLevel >= 3 ? 1 : 2;
		Ability ability = this;
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t++;
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.1f); 
				Arrow arrow = player.launchProjectile(Arrow.class);
				Vector vel = arrow.getVelocity();
				// Scales launch speed by 0.06 times the weapon's attack range; for example, a
				// range of 25 gives 1.5 times the default speed.
				arrow.setVelocity(vel.multiply(0.06 * weapon.mAttackRange));
				SpecializedProjectile sProj = new SpecializedProjectile(arrow);
				sProj.setFunctions(new CodeSnip() {
					
					@Override
					public void runOnTarget(Entity entity) {
						if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
							LivingEntity e = (LivingEntity) entity;
							// Deals 2.1 times the weapon's damage to each living entity that can
							// be damaged.
							data.skillDamage(new DamageParameters(e).weapon(weapon).ability(ability).damageMultiplier(2.1));
						}
					}
				});
				new BukkitRunnable() {
					
					@Override
					public void run() {
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0f, 1, arrow.getLocation(), 40D);
						// Once the arrow lands or is no longer valid or alive, the trail stops and
						// the arrow is removed.
						if (!arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
							this.cancel();
							arrow.remove();
						}
						
					}
					
				}.runTaskTimer(mPlugin, 0, 1);
				// cancel() only blocks later runs, so this third run still fires its arrow, for
				// exactly three in total.
				if (t >= 3) {
					this.cancel();
				}
				
			}
			
		}.runTaskTimer(mPlugin, 0, rate);

		putOnCooldown();
		
		return null;
	}
	
}
