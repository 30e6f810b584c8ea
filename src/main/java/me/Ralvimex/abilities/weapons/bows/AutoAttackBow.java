/*
 * Turns a bow-wielding player's arm swings and bow releases into the plugin's own attacks. A swing
 * runs the main-hand slot's attack string through autoAttack. A release in onBowShoot works one of
 * two ways. Under half charge it keeps the vanilla arrow and attaches a damage handler. Otherwise
 * it cancels the arrow and runs the enhanced attack, weak below 0.99. fireAutoAttack launches and
 * scales its own arrow, lets ArrowAutoAttackCastEvent listeners cancel it, and attaches a handler
 * that scales damage by charge and Marksmanship distance bonuses.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.ranger.ChargedArrow;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AutoAttackBow extends Ability {

	/**
	 * Renders a text progress bar: the message padded by five pipes on each side, with each
	 * character lit once mPercent (read as a 0..1 fraction) reaches its share of the length.
	 * mFlash turns lit message characters white.
	 */
	private class ChargeBar {
		private String mMessage;
		public double mPercent = 0;
		public boolean mFlash = false;
		
		public ChargeBar(String message) {
			mMessage = message;
		}
		
		public String toString() {
			// Counts the message characters still to colour, so only the message gets message
			// colours and the trailing pipes fall back to pipe colours once this reaches zero.
			int messageLeft = mMessage.length();
			char[] chars = ("|||||" + mMessage + "|||||").toCharArray();
			double percentPerChar = 1.0 / chars.length;
			String result = "";
			for (int i = 0; i < chars.length; i++) {
				// Character i is lit when mPercent >= i/length, so index 0 is lit even at zero.
				// Example: message "ABC" gives 13 characters and a step of about 0.077; at 0.5,
				// indexes 0 to 6 are lit, so 'A' and 'B' are coloured and 'C' stays gray.
				if (mPercent >= percentPerChar * i) {
					if (i >= 5 && messageLeft > 0) {
						messageLeft -= 1;
						if (mFlash) {
							result = result + ChatColor.WHITE + chars[i];
						} else {
							result = result + Utils.getColor("#0fa7d9") + chars[i];
						}
					} else {
						result = result + Utils.getColor("#8ad4ed") + chars[i];
					}
				} else {
					if (i >= 5 && messageLeft > 0) {
						messageLeft -= 1;
						result = result + ChatColor.GRAY + Character.toString(chars[i]);
					} else {
						result = result + ChatColor.DARK_GRAY + Character.toString(chars[i]);
					}
				}
			}
			return result;
		}
	}
	
	private BukkitRunnable mRunnable = null;
	private final static double ARROW_VELOCITY_MAX = 2.5;
	private int mBowChargeTime = 0;
	private boolean mCharged = false;
	private BossBar mChargeBar;
	
	public AutoAttackBow(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Bow)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeaponType = WeaponType.BOW;
		mVisible = false;
		mDescription = "Bow Auto Attack";
	}
	
	@Override
	public void destroy() {
		// The bar is hidden only when a runnable is set, and both references are then cleared.
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
			mChargeBar.setVisible(false);
			mChargeBar = null;
		}
	}
	
	/**
	 * Runs one attack from the slot's attack string; damage is 1 for swings and the bow force for
	 * releases. Enhanced attacks use the string's enhanced attack, weak or full, and return
	 * without setting any cooldown. Normal attacks set both the vanilla item cooldown and the slot
	 * cooldown to the weapon's attack speed time, so the slot check blocks repeats until it
	 * expires.
	 */
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced, boolean weak) {
		RPGWeapon weapon = slot.mWeapon;
		if (player.getGameMode() != GameMode.SPECTATOR && data.mBody == null && !mPlugin.mStatusManager.isStunned(mPlayer)) {
			if (weapon != null && weapon.mWeapon == WeaponType.BOW && !slot.isOnCooldown()) {
				// Gated on the once-per-tick metadata check keyed by "PlayerCastMetakey"; when it
				// fails, nothing happens.
				if (MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
					AutoAttackStringEvent abilEvent = new AutoAttackStringEvent(mPlayer, weapon, slot, damage);
					Bukkit.getPluginManager().callEvent(abilEvent);
					// A listener that cancels the event suppresses the attack before any cooldown
					// is set.
					if (!abilEvent.isCancelled()) {
						AutoAttackString attackString = slot.getAttackString();
						//Unless something broke horribly, this should never be null
						if (attackString != null) {
							if (enhanced) {
								AbilityBasicAttack enhancedAttack = attackString.getEnhancedAttack();
								if (weak) {
									enhancedAttack.weakAttack(mPlugin, player, data, weapon, damage, false);
								} else {
									enhancedAttack.attack(mPlugin, player, data, weapon, damage, false);
								}
								return;
							} else {
								attackString.attack(data, damage, weapon, slot.mOffhand);
								player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
								data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
							}
						} else {
							FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
						}
					}
				}
			}	
		}
	}
	
	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		if (data.mCasting) {
			return true;
		}
		
		autoAttack(player, data, data.mMainHand, 1, false, false);
		
		return true;
	}
	
	/**
	 * Launches a fresh arrow at speed 2.5 * newForce, then lets ArrowAutoAttackCastEvent listeners
	 * cancel it, in which case the arrow is removed.
	 */
	private void fireAutoAttack(Player player, PlayerData data, RPGWeapon weapon, double newForce, boolean quickshot) {
		Arrow arrow = player.launchProjectile(Arrow.class);
		amplifyArrow(arrow, 
				newForce);
		
		// The crit flag is captured before it is cleared below, so the vanilla crit no longer
		// applies but the captured value still picks the damage multiplier and the trail.
		boolean critical = arrow.isCritical();
		
		ArrowAutoAttackCastEvent event = new ArrowAutoAttackCastEvent(player, this, true, arrow, newForce, quickshot);
		Bukkit.getPluginManager().callEvent(event);
		
		if (!event.isCancelled()) {
			// Pitch rises with charge: 0.4 + newForce, so 1.4 at full force.
			player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f * ((0.4f + (float) newForce)));
			
			ChargedArrow chargedArrow = (ChargedArrow) data.mAbilities.getAbility("Focused Shots");
			
			Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");
			
			// Amplify velocity
			double extraVel = chargedArrow != null && newForce >= 1.0 ? 0.15 : 0.0;
			// The speed factor is 0.05 per point of attack range, plus 0.15 when Focused Shots is
			// owned and the shot is full force. Example: range 20 at force 1 gives 2.5 * 1.15 =
			// 2.875, and Marksmanship level 3 or more raises that by 1.15 to about 3.31.
			Vector vel = arrow.getVelocity().multiply(0.05 * weapon.mAttackRange + extraVel);
			if (marksmanship != null && marksmanship.mUpgradeLevel >= 3) {
				vel = vel.multiply(1.15);
			}
			arrow.setVelocity(vel);
			
			arrow.setCritical(false);
			
			SpecializedProjectile sProj = new SpecializedProjectile(arrow);
			
			// Register target
			sProj.setFunctions(new CodeSnip() {
				
				// tick adds each step's straight-line length, so distance is the path length
				// flown, which feeds the Marksmanship bonuses on hit.
				Location prev = arrow.getLocation();
				double distance = 0;

				@Override
				public void tick() {
					Location loc = arrow.getLocation();
					distance += prev.distance(loc);
					prev = loc;
				}

				@Override
				public void runOnTarget(Entity entity) {
					if (entity instanceof LivingEntity) {
						if (Utils.canBeDamaged(player, entity)) {
							DamageParameters info = new DamageParameters();
							info.entity = (LivingEntity) entity;
							info.weapon(weapon).attackType(AttackType.MELEE);
							// Multiplier cases, first match wins: a Focused Shots crit gets 1.5, a
							// quickshot gets 1.0, and otherwise newForce + 0.25 with +0.25 crit
							// multiplier and +0.03 crit chance, so a full-force shot deals 1.25.
							if (critical && chargedArrow != null) {
								info.damageMultiplier(1.5);
							} else if (quickshot){
								info.damageMultiplier(1.0);
							} else {
								info.damageMultiplier(newForce + 0.25);
								info.critMult += 0.25;
								info.critChance += 0.03;
								
								player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.75f, 0f);
								if (newForce >= 1.0) {
									player.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.75f, 1.5f);
									ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.15f, 6, arrow.getLocation(), 40);
								}
							}
							
							if (marksmanship != null) {
								// getBonuses gives extra stats at index 0 and crit chance at index
								// 1, both for the distance flown.
								info.extraStats += marksmanship.getBonuses(distance)[0];
								info.critChance += marksmanship.getBonuses(distance)[1];
							}
							data.abilityDamage(info);
						}
					}
				}
				
			});
			
			// Critical arrows get a per-tick particle trail: CRIT with Focused Shots, CRIT_MAGIC
			// otherwise. The task cancels itself and removes the arrow once the arrow is invalid,
			// dead or grounded.
			if (critical) {
				if (chargedArrow != null) {
					new BukkitRunnable() {
						@Override
						public void run() {
							ParticleEffect.CRIT.display(player, 0, 0, 0, 0, 1, arrow.getLocation(), 40);
							if (!arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
								this.cancel();
								arrow.remove();
							}
							return;
						}
					}.runTaskTimer(mPlugin, 0, 1);
				} else {
					new BukkitRunnable() {
						@Override
						public void run() {
							ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0, 1, arrow.getLocation(), 40);
							if (!arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
								this.cancel();
								arrow.remove();
							}
							return;
						}
					}.runTaskTimer(mPlugin, 0, 1);
				}
			}
		} else {
			// The arrow was already launched into the world, so a cancelled cast must remove it.
			arrow.remove();
		}
	}
	
	@Override
	public boolean onBowShoot(EntityShootBowEvent event) {
		float force = event.getForce();
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());		
		RPGWeapon weapon = data.getMainWeapon();
		
		if (mPlayer.getGameMode() != GameMode.SPECTATOR && data.mBody == null && !mPlugin.mStatusManager.isStunned(mPlayer) && weapon != null) {
			// Start the custom damage if the player isn't casting something and the weapon is a bow
			if (!data.mCasting && weapon.mWeapon == WeaponType.BOW) {
				// Don't consume the item ever
				event.setConsumeItem(false);

				Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");
				
				// Releases under half charge keep the vanilla projectile and only attach a damage
				// handler. Example: force 0.4 deals 0.4 to the first target and 0.08 once
				// sProj.pierces is above zero.
				if (force < 0.5) {						
					Arrow arrow = (Arrow) event.getProjectile();

					SpecializedProjectile sProj = new SpecializedProjectile(arrow);
					sProj.setFunctions(new CodeSnip() {
						Location prev = arrow.getLocation();
						double distance = 0;
						
						@Override
						public void tick() {
							Location loc = arrow.getLocation();
							distance += prev.distance(loc);
							prev = loc.clone();
						}

						@Override
						public void runOnTarget(Entity entity) {
							if (entity instanceof LivingEntity && Utils.canBeDamaged(mPlayer, entity)) {
								DamageParameters info = new DamageParameters();
								info.entity = (LivingEntity) entity;
								info.weapon(weapon).attackType(AttackType.MELEE);	
								if (sProj.pierces > 0) {
									info.damageMultiplier(0.2 * force);
								} else {
									info.damageMultiplier(force);
								}
								if (marksmanship != null) {
									info.extraStats += marksmanship.getBonuses(distance)[0];
									info.critChance += marksmanship.getBonuses(distance)[1];
								}
								data.abilityDamage(info);
							}
						}
						
					});
				} else {									
					// From half charge up, the vanilla arrow is cancelled and the enhanced attack
					// runs instead, weak below 0.99. Example: force 0.8 calls weakAttack with
					// damage 0.8.
					event.setCancelled(true);
					
					if (force < 0.99) {
						autoAttack(mPlayer, data, data.mMainHand, force, true, true);
					} else {
						autoAttack(mPlayer, data, data.mMainHand, force, true, false);
					}
				}				
			}
			return true;
		}
		return false;
	}
	
	@Deprecated
	public static void amplifyArrow(Arrow arrow, double originalForce, double newForce) {
		amplifyArrow(arrow, newForce);
	}
	
	public static void amplifyArrow(Arrow arrow, double newForce) {
		
		// Only the direction is kept: velocity is normalized and rescaled to 2.5 * newForce, so
		// force 0.5 gives speed 1.25 whatever the launch speed was.
		Vector vel = arrow.getVelocity().normalize().multiply(ARROW_VELOCITY_MAX * newForce);
		arrow.setVelocity(vel);
	}
}
