/*
 * A dagger skill that throws a spinning copy of the held item and calls lightning where it lands.
 * A hit on a damageable entity runs lightning() on that entity. Hitting the ground plays effects
 * and an expanding ring, then cast mechanic 1 picks the nearest damageable entity within RADIUS
 * and runs lightning() on it. lightning() draws rings and falling strands, and 10 ticks later runs
 * cast mechanic 0, which deals the damage. Both mechanics are registered in the constructor and
 * read by index, so their order in mCastMechanics matters.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Conduction extends Skill {
	/**
	 * Half-size of the search box used for the ground-landing retarget and the stop radius of the
	 * landing ring; the lightning rings stop at RADIUS - 1 = 3.
	 */
	private static final double RADIUS = 4;

	public Conduction(Core plugin) {
		super(plugin);
		mId = "Conduction";
		mName = "Conduction";
		mShortName = "COND";
		mCooldown = 140;
		mWeaponType = WeaponType.DAGGER;
		mMana = 7;
		mDescription = "Throws a spinning Dagger infused with conductive energy. On impact with an enemy, calls downs lightning on them, dealing %d%% Physical Lightning Damage. If the Dagger hits the ground, Conduction will target the nearest enemy within 4 blocks.";
		mSkillMultipliers.add(new SkillMultiplier("Conduction Damage", 0.9, 1));
		// Mechanic 0 deals the lightning damage, scaled by the first multiplier, only to a
		// LivingEntity target and returns true only then.
		mCastMechanics.add(() -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.LIGHTNING).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
				return true;
			}
			return false;
		});
		mCastMechanics.add(() -> {
			Location loc = getMechanicLocation();
			boolean hit = false;
			LivingEntity nearest = null;
			// getNearbyEntities searches a cube, not a sphere, so an enemy in a corner can be up
			// to 4√3 ≈ 6.93 blocks away; the loop keeps the smallest feet-to-point distance, and
			// on a tie the entity met first stays.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS, entity -> Utils.canBeDamaged(mEntity, entity))) {
				if (nearest == null || e.getLocation().distance(loc) < nearest.getLocation().distance(loc)) {
					nearest = ((LivingEntity) e);
				}
			}
			// With no enemy in the box, the landing ends here with no strike.
			if (nearest != null) {
				lightning(nearest);
			}
			return hit;
		});
	}

	// Accessor used by ConductionSkyRing
	static LivingEntity getCaster(Conduction conduction) {
		return conduction.mEntity;
	}

	@Override
	protected void onSuccessfulCast() {
		ItemStack item = mEntity.getEquipment().getItemInMainHand();
		ItemStack dagger = item.clone();
		// The sounds, the arc and the throw all start 1.25 blocks above the caster's feet, and the
		// throw follows this location's facing.
		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		World world = loc.getWorld();
		double range = mParameters.getAttackRange();

		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 1.5f);
		world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1f, 0.9f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 2f);

		// The arc colour shifts from the purple base by rings / 3, and the dust size grows from
		// 0.725 toward 0.825 as rings approaches 3.
		Utils.drawHalfArc(mPlugin, loc, range, -110, 30, 180, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 3d), (float) (0.725f + 0.1f * (rings / 3d))), 0, 0, 0, 1, 1, l, 40);
		});

		// Only the clone has its custom model data raised by 50000, so the held item keeps its own
		// value.
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
		// The projectile's reach of 6 is fixed and separate from the attack range used for the arc
		// above.
		projectile.setRange(6f);
		projectile.setOnLand(l -> onProjectileLand(world, projectile, l));
		// The hit itself deals no damage; lightning() applies it 10 ticks later through mechanic
		// 0.
		projectile.onHit((e, l) -> {
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.3f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);
			lightning(((LivingEntity)e));

		});
		projectile.setRotationSpin(75d);
		projectile.onTick(l -> onProjectileTick(projectile, l));
		projectile.shoot(loc, loc.getDirection().multiply(2.5));
	}

	/**
	 * Plays the strike on one entity: a ring 20 blocks above it, a ring at its feet and two
	 * falling strands start together, and 10 ticks later mechanic 0 damages e.
	 */
	private void lightning(LivingEntity e) {
		Location loc = e.getLocation();
		World world = loc.getWorld();
		world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.5f, 2f);
		Utils.drawParticleCircleExplosion(mEntity, loc.clone().add(0, 20, 0), 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2.5f, true, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, loc.clone().add(0, 20, 0), 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2f, true, ParticleEffect.CRIT_MAGIC);
		new BukkitRunnable() {
			double radius = 0D;
			final Location loc = e.getLocation().add(0, 20, 0);
			@Override
			public void run() {
				// Three steps of 0.25 per tick reach radius 3 on step 12, so the ring expands over
				// 4 ticks, 45 points per circle (one every 8°), with the colour blend radius / 3
				// going from 0.083 to 1.
				for (int i = 0; i < 3; i++) {
					radius += 0.25;
					for (int degree = 0; degree < 360; degree += 8) {
						double radian = Math.toRadians(degree);
						Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
						Location l = loc.clone().add(vec);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float)(radius / 3)), 1.0f), 0, 0, 0, 1, 1, l, 40);
					}
					if (radius >= RADIUS - 1) {
						cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		// Two strands, with widths 1 and 2.
		for (int i = 1; i < 3; i++) {
			createLightningStrand(loc, i);
		}
		// Same ring as the one above, but centred on loc at the entity's feet instead of 20 blocks
		// up.
		new BukkitRunnable() {
			double radius = 0D;
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {
					radius += 0.25;
					for (int degree = 0; degree < 360; degree += 8) {
						double radian = Math.toRadians(degree);
						Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
						Location l = loc.clone().add(vec);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float)(radius / 3)), 1.0f), 0, 0, 0, 1, 1, l, 40);
					}
					if (radius >= RADIUS - 1) {
						cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		// loc was read before the delay, so the burst and sounds stay where the entity stood while
		// the damage still goes to e.
		Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.75f, 60, loc, 40);
			ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.19f, 80, loc, 40);
			ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.175f, 60, loc, 40);
			world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.25f, 2f);
			world.playSound(loc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.25f, 1.5f);
			world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1f);
		}, 10);
	}

	/**
	 * Draws a jagged bolt starting 20 blocks above loc and working down toward it.
	 */
	private void createLightningStrand(Location loc, double width) {
		Location l = loc.clone().add(0, 20, 0);
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				for (int i = 0; i < 2; i++) {
					t++;
					double x = Math.random() - Math.random();
					double z = Math.random() - Math.random();
					// t rises by 2 per tick and the task stops at 20, so the bolt takes 10 ticks;
					// each step aims at a point 20 - t above loc, jittered by up to ±width on x
					// and z, and moves l five times by Utils.getDirectionTo's result scaled by
					// 0.2.
					Vector inc = Utils.getDirectionTo(loc.clone().add(x * width, 20 - t, z * width), l, false).multiply(0.2);
					for (int j = 0; j < 5; j++) {
						l.add(inc);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (0.5 + Math.random() * 0.5)), 1.0f), 0.075f, 0.075f, 0.075f, 1, 6, l, 40);
					}
				}
				if (t >= 20) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	/**
	 * Leaves three spark and dust points 0.333 apart behind l, against the projectile's velocity.
	 */
	private void onProjectileTick(AbilityProjectile projectile, Location l) {
		for (int i = 0; i < 3; i++) {
			l.add(projectile.getVelocity().normalize().multiply(-0.333));
			ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(175, 95, 255), 1.0f), 0, 0, 0, 1, 1, l, 40);
		}
	}

	private void onProjectileLand(World world, AbilityProjectile projectile, Location l) {
		world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
		world.playSound(l, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1f, 1f);
		// The crack particles use the type of the block the projectile struck.
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0f, 0f, 0f, 0.175f, 10, l, 40);
		new BukkitRunnable() {
			double radius = 0D;
			final Location loc = l.clone();
			@Override
			public void run() {
				for (int i = 0; i < 2; i++) {
					// Two steps of 0.33 per tick leave the radius at 3.96 after 6 ticks, so the
					// ring stops on tick 7 at 4.62, past RADIUS.
					radius += 0.33;
					for (int degree = 0; degree < 360; degree += 8) {
						double radian = Math.toRadians(degree);
						Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
						Location l = loc.clone().add(vec);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float)(radius / 3.5)), 1.0f), 0, 0, 0, 1, 1, l, 40);
					}
				}
				if (radius >= RADIUS) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		// After the effects, mechanic 1 searches around the landing point for the nearest enemy to
		// strike.
		executeMechanicWithLocation(mCastMechanics.get(1), l);
	}
}
