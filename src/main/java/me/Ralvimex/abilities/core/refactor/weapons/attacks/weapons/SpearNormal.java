/*
 * Builds the spear's five-step basic combo and its enhanced attack. Each combo step plays swing
 * sounds, draws a particle shape through the Utils drawing helpers, then runs one shared cast
 * mechanic with its step index and damage. That mechanic deals full damage to the first damageable
 * entity along the aim ray, deals reduced damage to every other damageable entity inside a cone,
 * and returns whether anything was hit so the caller can add impact sounds. It reads mEntity,
 * mParameters and mData from the superclass when it runs, not when it is built. The enhanced
 * attack runs a half-damage sweep at step 3, then schedules a step-4 double stab four ticks later.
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

public class SpearNormal extends AttackString
	{

	public SpearNormal(Core plugin)
		{
		super(plugin);

		mId = "spear_normal";
		mWeaponType = WeaponType.SPEAR;

		// The only cast mechanic, registered at position 0. Every attack below fetches it with
		// get(0) and casts it, so it must stay first in mCastMechanics. The index picks both the
		// cone width and the entry of FIVE_HIT_COMBO_MULTIPLIERS, so callers pass 0 to 4.
		mCastMechanics.add((BasicAttackMechanic) (index, damage) ->
		{
			// Cosine threshold for the secondary-hit cone, compared against a dot product of unit
			// vectors. For example, 0.9 admits entities within about 25.8 degrees of the aim, 0.45
			// within about 63.3 degrees, and 0.8 within about 36.9 degrees. The 0.5 default, about
			// 60 degrees, applies only to an index outside 0 to 4.
			double angle = 0.5;
			switch (index)
				{
				case 0 :
				case 1 :
					angle = 0.9;
					break;
				case 2 :
					angle = 0.6;
					break;
				case 3 :
					angle = 0.45;
					break;
				case 4 :
					angle = 0.8;
					break;
				}

			// Origin is 1.1 blocks above the feet. The Location from getLocation keeps the
			// entity's yaw and pitch, so getDirection follows where it is looking.
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			World world = loc.getWorld();
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange();

			boolean hit = false;
			Entity target = null;

			// Sweeps a ray of radius 0.5 up to the attack range and keeps only entities that
			// Utils.canBeDamaged accepts for the attacker. A null result means nothing was in
			// line.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(mEntity, entity));
			if (result != null)
				{
				target = result.getHitEntity();
				if (target != null)
					{
					// The cast relies on the ray filter passing only LivingEntity instances, since
					// any other entity type would throw here.
					LivingEntity le = (LivingEntity) target;

					// The primary target takes the full step multiplier. For example, damage 10 at
					// step 2 deals 10 times FIVE_HIT_COMBO_MULTIPLIERS[2].
					mData.skillDamage(new DamageParameters(le)
						.attackParameters(mParameters)
						.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[index])
						.attackType(AttackType.MELEE));

					// Effects are centred at the target's mid-height instead of at its feet.
					Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
					// Only the finisher, index 4, gets the larger burst with smoke. The same split
					// is repeated for secondary hits below.
					if (index >= 4)
						{
						ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0.0f, 0.0f, 0.8f, 65, eloc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 15, eloc, 40);
						ParticleEffect.SMOKE_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 20, eloc, 40);
						}
					else
						{
						ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0.0f, 0.0f, 0.8f, 50, eloc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 8, eloc, 40);
						}

					hit = true;
					}
				}

			// Secondary hits: every other damageable entity inside the cone in front of the attacker
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5.0D, range))
				{
				// Skips the primary target so it is not damaged a second time at the reduced rate.
				if (target != null && target.getUniqueId().equals(e.getUniqueId())) continue;
				if (!Utils.canBeDamaged(mEntity, e)) continue;

				// Unit vector from the eye-height origin to the entity's feet. If the two points
				// coincide, normalize yields NaN components, the dot comparison is false, and the
				// entity is not hit. Candidates come from a box centred on the attacker's feet
				// with half-widths range, 5 and range, so a box corner can sit up to about 1.41
				// times range away horizontally.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				if (toMobVector.dot(dir) > angle)
					{
					LivingEntity le = (LivingEntity) e;

					// Secondary hits take 20 percent of the primary multiplier and a knockback
					// bonus of -40. For example, damage 10 with a multiplier of 1.0 deals 2.0
					// here.
					mData.skillDamage(new DamageParameters(le)
						.attackParameters(mParameters)
						.damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[index] * 0.2)
						.attackType(AttackType.MELEE)
						.knockbackBonus(-40D));

					Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
					if (index >= 4)
						{
						ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0.0f, 0.0f, 0.8f, 65, eloc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 15, eloc, 40);
						ParticleEffect.SMOKE_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 20, eloc, 40);
						}
					else
						{
						ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0.0f, 0.0f, 0.8f, 50, eloc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 8, eloc, 40);
						}

					hit = true;
					}
				}

			// True if the primary target or any secondary entity was damaged. The attacks use this
			// to decide whether to play impact sounds.
			return hit;
			});

		// List order is combo order. Each entry passes its own position as the mechanic index, so
		// reordering entries without changing those literals would mismatch cone widths and
		// multipliers.
		mAttacks = new ArrayList<>(Arrays.asList(
			new BasicAttack()
				{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
					// Step 0 is a single curved stab from 1.1 blocks above the feet.
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);

					double range = mParameters.getAttackRange();

					Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.25, 175, -20, 100, isOffhand(), 5, 0, 0, 0.25,
						(l, ring) ->
						{
						// Colour moves toward the end of the transition as ring increases and
						// particle size grows by 0.05 per ring. For example, ring 3 gives
						// transition factor 1.0 and size 1.45. Rings 3 and above add ash and
						// sparks.
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

						if (ring >= 3)
							{
							ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
							}
						});

					// Damage is resolved right after the draw call is made. The trident hit sound
					// plays only when the mechanic reports a hit.
					if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage))
						{
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
						}
					}
				},
			new BasicAttack()
				{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
					// Step 1 starts from a lower origin, 1.0 blocks up. It differs from step 0
					// only in this height, the sound pitches, and two drawCurvedStab arguments (35
					// instead of 175, and 4 instead of 0).
					Location loc = mEntity.getLocation().add(0, 1.0, 0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

					double range = mParameters.getAttackRange();

					Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.25, 35, -20, 100, isOffhand(), 5, 0, 4, 0.25,
						(l, ring) ->
						{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

						if (ring >= 3)
							{
							ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
							}
						});

					if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage))
						{
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
						}
					}
				},
			new BasicAttack()
				{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.9f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.85f);

					double range = mParameters.getAttackRange();

					// Step 2 draws a half arc sized range - 2 instead of a stab. For example, an
					// attack range of 4 passes 2.
					Utils.drawHalfArc(mPlugin, loc, range - 2, 120, 0, 180, isOffhand(), 11, 0, 0, 0.25,
						(l, rings) ->
						{
						if (rings <= 4) ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0, 1, l, 40);
						// Here the factor is rings / 9.0, so at ring 9 the transition reaches 1.0
						// and the size reaches 1.2 + 0.1 = 1.3. CRIT appears only on rings up to 4
						// and sparks only from ring 8.
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.2f + 0.1f * (rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
						if (rings >= 8) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
						});

					if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage))
						{
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
						}
					}
				},
			new BasicAttack()
				{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();

					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.0f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.8f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.7f);

					double range = mParameters.getAttackRange();
					// Same arc as step 2 except for the fourth argument, -14 instead of 120, and
					// lower sound pitches. Its index 3 gives the widest cone, 0.45.
					Utils.drawHalfArc(mPlugin, loc, range - 2, -14, 0, 180, isOffhand(), 11, 0, 0, 0.25,
						(l, rings) ->
						{
						if (rings <= 4) ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0, 1, l, 40);
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.2f + 0.1f * (rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
						if (rings >= 8) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
						});

					if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage))
						{
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
						}
					}
				}, new BasicAttack()
				{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.2f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

					// The 0.5 added here is removed again in both drawCurvedStab calls (range -
					// 0.5), so the stabs get the plain attack range. The mechanic reads its own
					// reach from mParameters and ignores this local.
					double range = mParameters.getAttackRange() + 0.5;

					// The finisher draws two stabs whose only differing argument is 45 versus
					// -135, values 180 apart. Extra particles start at ring 2 instead of 3.
					Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, 45, -15, 100, isOffhand(), 3, 0, 0, 0.25,
						(l, ring) ->
						{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

						if (ring >= 2)
							{
							ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
							}
						});

					Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, -135, -15, 100, isOffhand(), 3, 0, 0, 0.25,
						(l, ring) ->
						{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

						if (ring >= 2)
							{
							ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
							}
						});

					// The finisher's hit adds knockback and crit sounds on top of the trident hit.
					if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, damage))
						{
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
						}
					}
				}
		));

		// Sweep once, then stab twice after a short delay
		mEnhancedAttack = new BasicAttack()
			{
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
				// Halves the incoming damage before both parts of the enhanced attack. For
				// example, 20 becomes 10 for the sweep and 10 again for the delayed stab, each
				// then scaled by its step multiplier.
				damage *= 0.5;

				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();

				// A separate copy is needed because damage is reassigned above, and the anonymous
				// runnable can capture only effectively final locals.
				double finalDamage = damage;
				double range = mParameters.getAttackRange();

				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.95f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);

				// The sweep is a 9-ring half arc, with 40 in the slot where steps 2 and 3 pass 0.
				Utils.drawHalfArc(mPlugin, loc, range - 2, 110, 40, 180, isOffhand(), 9, 0, 0, 0.25,
					(l, rings) ->
					{
					if (rings <= 4) ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0, 1, l, 40);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9.0), (float) (1.2f + 0.1f * (rings / 9.0))), 0, 0, 0, 1, 1, l, 40);
					if (rings >= 8) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
					});

				// Reuses step index 3, so the sweep gets the 0.45 cone and the step-3 multiplier.
				if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage))
					{
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
					}

				// Runs four ticks after the sweep. The drawings reuse loc captured at cast time,
				// while the mechanic re-reads mEntity's current location, so effects and hits can
				// diverge if the attacker moves during the delay.
				new BukkitRunnable()
					{
					@Override
					public void run()
						{
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
						world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.35f);
						world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

						Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, 45, -15, 100, isOffhand(), 3, 0, 0, 0.25,
							(l, ring) ->
							{
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

							if (ring >= 2)
								{
								ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
								}
							});

						Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, -135, -15, 100, isOffhand(), 3, 0, 0, 0.25,
							(l, ring) ->
							{
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3.0), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);

							if (ring >= 2)
								{
								ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
								ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
								ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
								}
							});

						// Uses finisher index 4 with the halved damage.
						if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, finalDamage))
							{
							world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
							}
						}
					}.runTaskLater(plugin, 4);
				}
			};
		}

	}
