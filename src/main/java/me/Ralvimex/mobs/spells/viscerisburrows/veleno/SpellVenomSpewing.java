/*
 * A cone attack that a boss fires toward its current target after a short charge. run() saves the
 * target, slows the boss heavily and runs a per-tick charge task with rising spit sounds. When
 * mChargeUp.nextTick() reports true it removes the slowness and calls castWave, which sends an arc
 * of particles outward and damages entities near the wave front that lie ahead of the boss.
 * canRun() allows a cast only when the boss has a target closer than 8 blocks.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellVenomSpewing extends Spell {

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;

	public SpellVenomSpewing(Core plugin, LivingEntity entity, EntityData data) {
		mPlugin = plugin;
		mBoss = entity;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 45, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Venom Spewing...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
	}

	/**
	 * The wave spreads from the boss's position at cast time, along a flattened, normalized
	 * direction derived from the target's and the boss's locations.
	 */
	private void castWave(LivingEntity target) {
		Location loc = this.mBoss.getLocation();
		World world = loc.getWorld();
		Vector playerDir = Utils.getDirectionTo(target.getLocation(), this.mBoss.getLocation()).setY(0).normalize();

		double range = 8;

		world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1f, 0.6f);
		world.playSound(loc, Sound.ENTITY_SLIME_JUMP_SMALL, 1f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_DEATH, 1f, 0f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.85f);
		ParticleEffect.ITEM_CRACK.display(this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0f, 0f, 0f, 0.3f, 100, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(this.mBoss, 0f, 0f, 0f, 0.2f, 75, loc, 40);

		new BukkitRunnable() {

			// r is the current wave radius, and hit holds entities already damaged so that each
			// one takes damage at most once per wave.
			int r = 0;
			List<LivingEntity> hit = new ArrayList<>();
			Location loc = SpellVenomSpewing.this.mBoss.getLocation().setDirection(playerDir);

			@Override
			public void run() {
				// The radius grows by up to 4 per tick: 1 to 4, then 5 to 8, then 9, where r >=
				// range + 1 stops the task, so the wave finishes on its third tick.
				for (int i = 0; i < 4; i++) {
					this.r++;
					// Angles 30 to 142 in steps of 8 give 15 points, an arc rotated by the stored
					// yaw so that it faces along playerDir.
					for (double degree = 30; degree < 150; degree += 8) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * this.r, 0.1, Math.sin(radian1) * this.r);
						vec = VectorUtils.rotateXAxis(vec, 0);
						vec = VectorUtils.rotateYAxis(vec, this.loc.getYaw());
						Location l = this.loc.clone().add(vec);

						ParticleEffect.EXPLOSION_NORMAL.display(SpellVenomSpewing.this.mBoss, 0f, 0f, 0f, 0.03f, 1, l, 40);
						ParticleEffect.ITEM_CRACK.display(SpellVenomSpewing.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.25f, 0f, 0.25f, 0.1f, 2, l, 40);
						ParticleEffect.REDSTONE.display(SpellVenomSpewing.this.mBoss, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.25f, 0.1f, 0.25f, 1f, 2, l, 40);
					}
					for (LivingEntity entity : Utils.targetsInRange(SpellVenomSpewing.this.mBoss, SpellVenomSpewing.this.mBoss.getLocation(), this.r)) {
						Vector leVector = entity.getLocation().toVector();
						Vector locVector = this.loc.toVector();
						// Only entities in a shell 1.5 blocks either side of the current radius
						// count, so the hit lands as the wave front passes them.
						if (leVector.isInSphere(locVector, this.r + 1.5) && !leVector.isInSphere(locVector, this.r - 1.5)) {
							Vector toMobVector = entity.getLocation().toVector().subtract(SpellVenomSpewing.this.mBoss.getLocation().toVector()).setY(0).normalize();
							// A dot product above 0.33 keeps targets within about 71 degrees of
							// playerDir, which limits damage to the front cone.
							if (!this.hit.contains(entity) && playerDir.dot(toMobVector) > 0.33) {
								this.hit.add(entity);
								MetadataUtils.checkOnceThisTick(SpellVenomSpewing.this.mPlugin, entity, "MobAbilityMetakey");
								SpellVenomSpewing.this.mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(5.5));
							}
						}
					}

					if (this.r >= range + 1) {
						this.cancel();
						break;
					}
				}
			}
		}.runTaskTimer(this.mPlugin, 0, 1);

	}

	@Override
	public void run() {
		// The cast assumes the boss is a Creature, and the target is captured once, so the wave
		// aims at whoever was targeted when charging began.
		Creature c = (Creature) this.mBoss;
		LivingEntity target = c.getTarget();
		World world = this.mBoss.getWorld();
		world.playSound(this.mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2f, 0.75f);
		// Heavy slowness roots the boss during the charge and is removed when the charge
		// completes.
		this.mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));

		new BukkitRunnable() {

			int t = 0;
			float pitch = 0.5F;

			@Override
			public void run() {
				if (this.t % 2 == 0) {
					world.playSound(SpellVenomSpewing.this.mBoss.getLocation(), Sound.ENTITY_LLAMA_SPIT, 3, this.pitch);
				}
				this.t++;
				// The pitch rises by about 1/60 per tick, reaching 1.0 after 30 ticks.
				this.pitch += 0.016666668f;

				ParticleEffect.ITEM_CRACK.display(SpellVenomSpewing.this.mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.4f, 0.25f, 0.4f, 0.1f, 15, SpellVenomSpewing.this.mBoss.getLocation(), 40);

				if (SpellVenomSpewing.this.mChargeUp.nextTick()) {
					this.cancel();
					SpellVenomSpewing.this.mChargeUp.reset();
					SpellVenomSpewing.this.mBoss.removePotionEffect(PotionEffectType.SLOW);
					SpellVenomSpewing.this.castWave(target);
				}
			}
		}.runTaskTimer(this.mPlugin, 0, 1);
	}

	@Override
	public int cooldownTicks() {
		// 140 ticks.
		return 7 * 20;
	}

	@Override
	public boolean canRun() {
		Creature c = (Creature) this.mBoss;
		LivingEntity target = c.getTarget();
		if (target != null) {
			// The strict limit of 8 matches the wave's range, so a cast only starts when the
			// target can be reached.
			return target.getLocation().distance(this.mBoss.getLocation()) < 8;
		}
		return false;
	}

}
