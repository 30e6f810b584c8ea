/*
 * Builds a four-step dagger combo in which each step plays sounds, draws a particle arc around the
 * wielder and throws the weapon's item as a projectile. The constructor registers one damage
 * mechanic in mCastMechanics and four attack lambdas in mAttacks, listed in combo order. Each
 * lambda calls throwProjectile with its own position in that list. throwProjectile sends every hit
 * back through mechanic 0, scaled by Constants.FOUR_HIT_COMBO_MULTIPLIERS at that index. The third
 * step also schedules a second throw for later.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.objects.AbilityProjectile;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DaggerThrow extends AttackString {

	public DaggerThrow(Core plugin) {
		super(plugin);

		mId = "dagger_throw";
		mWeaponType = WeaponType.DAGGER;

		// throwProjectile fetches this mechanic with get(0), so it must stay first in the list. It
		// returns true only when the target is a LivingEntity that Utils.canBeDamaged allows
		// mEntity to hit; dmg is the combo multiplier passed along by executeMechanicWithTarget.
		mCastMechanics.add((BasicAttackMechanic) (hit, dmg) -> {
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(mParameters)
						.attackType(AttackType.MELEE);
				info.damageMultiplier(dmg);
				mData.skillDamage(info);
				return true;
			}
			return false;
		});

		// The order of these lambdas is the combo order. The last argument of each throwProjectile
		// call equals the lambda's index (0 to 3) and selects its damage multiplier.
		mAttacks = new ArrayList<>(Arrays.<BasicAttack>asList(
				(attackPlugin, target, damageMult, color) -> {
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);

					double range = mParameters.getAttackRange();

					// The arc radius is half a block short of the attack range. The callback's
					// ring count drives both the colour transition (rings/3) and the dust size
					// (0.725 + 0.1·rings/3); at rings = 3 this gives a full transition and size
					// 0.825, and only that outer ring also gets sparks.
					Utils.drawHalfArc(mPlugin, loc, range - 0.5, 240, 0, 135, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, 1 / 3.0 * rings), 0.725f + 0.1f * (rings / 3.0f)),
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
						}
					});

					// The dagger starts 0.3 above the arc origin, is not thrown flat and has no
					// spin.
					throwProjectile(loc.clone().add(0, 0.3, 0), false, 0, 0);
				},
				(attackPlugin, target, damageMult, color) -> {
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);

					double range = mParameters.getAttackRange();

					Utils.drawHalfArc(mPlugin, loc, range - 0.5, 22, 0, 150, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, 1 / 3.0 * rings), 0.725f + 0.1f * (rings / 3.0f)),
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
						}
					});

					// With the main hand the angle is 180°, giving a local vector (−0.25, 0, 0);
					// with the offhand it is 0°, giving (0.25, 0, 0). It is then rotated by pitch
					// and yaw into the entity's view frame.
					double angle = isOffhand() ? 0 : 180;
					double radian = Math.toRadians(angle);

					Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

					// The returned projectile is adjusted further here with the sideways vector
					// and 0.275, so only this step bends its flight.
					throwProjectile(loc.clone().add(0, 0.3, 0), false, 0, 1).setVelocityOffset(vec, 0.275);
				},
				(attackPlugin, target, damageMult, color) -> {
					Location loc = mEntity.getLocation().add(0, 1.25, 0);
					World world = loc.getWorld();
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.7f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.5f);

					double range = mParameters.getAttackRange();

					Utils.drawHalfArc(mPlugin, loc, range - 0.5, 215, 0, 150, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, 1 / 3.0 * rings), 0.725f + 0.1f * (rings / 3.0f)),
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
						}
					});

					// The spawn point is pushed 0.30 along the local x axis and tilted ±20° about
					// Z by hand. Because loc itself is moved, the first flat dagger leaves from
					// one side.
					double radian = Math.toRadians(0);
					double angle = isOffhand() ? -20 : 20;

					Vector vec = new Vector(FastMath.cos(radian) * 0.30, 0, FastMath.sin(radian) * 0.30);
					vec = VectorUtils.rotateZAxis(vec, angle);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);

					// Index 2 halves its multiplier in throwProjectile, so two daggers that both
					// hit deal the step's full multiplier between them.
					throwProjectile(loc.clone().add(0, 0.3, 0), true, 0, 2);

					// Second dagger thrown halfway through the attack time
					new BukkitRunnable() {
						@Override
						public void run() {
							// The location is read again when the task runs, so the second dagger
							// leaves from where the entity stands by then. angle, range, world and
							// color are captured from the enclosing lambda.
							Location loc = mEntity.getLocation().add(0, 1.25, 0);
							Utils.drawHalfArc(mPlugin, loc, range - 0.5, 10, 0, 150, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
								ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, 1 / 3.0 * rings), 0.725f + 0.1f * (rings / 3.0f)),
										0, 0, 0, 1, 1, l, 40);
								if (rings >= 3) {
									ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
								}
							});

							world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.9f);
							world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);

							// A 180° start gives (−0.30, 0, 0), which places this dagger on the
							// side opposite the first one.
							double radian = Math.toRadians(180);

							Vector vec = new Vector(FastMath.cos(radian) * 0.30, 0, FastMath.sin(radian) * 0.30);
							vec = VectorUtils.rotateZAxis(vec, angle);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							loc.add(vec);

							throwProjectile(loc.clone().add(0, 0.3, 0), true, 0, 2);
						}
					}.runTaskLater(attackPlugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 2);

				},
				(attackPlugin, target, damageMult, color) -> {
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.35f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.7f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.3f);

					double range = mParameters.getAttackRange();

					// This finishing arc passes 8 where the other steps pass 0, and its outer ring
					// adds white ash to the sparks.
					Utils.drawHalfArc(mPlugin, loc, range - 0.5, 255, 0, 150, isOffhand(), 3, 8, 0, 0.25, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, 1 / 3.0 * rings), 0.725f + 0.1f * (rings / 3.0f)),
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
						}
					});

					// The finisher is the only throw with spin (85) and uses multiplier index 3.
					throwProjectile(loc.clone().add(0, 0.3, 0), false, 85, 3);
				}
		));

	}

	/**
	 * Builds, configures and fires one projectile, then returns it so a caller can adjust it
	 * further. Entities are filtered with the same canBeDamaged check used by the mechanic, and
	 * the range is fixed at 5.0 whatever the attack range is.
	 */
	private AbilityProjectile throwProjectile(Location loc, boolean flat, double spin, int attackIndex) {
		World world = loc.getWorld();
		ItemStack item = mParameters.getWeapon().getItemStack();
		item.editMeta(meta -> {
			meta.setCustomModelData(meta.getCustomModelData() + 50000);
		});
		AbilityProjectile projectile = new AbilityProjectile(item, (mob) -> Utils.canBeDamaged(mEntity, mob));
		projectile.setRange(5.0);
		projectile.setOnLand(l -> {
			world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1.0f, 1.5f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1.0f, 0.75f);
			// The crack particles take the material of the block the projectile struck.
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l, 40);
		});
		projectile.onHit((hit, pLoc) -> {
			// For example, if the multiplier at index 2 is m, each of its two daggers deals m/2,
			// while the other steps use m unchanged.
			double damage = attackIndex == 2 ? Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex] / 2.0 : Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex];
			executeMechanicWithTarget(mCastMechanics.get(0), hit, damage);
			world.playSound(pLoc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.5f);
			world.playSound(pLoc, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1.0f, 0.75f);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.6f, 15, pLoc, 40);
		});
		projectile.setFlat(flat);
		projectile.setRotationSpin(spin);
		// Each tick l is stepped back against the velocity three times, moving 1/3, 2/3 and about
		// 1 block behind the projectile. This lays a short spark trail, and it mutates l.
		projectile.onTick(l -> {
			for (int i = 0; i < 3; i++) {
				l.add(projectile.getVelocity().normalize().multiply(-0.333));
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		// The throw direction comes from the location's own pitch and yaw, so the sideways offsets
		// added above change the start point but not the aim.
		projectile.shoot(loc, loc.getDirection().multiply(2));
		return projectile;
	}
}
