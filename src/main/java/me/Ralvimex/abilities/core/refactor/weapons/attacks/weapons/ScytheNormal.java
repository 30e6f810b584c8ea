/*
 * Builds a scythe's five-step basic attack string and an enhanced attack for a Bukkit plugin. The
 * constructor adds two damage mechanics to mCastMechanics, and every attack looks them up by list
 * position. Index 0 is a cone slash: it fully damages the ray-traced target and deals a reduced
 * splash to others inside a cone. Index 1 is a spin that hits everything within a sphere around
 * the caster. Each of the five mAttacks entries plays sounds, draws a particle arc with
 * Utils.drawHalfArc, then runs mechanic 0 with its own step number, and plays hit sounds only when
 * that mechanic reports a hit. mEnhancedAttack runs mechanic 1 and schedules a visual burst two
 * ticks later.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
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

public class ScytheNormal extends AttackString {

	public ScytheNormal(Core plugin) {
		super(plugin);
		mId = "scythe_normal";
		mWeaponType = WeaponType.SCYTHE;
		// Cone slash: full damage to the ray-traced target, reduced damage to others inside the cone
		mCastMechanics.add((BasicAttackMechanic) (int cast, double damage) -> {
			// Cosine threshold for the cone: an entity counts when the dot product of the unit
			// vector toward it and the look direction exceeds this value. For example, 0.40 admits
			// about 66 degrees off-axis and 0.75 only about 41 degrees. Step 3 has no case, so it
			// keeps the default 0.5, which is 60 degrees.
			double angle = 0.5;
			switch(cast) {
			case 0:
				angle = 0.40;
				break;
			case 1:
				angle = 0.35;
				break;
			case 2:
				angle = 0.75;
				break;
			case 4:
				angle = 0.33;
				break;
			}
			// The origin sits 1.1 blocks above the feet, so the ray and the cone start near chest
			// height. dir comes from the caster's pitch and yaw, so the cone tilts when the caster
			// looks up or down.
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange();
			boolean hit = false;
			Entity target = null;
			// A ray size of 0.5 widens the trace. The filter makes the ray ignore anything
			// canBeDamaged rejects, so the ray passes through those entities instead of stopping
			// on them.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (e) -> {
					return Utils.canBeDamaged(mEntity, e);
			});
			if (result != null) {
				target = result.getHitEntity();
				if (target != null) {
					LivingEntity le = (LivingEntity) target;
					// The primary target gets the full combo multiplier for this step, so cast
					// must be a valid index into FIVE_HIT_COMBO_MULTIPLIERS. The five basic
					// attacks pass 0 to 4.
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[cast])
							.attackType(AttackType.MELEE));
					
					// Particles are placed at the target's mid-height rather than at its feet.
					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 8, eloc, 40);
					hit = true;
				}
			}
			// The search box is centred on the caster's feet, not on the raised origin. Its
			// half-extents are range horizontally and 5 vertically, and the cone test below
			// narrows it.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5.0, range)) {
				// Skips the ray-traced target by UUID so it does not take the splash on top of its
				// full hit.
				if (target != null && target.getUniqueId().equals(e.getUniqueId()))
					continue;
				if (!Utils.canBeDamaged(mEntity, e))
					continue;
				// Aims from the raised origin at the other entity's feet. If the two points
				// coincide, normalizing yields NaN, and the comparison below is false, so that
				// entity is skipped.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				if (toMobVector.dot(dir) > angle) {
					LivingEntity le = (LivingEntity) e;
					// Splash damage is 20% of the step-0 multiplier whatever the current step,
					// with knockback lowered by 40. For example, damage 10 gives 10 ×
					// multiplier[0] × 0.2, which is 2 × multiplier[0].
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.20)
							.attackType(AttackType.MELEE)
							.knockbackBonus(-40));
					
					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 50, eloc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 8, eloc, 40);
					hit = true;
				}
			}
			// True if at least one entity was damaged, by the ray or by the cone. Callers use it
			// only to decide whether to play hit sounds.
			return hit;
		});
		// Spin: hits everything within a sphere around the caster
		mCastMechanics.add((BasicAttackMechanic) (int cast, double damage) -> {
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			double range = mParameters.getAttackRange();
			boolean hit = false;
			// The box is a square column, so corner entities can lie farther away than range. With
			// range 3, an entity at horizontal offset (3, 3) is 4.24 away and fails the sphere
			// test below.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5.0, range)) {
				if (!Utils.canBeDamaged(mEntity, e))
					continue;
				// The sphere has radius range + 0.25 around the raised origin and is tested
				// against each entity's feet position.
				if (!e.getLocation().toVector().isInSphere(loc.toVector(), range + 0.25))
					continue;
				LivingEntity le = (LivingEntity) e;
				// The spin has no primary target: each hit gets 20% of the step-4 multiplier and
				// knockback lowered by 40. The cast argument is never read here.
				mData.skillDamage(new DamageParameters(le)
						.attackParameters(mParameters)
						.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.20)
						.attackType(AttackType.MELEE)
						.knockbackBonus(-40));
				
				Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(le, 0f, 0f, 0f, 0.2f, 5, eloc, 40);
				ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 45, eloc, 40);
				hit = true;
			}
			return hit;
		});
		
		// List order defines the combo. The entry at position i runs mechanic 0 with cast i, so
		// its cone width and damage multiplier follow its position in this list.
		mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack[]{new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);
				double range = mParameters.getAttackRange();
				
				// The arc radius is the attack range minus 1.75. For each point, the callback gets
				// its location and ring number. Dust colour shifts by rings / 9, and dust size
				// grows as 1.1 + 0.1 × rings / 9, so ring 9 reaches 1.2. Ash, smoke and spark
				// trails appear only from ring 7 upward.
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 210, -30, 150, isOffhand(), 8, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Damage is applied right after the arc call. The crit and strip sounds are gated
				// on the mechanic returning true, so a miss is silent apart from the swing sounds.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.80f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				// This step starts its arc lower, at 0.95 blocks, and uses lower-pitched swing
				// sounds than step 0.
				Location loc = mEntity.getLocation().add(0, 0.95, 0);
				World world = loc.getWorld();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.0f);
				double range = mParameters.getAttackRange();
				
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 0, -30, 180, isOffhand(), 8, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Cast 1 gives a cone threshold of 0.35, roughly 69 degrees off-axis.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.80f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);
				double range = mParameters.getAttackRange();
				
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 120, 0, 180, isOffhand(), 8, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Cast 2 has the narrowest cone, with a threshold of 0.75, about 41 degrees.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.80f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.2, 0);
				World world = loc.getWorld();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.05f);
				double range = mParameters.getAttackRange();
				
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, -18, 0, 210, isOffhand(), 8, 0, 0, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Cast 3 matches no switch case, so the cone falls back to the 0.5 default.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.80f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
				}
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				// This is the last step of the string. It starts higher, adds a dragon-flap sound,
				// and adds white ash to its trail.
				Location loc = mEntity.getLocation().add(0, 1.25, 0);
				World world = loc.getWorld();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.95f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
				double range = mParameters.getAttackRange();
				
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, 195, -30, 210, isOffhand(), 8, 0, -10, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Cast 4 has the widest cone, with a threshold of 0.33, about 71 degrees. On a hit
				// it plays a fuller set of sounds than the earlier steps.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.70f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.00f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
				}
			}
		}}));
		
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				// getLocation returns a new Location, so clearing the pitch here flattens only
				// this copy and does not turn the caster.
				loc.setPitch(0);
				World world = loc.getWorld();
				// The extra 0.5 only enlarges the drawn arc. Mechanic 1 reads getAttackRange
				// itself, so the damage sphere is not enlarged.
				double range = mParameters.getAttackRange() + 0.5;
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.0f);
				Utils.drawHalfArc(mPlugin, loc, range - 1.75, -10, 130, 450, isOffhand(), 8, 25, -12, 0.25, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float)(1.1f + 0.2f * 0.5f * (rings / 9.0))), 0f, 0f, 0f, 1f, 1, l, 40);
					if (rings >= 7) {
						ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
						ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					}
				});
				// Passing 4 has no effect on mechanic 1, which always uses multiplier index 4 and
				// ignores its cast argument.
				if (((BasicAttackMechanic) mCastMechanics.get(1)).execute(4, damage)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.70f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.00f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
					world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
				}
				
				// A single follow-up runs two ticks later. It reads the caster's location at that
				// moment, so if the caster has moved, the burst appears at the new spot.
				new BukkitRunnable() {
					int t = 0;
					@Override
					public void run() {
						++t;
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);
						
						// The burst is centred 0.15 blocks above the caster's feet.
						Location l = mEntity.getLocation().add(0, 0.15, 0);
						l.setPitch(0f);
						l.setYaw(0f);
						Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 
								0, 0, 0, 0, 65,
								1.5f, false, ParticleEffect.CRIT_MAGIC);
						Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 
								0, 0, 0, 0, 50,
								0.4f, false, ParticleEffect.SMOKE_NORMAL);
						// This final burst is visual and audio only. No damage is dealt after the
						// delay.
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
					}
				}.runTaskLater(plugin, 2);
			}
		};
	}
}
