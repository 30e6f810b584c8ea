/*
 * Runs a boss attack that singles out one cocoon-locked target within 25 blocks, warns it and
 * launches a charge at it through SpellBaseCharge. A 70-tick charge bar runs while the boss is
 * held in place. canRun only allows the spell when such a target exists, and run repeats the
 * search to pick one at random. The callbacks built in the constructor supply the effects. The one
 * that takes a hit entity applies a bleed and damage that is larger when the target is still
 * cocoon locked, and it breaks the cocoon. Slowness is cleared and the bar reset whenever the
 * charge-up task is cancelled.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseCharge;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle.DustOptions;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellViciousFeast extends Spell {
	
	private BukkitRunnable mRunnable = null;
	private Core mPlugin;
	private LivingEntity mBoss;
	private ChargeUpManager mChargeUp;
	private SpellBaseCharge mCharge;
	
	public SpellViciousFeast(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		// Charge bar shown while the attack winds up; run's task cancels itself once
		// mChargeUp.nextTick returns true.
		mChargeUp = new ChargeUpManager(mBoss, 70, ChatColor.GREEN + "Charging " + ChatColor.DARK_RED + ChatColor.BOLD + "Vicious Feast...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
		World world = mBoss.getWorld();
		// The numbers and callbacks are passed straight to SpellBaseCharge. The callbacks only
		// produce effects, except the one taking a hit entity, which applies the attack's status
		// and damage.
		mCharge = new SpellBaseCharge(plugin, boss, 100, 70, false, 1, 16, (entity) -> {
			ParticleEffect.VILLAGER_ANGRY.display(boss, 2, 2, 2, 0, 50, boss.getLocation(), 40);
			// removePotionEffect(SLOW) removes slowness of any amplifier, so the cancel in run
			// also clears this effect if it is active at that time.
			boss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20 * 9999, 4));
			// Sound effects
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1.0f, 1.5f);
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, .75f);
		}, (loc) -> {
			ParticleEffect.REDSTONE.display(mBoss, new DustOptions(Color.fromRGB(155, 0, 0), 1.5f), .2f, .2f, .2f, 1, 1, loc, 40);
		}, (entity) -> {
			ParticleEffect.SMOKE_LARGE.display(boss, .3f, .3f, .3f, .15f, 125, boss.getLocation(), 40);
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.5f);
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, .85f);
		}, (LivingEntity e) -> {
			Location loc = e.getLocation().add(0, 1, 0);
			ParticleEffect.ITEM_CRACK.display(e, new ItemData(Material.REDSTONE_BLOCK, (byte)0), .4f, .4f, .4f, .15f, 25, loc, 40);
			ParticleEffect.ITEM_CRACK.display(e, new ItemData(Material.REDSTONE_WIRE, (byte)0), .4f, .4f, .4f, .15f, 25, loc, 40);
			MetadataUtils.checkOnceThisTick(plugin, e, "MobAbilityMetakey");
			
			world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, .85f);
			world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, .85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
			EntityData eData = mPlugin.mEntityManager.getEntityData(e);
			// The bleed lasts 200 ticks, the 10 seconds the chat message announces. mTime and
			// mEntity are set before run starts the status.
			TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.VISCERI_BLEED);
			status.mTime = 200;
			status.mEntity = e;
			status.run();
			Utils.runPlayer(e, (player) -> {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c-80% Healing Received for 10 seconds&4]"));
			});
			// A target still in its cocoon takes 9x skill damage and has its cocoon status
			// cancelled; one that broke free takes 4x.
			status = mPlugin.mStatusManager.getStatus(e, TemporaryStatuses.COCOON_LOCKED);
			if (status != null) {
				status.cancel();
				data.skillDamage(new DamageParameters().target(e).damageMultiplier(9.0));
			} else {
				data.skillDamage(new DamageParameters().target(e).damageMultiplier(4.0));
			}
		}, (l) -> {
			ParticleEffect.EXPLOSION_NORMAL.display(mBoss, .5f, .5f, .5f, .04f, 2, l, 49);
			ParticleEffect.CRIT.display(mBoss, .5f, .5f, .5f, .75f, 8, l, 40);
			ParticleEffect.REDSTONE.display(mBoss, new DustOptions(Color.fromRGB(155, 0, 0), 1.5f), .5f, .5f, .5f, 1, 3, l, 40);
			ParticleEffect.SWEEP_ATTACK.display(mBoss, .5f, .5f, .5f, .04f, 1, l, 49);
		}, () -> {
			ParticleEffect.SMOKE_LARGE.display(boss, .3f, .3f, .3f, .15f, 125, boss.getLocation(), 40);
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.5f);
			boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, .85f);
		});
	}

	@Override
	public void run() {
		// Amplifier 100 roots the boss for the charge-up; the overridden cancel below lifts it.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20 * 999, 100));
		
		// Pick a random cocoon locked target in range
		LivingEntity target = null;
		List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 25);
		// Shuffling makes the first cocoon-locked entity found a random choice among all of them.
		// canRun returns true only when one exists in the same 25-block range.
		Collections.shuffle(targets);
		for (LivingEntity entity : targets) {
			if (mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED) != null) {
				target = entity;
				break;
			}
		}
		
		World world = mBoss.getWorld();
		
		// Alert the player they have been locked for vicious feast
		LivingEntity finalTarget = target;
		Utils.runPlayer(target, (player) -> {
			player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4]"), 
					ChatColor.translateAlternateColorCodes('&', "&4[&cTargeted for Vicious Feast!&4]"), 10, 40, 10);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cYou have been targeted for &4&lVicious Feast! &cYou need to break out of your Cocoon NOW!!"));
		});
		
		mCharge.launchToPlayer(target);
		
		// Charge up while marking the target
		BukkitRunnable runnable = new BukkitRunnable() {

			int t = 0;
			float pitch = .5f;
			
			@Override
			public void cancel() {
				super.cancel();
				// Let the boss move again and reset the charge bar
				mBoss.removePotionEffect(PotionEffectType.SLOW);
				mChargeUp.reset();
			}
			
			@Override
			public void run() {
				
				// Sound effects 
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3.0f, pitch);
					world.playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SPAWN, 3.0f, pitch);
				}
				t++;
				// Adds 1/70 per tick, so over the 70-tick bar the pitch climbs from 0.5 to about
				// 1.5.
				pitch += 0.0142857142857f;
				
				// Particles on the target
				ParticleEffect.REDSTONE.display(mBoss, new DustOptions(Color.fromRGB(155, 0, 0), 1.5f), .4f, 1.5f, .4f, 1, 5, finalTarget.getLocation().add(0, 1, 0), 40);
				
				// Progress charge
				if (mChargeUp.nextTick()) {
					cancel();
				}
			}
		};
		runnable.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(runnable);
	}

	@Override
	public int cooldownTicks() {
		// 180 ticks, or 9 seconds.
		return 20 * 9;
	}
	
	@Override
	public boolean priority() {
		return true;
	}
	
	@Override
	public boolean canRun() {
		// Mirrors the selection in run: true only if some entity within 25 blocks is cocoon
		// locked.
		for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 25)) {
			if (mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED) != null) {
				return true;
			}
		}
		return false;
	}
}
