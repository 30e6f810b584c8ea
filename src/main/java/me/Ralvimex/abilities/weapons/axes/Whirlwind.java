/*
 * An axe cast ability that spins damaging strokes around the player. cast adds a movement status
 * and starts a per-tick task in mRunnable that lasts 60 ticks, or 90 from upgrade level 1. The
 * task damages nearby enemies every 10th tick and draws two strokes each tick. Its overridden
 * cancel also ends the status and clears mRunnable, so the spin stops at the end of the duration,
 * on a recast, or on any cast event that is not an auto attack.
 */
package me.Ralvimex.abilities.weapons.axes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Whirlwind extends Ability {
	
	/**
	 * Non-null only while a spin task is running.
	 */
	private BukkitRunnable mRunnable = null;
	
	private static final Random RANDOM = new Random();

	public Whirlwind(Core plugin, Player player) {
		super(plugin, player);
		mId = "Whirlwind";
		mName = "Whirlwind";
		mShortName = "WHIRL";
		mCooldown = 240;
		mWeaponType = WeaponType.AXE;
		mCastable = true;
		mManaCost = 12;
		mDescription = "Gain 20% Movement Speed and spin your axe around your body 6 times over the next 3 seconds, dealing"
				+ " 75% Physical Damage per hit to all nearby enemies. Casting a skill or casting Whirlwind again "
				+ "while spinning will cancel Whirlwind.";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Casting a skill stops the spin, but auto attacks during the spin do not.
		if(mRunnable != null && !event.isAutoAttack()) {
			mRunnable.cancel();
			mRunnable = null;
		}
		return true;
	}

	@Override
	public boolean onAbilityRecast() {
		// Returns true only when a running spin was stopped.
		if(mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
			return true;
		}
		else
			return false;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		double range = weapon.mAttackRange;
		
		// Inside the anonymous runnable this would mean the runnable, so the ability is captured
		// here for DamageParameters.
		Ability abil = this;
		
		// Duration in ticks, used both as the status time and as the task's end.
		int duration = (mUpgradeLevel >= 1) ? 90 : 60;
		
		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.WHIRLWIND_MOVEMENT);
		status.mEntity = player;
		status.mTime = duration;
		status.run();
		
		mRunnable = new BukkitRunnable() {
			
			int t = 0;
			double rotation = 0;
			double radius = range;
			double y = 0;

			// Stopping the spin also removes the movement speed bonus
			@Override
			public void cancel() {
				super.cancel();
				status.cancel();
				// Clearing the field here covers every way the spin ends, so later recasts and
				// cast events see no running spin.
				mRunnable = null;
			}
			
			@Override
			public void run() {
				Location loc = player.getLocation();
				// Damage nearby enemies every 10 ticks
				if(t % 10 == 0) {
					// The search is a box of range horizontally and 3 vertically around the
					// player, with no facing test, so enemies on every side are hit.
					for(Entity e : player.getNearbyEntities(range, 3, range)) {
						if(Utils.canBeDamaged(player, e)) {
							LivingEntity entity = (LivingEntity) e;
							data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(abil).damageMultiplier(0.75f));
							Location l = entity.getLocation().add(0, 1, 0);
							ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, l, 40);
						}
					}
				}
				t++;
				boolean sound = false;
				// Each tick draws two strokes, each advancing rotation by 15 degrees, so the blade
				// turns 30 degrees a tick and completes a circle every 12 ticks; y grows 0.15 per
				// stroke, so the height 1 + sin(y) bobs.
				for(int i = 0; i < 2; i ++) {
					double radian = Math.toRadians(rotation);
					// loc is moved out to the blade point and moved back by the same offset after
					// the stroke, so the next stroke starts from the player again.
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = loc.clone().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// At most 100 steps along dir, with sweep particles added within 1 block of
					// the blade point and an early stop once within 0.5 of it.
					for(int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						if(l.distance(loc) <= 1)
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
						if(l.distance(loc) < 0.5)
							break;
					}
					ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
					ParticleEffect.CRIT.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);
					// The flag keeps the sounds to the first stroke each tick; pitches vary
					// randomly from 0.8 to 1.3 and from 0.7 to 1.2.
					if(!sound) {
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.8f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					rotation += 15;
					y += 0.15;
				}
				
				if(t >= duration)
					this.cancel();
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}

	
}
