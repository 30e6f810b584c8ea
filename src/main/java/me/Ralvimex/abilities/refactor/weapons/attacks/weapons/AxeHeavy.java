/*
 * Defines a four-swing heavy axe string. One shared damage mechanic hits the first damageable
 * entity along the aim line at full combo damage, then each other damageable entity in a forward
 * cone at a fifth of it. Four swing routines each play sounds, draw a particle arc and call that
 * mechanic with their own index. A swing plays its extra impact sounds only when the mechanic
 * reports a hit. The mechanic must be registered before any swing runs, because every swing
 * fetches it as entry 0.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class AxeHeavy extends AttackString {

	public AxeHeavy(Core plugin) {
		super(plugin);
		mId = "axe_heavy";
		mWeaponType = WeaponType.AXE;
		// Added first so that mCastMechanics.get(0) in each swing resolves to it; attackIndex
		// picks both the cone width and the FOUR_HIT_COMBO_MULTIPLIERS entry, so the swings pass 0
		// to 3.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			// Angle is a minimum dot product between the aim and the direction to a target, so a
			// larger value means a narrower cone: 0.5 is about 60 degrees either side, 0.3 (index
			// 1) about 73, and 0.75 (index 3) about 41; indices 0 and 2 keep 0.5.
			double angle = 0.5;
			switch (attackIndex) {
				case 1 -> {
					angle = 0.3;
				}
				case 3 -> {
					angle = 0.75;
				}
				default -> {
				}
			}

			// The mechanic always measures from 1.1 above the feet, whatever height a swing's
			// visuals start from.
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();

			// Line
			double range = mParameters.getAttackRange();
			boolean hit = false;
			// Only the nearest entity along the ray that passes canBeDamaged, within range and a
			// 0.5 ray width, takes the full hit.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
				entity -> Utils.canBeDamaged(mEntity, entity));
			Entity target = null;
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity hitTarget = (LivingEntity) target;
					// With swing damage 10 and a combo multiplier of 1.2, this passes 12 as the
					// damage multiplier.
					mData.skillDamage(new DamageParameters(hitTarget).attackParameters(mParameters)
						.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex]).attackType(AttackType.MELEE));

					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(hitTarget, 0, 0, 0, 0.2f, 15, eloc, 40);

					hit = true;
				}
			}

			// Cone
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
				// Don't damage target in both attacks
				if (target != null && target.getUniqueId().equals(e.getUniqueId())) continue;

				if (!Utils.canBeDamaged(mEntity, e)) continue;

				// Unit vector from the raised origin to the entity's feet; its dot with the unit
				// aim is the cosine of the angle between them.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				if (toMobVector.dot(dir) > angle) {
					LivingEntity hitTarget = (LivingEntity) e;
					// Cone hits take a fifth of the line damage (10 × 1.2 × 0.2 = 2.4 in the
					// example above) and a knockback bonus of -40.
					mData.skillDamage(
						new DamageParameters(hitTarget).attackParameters(mParameters).damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2)
							.attackType(AttackType.MELEE).knockbackBonus(-40));

					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(hitTarget, 0, 0, 0, 0.2f, 15, eloc, 40);

					hit = true;
				}
			}

			// True if the line target or any cone target was hit.
			return hit;
		});

		// Four swings in order; each passes its own position in this list as attackIndex to the
		// shared mechanic.
		mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);

				double range = mParameters.getAttackRange();
				// Visual
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 230, -60, 115, isOffhand(), 7, 0, 0, 0.25,
					(l, rings) -> {
						// rings / 6d drives both the colour transition and the dust size, so at
						// ring 3 the factor is 0.5 and the size is 1.25 + 0.05 = 1.3.
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(color, rings / 6d), (float) (1.25 + 0.1f * (rings / 6d))
										   ), 0, 0, 0, 1, 1, l, 40);
						// From ring 3 onward each point also gets sparks and smoke.
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
						}
					});

				// Damage
				if (mCastMechanics.get(0).execute(0, damage)) {
					// Impact sounds play only when the mechanic reports a hit.
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				// This swing's visuals start lower, at 0.85, but the mechanic still measures from
				// 1.1.
				Location loc = mEntity.getLocation().add(0, 0.85, 0);
				World world = loc.getWorld();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.2f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.6f);

				double range = mParameters.getAttackRange();

				// Visual
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, -10, -60, 180, isOffhand(), 7, 0, 12, 0.25,
					(l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(color, rings / 6d), (float) (1.25 + 0.1f * (rings / 6d))
										   ), 0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
						}
					});

				// Damage
				if (mCastMechanics.get(0).execute(1, damage)) {
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.6f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.8f);

				double range = mParameters.getAttackRange();

				// Visual
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 220, -60, 130, isOffhand(), 7, 0, 0, 0.25,
					(l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(color, rings / 6d), (float) (1.25 + 0.1f * (rings / 6d))
										   ), 0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
						}
					});

				// Damage
				if (mCastMechanics.get(0).execute(2, damage)) {
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();

				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.0f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_SMALL_FALL, 1.25f, 0.6f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_BIG_FALL, 1.25f, 0.5f);

				double range = mParameters.getAttackRange();

				// The aim is flattened to horizontal, so the slam lands 0.75 of range ahead and
				// 0.15 up; range 4 puts it 3 blocks out. dir is cloned so the aim vector is left
				// unchanged.
				Location slamLoc = mEntity.getLocation().add(dir.clone().setY(0).normalize().multiply(range * 0.75)).add(0,
					0.15, 0);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, slamLoc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.2f, 25, slamLoc, 40);
				// Subtracting -0.5 moves the point half a block up, so the block read sits about
				// 0.65 above foot level.
				Block block = slamLoc.clone().subtract(0, -0.5, 0).getBlock();
				// Air falls back to dirt so the crack particles always have a block texture.
				Material mat = block.getType().isAir() ? Material.DIRT : block.getType();
				ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(mat, (byte) 0), 0, 0, 0, 0.2f, 50, slamLoc, 40);

				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.65f);

				// Visual
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 300, -90, 90, isOffhand(), 7, 0, -20, 0.25,
					(l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(color, rings / 6d), (float) (1.25 + 0.1f * (rings / 6d))
										   ), 0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
						}
					});

				// Damage
				if (mCastMechanics.get(0).execute(3, damage)) {
					// The final slam's impact sounds use pitch 0.65, lower than the 0.8 of the
					// other swings.
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.65f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.65f);
				}
			}
		}));
	}
}
