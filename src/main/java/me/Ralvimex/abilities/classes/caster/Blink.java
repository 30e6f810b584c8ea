/*
 * Charges a short teleport for the casting player. cast starts a boss-bar charge that ticks every
 * server tick. When the ChargeBar fills, the player moves forward up to 7 or 9 blocks, stopping
 * before solid blocks, and a particle trail is drawn from the start point to the landing point.
 * The charging task is kept in mRunnable so that onAbilityCast and onItemHeld can cancel it, and
 * its overridden cancel() hands back the mana, a charge and the cooldown. Completion stops the
 * task through super.cancel() instead, so nothing is refunded then.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.classes.ClassType;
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
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Blink extends Ability {

	/**
	 * Set only while charging and null before a cast and after the task ends either way, so the
	 * event hooks can only refund an unfinished charge.
	 */
	private BukkitRunnable mRunnable = null;

	public Blink(Core plugin, Player player) {
		super(plugin, player);
		mId = "Blink";
		mName = "Blink";
		mShortName = "BLINK";
		mClass = ClassType.MAGE;
		mManaCost = 7;
		mCooldown = 200;
		mCastable = true;
		mDescription = "For 0.5 seconds, focuses your mind and mana on the location in front of you, teleporting you forward 7 blocks.";
		mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
	}

	/**
	 * Centres the burst one block above the feet, at chest height.
	 */
	private void particleEffect(Player player) {
		particleEffect(player, player.getLocation().add(0, 1, 0));
	}

	private void particleEffect(Player player, Location loc) {
		loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.15f);
		ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 1.0f, 55, loc, 40);
		ParticleEffect.DRAGON_BREATH.display(player, 0.4f, 0.4f, 0.4f, 0.075f, 30, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.115f, 15, loc, 40);
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Any other ability cast during the charge goes through the overridden cancel() below,
		// which refunds this cast.
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0);
		chargeBar.addPlayer(player);
		Ability ability = this;
		// Charge length is 10, or 7 from upgrade level 2, scaled by Utils.getScaledChargeTime
		// using the main weapon from PlayerData rather than the weapon argument.
		ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(data.getMainWeapon(), mUpgradeLevel >= 2 ? 7 : 10), chargeBar);
		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.1f);
		// Distance in blocks; the path check walks it in half-block steps, so 7 gives 14 steps.
		int distance = mUpgradeLevel >= 1 ? 9 : 7;
		mRunnable = new BukkitRunnable() {
			int t = 0;
			@Override
			public void cancel() {
				super.cancel();
				data.updateMana(mManaCost);
				Location loc = player.getLocation().add(0, 1, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.0f);
				ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, ability);
				mRunnable = null;
			}
			@Override
			public void run() {
				t++;
				// Having data.mBody set or going offline aborts with a refund, since this cancel()
				// is the overridden one.
				if (data.mBody != null || !mPlayer.isOnline()) {
					cancel();
					return;
				}
				Location loc = player.getLocation().add(0, 1, 0);
				ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0.0f, 2, loc, 40);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(
					Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1,  2, loc, 40);
				if (bar.nextTick()) {
					// super.cancel() stops the timer without the refund; nulling mRunnable keeps a
					// later cast or item switch from refunding a finished blink.
					super.cancel();
					bar.reset();
					mRunnable = null;
					loc = player.getLocation().add(0, 0.1, 0);
					// The direction includes pitch, so looking up or down moves the path up or
					// down too.
					Vector dir = loc.getDirection();
					Location to = loc.clone();
					particleEffect(player);
					for (int i = 0; i < 2 * distance; i++) {
						// l is the same object as to, so the solid checks look at the position
						// after the step; on a hit the step is undone and the player lands half a
						// block back from it.
						Location l = to;
						to.add(dir.clone().multiply(0.5));
						if (l.getBlock().getType().isSolid() ||
								l.clone().add(0.5, 0, 0).getBlock().getType().isSolid() ||
								l.clone().add(-0.2, 0, 0).getBlock().getType().isSolid() ||
								l.clone().add(0, 0, 0.5).getBlock().getType().isSolid() ||
								l.clone().add(0, 0, -0.5).getBlock().getType().isSolid()) {
							to.subtract(dir.clone().multiply(0.5));
							break;
						}
					}
					player.teleport(to, true);
					// At upgrade level 3 a BLINK_SPEED status with mTime 40 is added and started.
					if (mUpgradeLevel >= 3) {
						TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BLINK_SPEED);
						status.mEntity = player;
						status.mTime = 40;
						status.run();
					}
					particleEffect(player, to.clone().add(0, 0.9, 0));
					// The trail starts at the old spot (loc) and steps by Utils.getDirectionTo(to,
					// loc) scaled by 0.5 until it is within one block of the landing point, with
					// 100 steps as a hard stop.
					Vector dir_to = Utils.getDirectionTo(to, loc).multiply(0.5);
					Location pLoc = loc.clone().add(0, 0.9, 0);
					for (int i = 0; i < 100; i++) {
						pLoc.add(dir_to);
						ParticleEffect.SPELL_WITCH.display(player, 0.225f, 0.4f, 0.225f, 1.0f, 5, pLoc, 40);
						ParticleEffect.CLOUD.display(player, 0.2f, 0.4f, 0.2f, 0.015f, 1, pLoc, 40);
						ParticleEffect.REVERSE_PORTAL.display(player, 0.225f, 0.4f, 0.225f, 0.04f, 12, pLoc, 40);
						if (pLoc.distance(to) < 1) break;
					}
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		// The cooldown starts at cast time, not on arrival; the overridden cancel() removes it
		// again if the charge is broken.
		putOnCooldown();
		return null;
	}

}
