/*
 * Implements the scythe's normal attack string: five combo swings plus one enhanced swing. Each
 * swing plays sounds, draws a particle arc, and then runs one of two shared hit mechanics that
 * decide who takes damage. The constructor fills mCastMechanics first, and the attacks reach those
 * mechanics by list position. Index 0 is the aimed ray-plus-cone hit and index 1 is the all-around
 * burst, so reordering the adds would swap them. Each combo swing passes its own position in
 * mAttacks as the combo index, which picks both the cone width and the main-target multiplier.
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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Wires per-swing visuals to two reusable hit tests; all state used here (mEntity, mParameters,
 * mData, mPlugin) comes from AttackString.
 */
public class ScytheNormal extends AttackString {

	public ScytheNormal(Core plugin) {
		super(plugin);
		mId = "scythe_normal";
		mWeaponType = WeaponType.SCYTHE;
		
		// Mechanic 0 is an aimed hit. The first damageable entity along the facing ray takes the
		// full combo-scaled damage, and other damageable entities inside a forward cone take
		// reduced splash damage.
		mCastMechanics.add((BasicAttackMechanic) (i, damage) -> {
			// The threshold is compared against the cosine between the facing and the direction to
			// a mob, so a larger value means a narrower cone. For example, 0.5 accepts mobs within
			// about 60 degrees, and 0.75 within about 41 degrees.
			double angle = switch(i) {
			case 0 -> .4;
			case 1 -> .35;
			case 2 -> .75;
			case 4 -> .33;
			default -> .5;
			};
			// The ray and cone start 1.1 blocks above the feet and use the entity's own look
			// direction, including pitch.
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange();
			boolean hit = false;
			Entity target = null;
			// The ray has a thickness of 0.5 and is filtered by canBeDamaged, so only entities
			// that may be damaged can stop it and become the main target.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, .5, (e) -> {
				return Utils.canBeDamaged(mEntity, e);
			});
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity le = (LivingEntity) target;
					// The main target uses the multiplier at combo index i, so i must be a valid
					// index into FIVE_HIT_COMBO_MULTIPLIERS.
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[i]).attackType(AttackType.MELEE));
					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 30, eloc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
					hit = true;
				}
			}
			// The search box is centred on the feet, not the raised origin. It reaches range
			// sideways and 5 blocks up and down, and the cone test below narrows it further.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
				// Skipping the ray's target by UUID keeps it from being damaged a second time as
				// splash.
				if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(mEntity, e)) {
					// Both vectors are unit length, so the dot product equals the cosine of the
					// angle between them. The offset runs from the raised origin to the mob's
					// feet, which tilts it downward for mobs at the same height.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					if (toMobVector.dot(dir) > angle) {
						LivingEntity le = (LivingEntity) e;
						// Splash damage is scaled by 0.2 and given a knockback bonus of -40, so
						// bystanders are hit weaker and pushed less than the main target.
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * .2).attackType(AttackType.MELEE).knockbackBonus(-40));
						Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 50, eloc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 8, eloc, 40);
						hit = true;
					}
				}
			}
			
			// Returns true if at least one entity was damaged; callers use this only to decide
			// whether to play impact sounds.
			return hit;
		});

		// Mechanic 1 is a non-directional burst that damages every damageable entity around the
		// caster, with no ray and no cone.
		mCastMechanics.add((BasicAttackMechanic) (i, damage) -> {
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			double range = mParameters.getAttackRange();
			boolean hit = false;
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
				// The box query is only a coarse prefilter. The real test is whether the mob's
				// feet lie within range + 0.25 of the point 1.1 blocks above the caster's feet.
				if (Utils.canBeDamaged(mEntity, e) && e.getLocation().toVector().isInSphere(loc.toVector(), range + .25)) {
					LivingEntity le = (LivingEntity) e;
					// The multiplier always comes from combo index 4 at a 0.2 scale; the i
					// argument is not read by this mechanic.
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * .2).attackType(AttackType.MELEE).knockbackBonus(-40));
					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, .2f, 5, eloc, 40);
					ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, .8f, 45, eloc, 40);
					hit = true;
				}
			}
			return hit;
		});
		
		// List order defines the combo. Each entry passes its own position to mechanic 0, which
		// fixes both its cone angle and its damage multiplier.
		mAttacks = new ArrayList<>(Arrays.asList(
				
				//Left Sweep
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						// Each swing uses a slightly different origin height, which shifts both
						// the arc and the hit origin.
						Location loc = mEntity.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);
						double range = mParameters.getAttackRange();
						// The arc radius is 1.75 less than the attack range. With a range of 4,
						// for example, the arc is drawn at 2.25 blocks, inside the reach of the
						// hit test. The callback receives each point and its ring number.
						Utils.drawHalfArc(mPlugin, loc, range - 1.75, 210.0, -30.0, 150.0, isOffhand(), 8, 0.0, 0.0, 0.25, (l, rings) -> {
							// rings / 9.0 drives both the colour blend and the dust size. Ring 0
							// gives size 1.1 and ring 9 gives 1.2.
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
							// Only points at ring 7 or higher get the extra ash, smoke and spark
							// particles.
							if (rings >= 7) {
								ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							}
						});
						// Index 0 gives a 0.4 threshold, which is a cone of about 66 degrees.
						if (mCastMechanics.get(0).execute(0, damage)) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
						}
					}
				},
				
				//Right Sweep
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						// This swing starts lower, 0.95 above the feet, and the hit mechanic still
						// measures from its own fixed 1.1 height.
						Location loc = mEntity.getLocation().add(0, .95, 0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 1.75, 0.0, -30.0, 180.0, isOffhand(), 8, 0.0, 0.0, 0.25, (l, rings) -> {
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
							if (rings >= 7) {
								ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							}
						});
						// Index 1 gives a 0.35 threshold, about 69.5 degrees, so this is a wide
						// sweep.
						if (mCastMechanics.get(0).execute(1, damage)) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
						}
					}
				},
				
				//Second Right Sweep
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0, 1.1, 0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 1.75, 120.0, 0.0, 180.0, isOffhand(), 8, 0.0, 0.0, 0.25, (l, rings) -> {
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
							if (rings >= 7) {
								ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							}
						});
						// Index 2 gives the 0.75 threshold, the narrowest cone in the string at
						// about 41 degrees.
						if (mCastMechanics.get(0).execute(2, damage)) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
						}
					}
				},
				
				//Right Slash
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0, 1.2, 0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.05f);
						double range = mParameters.getAttackRange();
						Utils.drawHalfArc(mPlugin, loc, range - 1.75, -18.0, 0.0, 210.0, isOffhand(), 8, 0.0, 0.0, 0.25, (l, rings) -> {
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
							if (rings >= 7) {
								ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							}
						});
						// Index 3 has no case of its own in the switch, so it falls to the default
						// threshold of 0.5 (about 60 degrees).
						if (mCastMechanics.get(0).execute(3, damage)) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
						}
					}
				},
				
				//Left Uppercut
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
						Location loc = mEntity.getLocation().add(0, 1.25, 0);
						World world = loc.getWorld();
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.95f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
						double range = mParameters.getAttackRange();
						// This call sets a non-zero second offset (-10), unlike the earlier
						// swings.
						Utils.drawHalfArc(mPlugin, loc, range - 1.75, 195.0, -30.0, 210.0, isOffhand(), 8, 0.0, -10.0, 0.25, (l, rings) -> {
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
							if (rings >= 7) {
								ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
								ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							}
						});
						// Index 4 gives 0.33, the widest cone at about 71 degrees. A hit here
						// plays a larger set of impact sounds.
						if (mCastMechanics.get(0).execute(4, damage)) {
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.7f);
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1f);
							world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
						}
					}
				}
				
		));
		
		// The enhanced swing draws a long spinning arc, damages everything around the caster
		// through mechanic 1, then plays a delayed ground burst.
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				// The pitch is zeroed on the origin handed to drawHalfArc, so looking up or down
				// does not carry into the arc.
				loc.setPitch(0f);
				World world = loc.getWorld();
				// The extra 0.5 only enlarges the drawn arc. Mechanic 1 reads getAttackRange()
				// itself, so its hit sphere does not grow.
				double range = mParameters.getAttackRange() + 0.5;
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1f);
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, -10.0, 130.0, 450.0, isOffhand(), 8, 25.0, -12.0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.1f + 0.1f*(rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
					}
				});
				// The 4 passed here is ignored by mechanic 1, whose multiplier is already fixed to
				// index 4.
				if (mCastMechanics.get(1).execute(4, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.7f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
				}
				// Runs once, 2 ticks later, and adds only sounds and particles, no damage. It
				// reads mEntity's location when it runs, so the effect follows the caster if they
				// moved.
				new BukkitRunnable() {
					int t = 0;
					@Override
					public void run() {
						t++;
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);
						// Yaw and pitch are both zeroed so the circle bursts are oriented the same
						// way whatever direction the caster faces.
						Location l = mEntity.getLocation().add(0, 0.15, 0);
						l.setPitch(0f);
						l.setYaw(0f);
						Utils.drawParticleCircleExplosion(mEntity, l, 0, .5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
						Utils.drawParticleCircleExplosion(mEntity, l, 0, .5, 0, 0, 0, 0, 0, 50, .4f, false, ParticleEffect.SMOKE_NORMAL);
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
					}
				}.runTaskLater(plugin, 2);
			}
		};
	}
}
