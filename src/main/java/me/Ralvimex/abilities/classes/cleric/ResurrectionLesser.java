/*
 * Implements a cleric revive that is channelled over time. The cast method traces a beam from the
 * caster's eyes to find a dead player, then starts a per-tick BukkitRunnable that fills a boss bar
 * for 200 ticks and revives the target at the end. The runnable is kept in mRunnable so that
 * onAbilityCast and onItemHeld can interrupt it through its overridden cancel, which refunds the
 * cast. On completion the runnable calls super.cancel instead, so a finished cast refunds nothing
 * and goes on cooldown.
 */
package me.Ralvimex.abilities.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ResurrectionLesser extends Ability {
	
	/**
	 * Holds the channel in progress, or null when there is none. It is set in cast and cleared by
	 * both the refunding cancel and completion, so the event hooks only ever interrupt a live
	 * channel.
	 */
	private BukkitRunnable mRunnable = null;
	
	public ResurrectionLesser(Core plugin, Player player) {
		super(plugin, player);
		mId = "Lesser Resurrection";
		mName = "Lesser Resurrection";
		mShortName = "RES";
		mClass = ClassType.CLERIC;
		mManaCost = 40;
		mCooldown = 6000;
		mUnlocked = true;
		mCastable = true;
		mDescription = "Targets the dead player you are looking at to revive them after 10 seconds, bringing them back to life with 20% health and mana. During casting, you have 50% reduced total movement speed.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
		mLore = "'The ability to revive one from the dead is not in defiance of the laws of nature, but the altercation of it.'";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Casting any other ability during the channel interrupts it, and the interrupt returns
		// the mana cost.
		if (mRunnable != null) mRunnable.cancel();
		return true;
	}
	
	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		// Switching the held item interrupts the channel the same way.
		if (mRunnable != null) mRunnable.cancel();
		return true;
	}
	
	/**
	 * Returns null when a channel starts, or a message string when no dead player lies along the
	 * beam.
	 */
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5);
		World world = loc.getWorld();
		Player target = null;
		boolean cancel = false;
		// Takes 24 steps of 0.5 blocks, so the beam reaches at most 12 blocks from the eyes. It
		// stops early at a solid block or at the first match.
		for (int i = 0; i < 24; i++) {
			loc.add(dir);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, loc, player);
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, loc, 40d);
			for (Entity e: loc.getWorld().getNearbyEntities(loc, 1d, 1d, 1d)) {
				// Skips entities the caster could damage, so only those that canBeDamaged rejects
				// are checked. Among these, a Player whose data has a non-null mBody counts as
				// dead and becomes the target.
				if (Utils.canBeDamaged(player, e)) continue;
				else {
					if (e instanceof Player) {
						Player p = (Player) e;
						PlayerData pData = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
						if (pData.mBody != null) {
							target = p;
							cancel = true;
							break;
						}
					}
				}
			}
			// The break above only leaves the entity loop; this flag ends the step loop as well.
			if (cancel) break;
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		if (target != null) {
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.RESURRECTION_SLOWNESS);
			// 200 ticks matches the channel length, so the slowness lasts the whole 10-second
			// cast.
			status.mTime = 200;
			status.mEntity = player;
			status.run();
			BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#fffeb5") + "[" + Utils.getColor("#ffe770") + "Casting Lesser Resurrection..." + Utils.getColor("#fffeb5") + "]", BarColor.WHITE, BarStyle.SEGMENTED_10, new BarFlag[0]);
			chargeBar.setVisible(true);
			chargeBar.setProgress(0);
			chargeBar.addPlayer(player);
			Player finalTarget = target;
			mRunnable = new BukkitRunnable() {
				int t = 0;
				float pitch = 0.25f;
				
				// This is the interrupt path. Besides stopping the timer, it ends the slowness
				// status, passes mManaCost to updateMana, plays the failure effects, hides the
				// bar, increments mCharges and clears mRunnable.
				@Override
				public void cancel() {
					super.cancel();
					status.cancel();
					data.updateMana(mManaCost);
					Location loc = player.getLocation();
					loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 0f);
					loc.getWorld().playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.5f, 0f);
					loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0f);
					loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0f);
					ParticleEffect.FIREWORKS_SPARK.display(player, 0.2f, 5f, 0.2f, 0.1f, 125, loc, 40d);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.2f, 5f, 0.2f, 0.05f, 50, loc, 40d);
					chargeBar.setVisible(false);
					mCharges++;
					mRunnable = null;
				}
				
				@Override
				public void run() {
					t++;
					PlayerData pData = mPlugin.mPlayerManager.getPlayerData(finalTarget.getUniqueId());
					// Interrupts with the refund if the target is no longer dead, the caster has
					// died, or the caster went offline.
					if (pData.mBody == null || data.mBody != null || mPlayer.isOnline() == false) {
						cancel();
						return;
					}
					Location ploc = player.getLocation();
					// At t = 100 the bar shows 0.5; it reaches 1.0 on the final tick.
					double progress = ((double) t / (double) 200);
					chargeBar.setProgress(progress);
					if (t % 2 == 0) {
						loc.getWorld().playSound(ploc, Sound.UI_TOAST_IN, 1.5f, pitch);
						loc.getWorld().playSound(ploc, Sound.ENTITY_EVOKER_CAST_SPELL, 0.7f, pitch);
					}
					ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.1f, 0.2f, 1f, 10, ploc, 40d);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.5f, 0.5f, 0.5f, 0f, 1, ploc, 40d);
					ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 5f, 0.4f, 0f, 20, ploc, 40d);
					// Pitch climbs from 0.25 by 0.00875 per tick, so it reaches 0.25 + 200 ×
					// 0.00875 = 2.0 by the end.
					pitch += 0.00875f;
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.8, 0.8, 0.8, ploc.clone().add(0, 1, 0), 2);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.8, 0.8, 0.8, ploc.clone().add(0, 1, 0), 2);
					if (t >= 200) {
						// super.cancel stops the timer without the overridden refund. mRunnable is
						// cleared first, so a later cast or item switch cannot call the refunding
						// cancel on this finished channel.
						super.cancel();
						mRunnable = null;
						putOnCooldown();
						chargeBar.setVisible(false);
						// Revives with 20% of the target's maximum health and 20% of its maximum
						// mana, with the mana cut to an int; for 150 max mana that gives 30.
						pData.revive(player, pData.mMaxHealth * 0.2, (int)(pData.mMaxMana * 0.2));
						Location targetLoc = finalTarget.getLocation();
						world.playSound(targetLoc, Sound.BLOCK_END_PORTAL_SPAWN, 1.5f, 2f);
						world.playSound(targetLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1f);
						world.playSound(targetLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.5f, 0.85f);
						world.playSound(targetLoc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 2f);
						ParticleEffect.FLASH.display(player, 0f, 0f, 0f, 0f, 1, targetLoc, 40d);
						ParticleEffect.FIREWORKS_SPARK.display(player, 0f, 0f, 0f, 0.35f, 50, targetLoc, 40d);
						ParticleEffect.END_ROD.display(player, 0f, 0f, 0f, 0.3f, 80, targetLoc, 40d);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.25f, 40, targetLoc, 40d);
						ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.3f, 35, targetLoc, 40d);
						Location l = targetLoc.clone();
						for (int i = 0; i < 12; i++) {
							l.add(0, 1, 0);
							ParticleEffect.SPELL_INSTANT.display(player, 0.25f, 0.25f, 0.25f, 1f, 3, l, 40d);
							ParticleEffect.REDSTONE.display(new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.25f), 0.3f, 0.3f, 0.3f, 1f, 3, targetLoc, player);
							ParticleEffect.REDSTONE.display(new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.25f), 0.3f, 0.3f, 0.3f, 1f, 3, targetLoc, 40d);
						}
						// Runs a 40-tick follow-up effect. Each tick makes two half-steps, each
						// raising l by 0.125 and turning the pattern by 12 degrees, so the helix
						// climbs 10 blocks and turns 960 degrees in all.
						new BukkitRunnable() {
							Location l = targetLoc.clone();
							double rotation = 0;
							int t = 0;
							@Override
							public void run() {
								t++;
								for (int j = 0; j < 2; j++) {
									l.add(0, 0.125, 0);
									rotation += 12;
									// Places three points 120 degrees apart on a circle of radius
									// 1. targetLoc is moved out and back for each point so it ends
									// where it began.
									for (int i = 0; i < 3; i++) {
										double radian = FastMath.toRadians(rotation + (i * 120));
										targetLoc.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
										ParticleEffect.SPELL_INSTANT.display(player, 0.1f, 0.1f, 0.1f, 1f, 2, targetLoc, 40d);
										targetLoc.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
									}
									for (int i = 0; i < 3; i++) {
										double radian = FastMath.toRadians(rotation + (i * 120));
										l.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
										ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 1f, 2, l, 40d);
										ParticleEffect.END_ROD.display(player, 0.2f, 0.2f, 0.2f, 0.1f, 1, l, 40d);
										l.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
									}
								}
								if (t >= 40) this.cancel();
							}
						}.runTaskTimer(mPlugin, 0, 1);
					}
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
			return null;
		}
		else return "No dead player selected...";
	}
}
