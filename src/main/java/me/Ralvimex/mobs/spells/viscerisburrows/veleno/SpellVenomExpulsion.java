/*
 * A boss ability that charges up for a while and then sets off a 15-block blast around the boss.
 * run() first starts a 500-tick lockout runnable that canRun() checks, then a per-tick task plays
 * rising wither sounds and particles. Once the charge-up time reaches 80 it warns nearby players
 * once, keeps the boss slowed, draws a pulsing ring and flashes the bar. When mChargeUp.nextTick()
 * reports true, the task stops, restores the bar and the boss's speed, and runs a SpellBaseAoE
 * whose last callback damages, poisons and knocks back targets.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseAoE;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellVenomExpulsion extends Spell {

	/**
	 * Non-null while the lockout started by run() is pending; canRun() allows a new cast only once
	 * that runnable has set it back to null.
	 */
	private BukkitRunnable mRunnable = null;
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellVenomExpulsion(Core plugin, LivingEntity boss, EntityData data) {
		mPlugin = plugin;
		mBoss = boss;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 160, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + ChatColor.BOLD + "Toxic Expulsion...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
	}

	@Override
	public void run() {
		// The lockout clears itself after 500 ticks (25 seconds at 20 ticks per second), so a
		// second expulsion cannot start inside that window even if the cooldown has passed.
		this.mRunnable = new BukkitRunnable() {

			@Override
			public void run() {
				SpellVenomExpulsion.this.mRunnable = null;
			}

		};
		this.mRunnable.runTaskLater(this.mPlugin, 500);

		World world = this.mBoss.getWorld();
		new BukkitRunnable() {
			// Counts this task's own ticks and drives only the sound cadence and pitch; the local
			// t declared below shadows it.
			int t = 0;
			float pitch = 0.5F;
			boolean expulsion = false;
			double radius = 0;
			@Override
			public void run() {
				// The wither sound plays every other tick while the pitch rises 0.00625 per tick,
				// so after 80 ticks it has climbed from 0.5 to 1.0.
				if (this.t % 2 == 0) {
					world.playSound(SpellVenomExpulsion.this.mBoss.getLocation(), Sound.ENTITY_WITHER_SPAWN, 3, this.pitch);
				}
				this.t++;
				this.pitch += 0.00625f;
				// This shadows the field t, so the phase threshold and the modulo checks below
				// follow the charge-up's time rather than this task's counter.
				int t = SpellVenomExpulsion.this.mChargeUp.getTime();

				Location loc = SpellVenomExpulsion.this.mBoss.getLocation();
				ParticleEffect.ITEM_CRACK.display(SpellVenomExpulsion.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.4f, 0.25f, 0.4f, 0.1f, 15, loc, 40);
				ParticleEffect.SMOKE_LARGE.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.15f, 3, loc, 40);
				ParticleEffect.REDSTONE.display(SpellVenomExpulsion.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.4f, 0.3f, 0.4f, 1f, 6, loc, 40);

				if (t >= 80) {
					// The flag makes the chat and title warning go out once, on the first tick
					// past the threshold, rather than on every tick.
					if (!this.expulsion) {
						for (Player player : Utils.getNearbyPlayers(SpellVenomExpulsion.this.mBoss.getLocation(), 40)) {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] Veleno &2is about to perform &a&lToxic Expulsion! &2Get away from him!"));
							player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"), ChatColor.translateAlternateColorCodes('&', "&a[&2Toxic Expulsion Incoming&a]"), 10, 40, 10);
						}
						this.expulsion = true;
					}
					// Re-applied on every tick of the late phase and removed only when the charge
					// completes.
					SpellVenomExpulsion.this.mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 199980, 10));
					int radius = 15;
					// The ring grows 0.66 blocks per tick and wraps to 0 once it passes 15: after
					// 23 steps it reaches 15.18, so it pulses outward about every 23 ticks.
					this.radius += 0.66;
					if (this.radius > radius) {
						this.radius = 0;
					}
					// Thirty points spaced 12 degrees apart form the ring.
					for (double i = 0; i < 360; i += 12) {
						double radian1 = FastMath.toRadians(i);
						// loc is moved in place and shifted back by the same offset right after,
						// so each point is measured from the boss's position and loc is still that
						// position for the sounds below.
						loc.add(FastMath.cos(radian1) * this.radius, 0.1, FastMath.sin(radian1) * this.radius);
						ParticleEffect.REDSTONE.display(SpellVenomExpulsion.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.2f), 0f, 0f, 0f, 1f, 1, loc, 40);
						loc.subtract(FastMath.cos(radian1) * this.radius, 0.1, FastMath.sin(radian1) * this.radius);
					}

					// Toggling on even charge times flips the bar between green and white every
					// other tick.
					if (t % 2 == 0) {
						if (SpellVenomExpulsion.this.mChargeUp.getColor() == BarColor.GREEN) {
							SpellVenomExpulsion.this.mChargeUp.setColor(BarColor.WHITE);
						} else {
							SpellVenomExpulsion.this.mChargeUp.setColor(BarColor.GREEN);
						}
					}
					if (t % 10 == 0) {
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 2f, 2f);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 2f, 0.0f);
						ParticleEffect.ITEM_CRACK.display(SpellVenomExpulsion.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0, 0f, 0f, 0.3f, 75, loc, 40);
						ParticleEffect.TOTEM.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.75f, 50, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.2f, 40, loc, 40);
						ParticleEffect.SMOKE_LARGE.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.2f, 75, loc, 40);
					}
				}

				// Cleanup comes before the blast so that the bar and slowness are back to normal
				// whatever the AoE does.
				if (SpellVenomExpulsion.this.mChargeUp.nextTick()) {
					this.cancel();
					SpellVenomExpulsion.this.mChargeUp.reset();
					SpellVenomExpulsion.this.mChargeUp.setColor(BarColor.GREEN);
					SpellVenomExpulsion.this.mBoss.removePotionEffect(PotionEffectType.SLOW);

					new SpellBaseAoE(SpellVenomExpulsion.this.mPlugin, SpellVenomExpulsion.this.mBoss, 15, 0, 0, true, "", null, l -> {
					}, l -> {
					}, l -> {
						ParticleEffect.ITEM_CRACK.display(SpellVenomExpulsion.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0f, 0f, 0f, 0.35f, 150, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.2f, 100, l, 40);
						ParticleEffect.SMOKE_LARGE.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.25f, 75, l, 40);
						ParticleEffect.EXPLOSION_HUGE.display(SpellVenomExpulsion.this.mBoss, 0f, 0f, 0f, 0.1f, 1, l, 40);
						world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 4f, 0.85f);
						world.playSound(loc, Sound.ITEM_TOTEM_USE, 4f, 0.75f);
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 4f, 0.75f);
						world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 4f, 0.9f);
					}, l -> {
						ParticleEffect.REDSTONE.display(SpellVenomExpulsion.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.15f, 0.1f, 1f, 3, l, 40);
						ParticleEffect.SMOKE_LARGE.display(SpellVenomExpulsion.this.mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);
						ParticleEffect.ITEM_CRACK.display(SpellVenomExpulsion.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.1f, 3, l, 40);
					}, l -> {
						// This callback ignores l and hits every target within 15 blocks of the
						// boss's current location.
						for (LivingEntity entity : Utils.targetsInRange(SpellVenomExpulsion.this.mBoss, SpellVenomExpulsion.this.mBoss.getLocation(), 15)) {
							MetadataUtils.checkOnceThisTick(SpellVenomExpulsion.this.mPlugin, entity, "MobAbilityMetakey");
							// Each target takes skill damage scaled by 9.0 through the boss's
							// EntityData.
							SpellVenomExpulsion.this.mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(9.0));
							VelenoBoss.applyPoison(SpellVenomExpulsion.this.mPlugin, entity, SpellVenomExpulsion.this.mBoss, 200);
							Utils.KnockAway(SpellVenomExpulsion.this.mBoss.getLocation(), entity, 0.65f, 0.5f);
						}
					}).run();
				}
			}
		}.runTaskTimer(this.mPlugin, 0, 1);


	}

	@Override
	public boolean priority() {
		return true;
	}

	@Override
	public int cooldownTicks() {
		// 280 ticks is 14 seconds.
		return 280;
	}

	@Override
	public boolean canRun() {
		// Only the lockout gates this spell; there is no range or target check.
		return this.mRunnable == null;
	}

}
