/*
 * Builds the light axe combo: five ordered basic swings plus an enhanced attack, stored in the
 * inherited fields mAttacks and mEnhancedAttack. Each swing plays swing sounds, draws an arc with
 * drawAxeArc, then ray-traces along the look direction to find one primary target. That target
 * takes the full combo multiplier. Every other damageable entity inside a forward cone takes 20%
 * of it with reduced knockback. If anything was hit, the swing plays impact sounds. The enhanced
 * attack schedules a repeating task that performs two half-damage swings two ticks apart and
 * cancels itself after the second.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class AxeLight extends AutoAttackString
{

	/**
	 * Passes the "axe_light" id to the superclass first, then fills both attack fields, so they
	 * hold this class's attacks once construction finishes.
	 */
	public AxeLight(Core plugin, Player player)
	{
		super("axe_light", plugin, player);

		// List order matters: the swing at index i reads FIVE_HIT_COMBO_MULTIPLIERS[i], so the
		// five entries line up with the five multiplier slots.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
				new AbilityBasicAttack()
				{
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
					{
						// The origin is raised 1.1 blocks above the feet and is used for the ray
						// trace and the cone test. The nearby-entity box below is centred on the
						// unraised feet location instead.
						Location loc = player.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						// The direction comes from the copied location's yaw and pitch, so looking
						// up or down tilts both the ray and the cone.
						Vector dir = loc.getDirection().normalize();

						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.90f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.7f);

						double range = weapon.mAttackRange;
						// The arc is drawn at the weapon's attack range before any hit is tested.
						// Across the swings, the angle arguments and the final boolean are the
						// values that vary.
						drawAxeArc(plugin, player, loc, range, 240, 0, 135, mirrored, 1.25, 4, 0, 0, 1, false);

						boolean hit = false;
						Entity target = null;
						// A ray size of 0.5 widens each candidate's hitbox, so near-misses still
						// connect. The result is null when nothing passes the canBeDamaged filter
						// along the ray.
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							// getHitEntity can be null even when a result exists, for example if a
							// block ended the trace, hence the second check.
							target = result.getHitEntity();
							if (target != null)
							{
								// This cast relies on canBeDamaged having accepted only
								// LivingEntity instances in the trace filter.
								LivingEntity enemy = (LivingEntity) target;
								// The primary hit uses damage times the first combo multiplier
								// with no reduction. For example, with damage 2 and multiplier m,
								// the target gets 2m and cone hits below get 0.4m.
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0]));
								// Particles are centred at half the target's height rather than at
								// its feet.
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
								hit = true;
							}
						}

						// The box half-extents are range horizontally and 5 vertically. With range
						// 3 this is a 6×10×6 box, so tall vertical gaps still qualify.
						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							// Comparing UUIDs skips the primary target, so it is never damaged
							// twice by one swing.
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								// The vector from chest origin to entity feet is normalized, so
								// the dot product below is the cosine of the angle off the look
								// direction.
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								// A dot above 0.6 means within about 53 degrees of the look
								// direction. No distance check follows, so a box-corner entity up
								// to about 1.41×range horizontally can still be hit.
								if (toMobVector.dot(dir) > 0.6)
								{
									LivingEntity enemy = (LivingEntity) e;
									// Secondary hits deal 20% of the primary multiplier, and
									// knockbackBonus is -40.
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.2).target(enemy).attackType(AttackType.MELEE).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
									hit = true;
								}
							}
						}

						// Impact sounds play once per swing no matter how many entities were hit,
						// and not at all on a whiff.
						if (hit)
						{
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.10f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
						}
					}
				},
				new AbilityBasicAttack()
				{
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
					{
						Location loc = player.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();

						// This swing matches the first except for lower pitches, its arc angle and
						// the use of multiplier slot 1.
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.6f);

						double range = weapon.mAttackRange;
						drawAxeArc(plugin, player, loc, range, 315, 0, 135, mirrored, 1.25, 4, 0, 0, 1, false);

						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							target = result.getHitEntity();
							if (target != null)
							{
								LivingEntity enemy = (LivingEntity) target;
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1]));
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
								hit = true;
							}
						}

						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								if (toMobVector.dot(dir) > 0.6)
								{
									LivingEntity enemy = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1] * 0.2).target(enemy).attackType(AttackType.MELEE).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
									hit = true;
								}
							}
						}

						if (hit)
						{
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.10f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
						}
					}
				},
				new AbilityBasicAttack()
				{
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
					{
						Location loc = player.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();

						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.8f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);

						double range = weapon.mAttackRange;
						// The third swing changes several arc arguments, and its cone check below
						// is wider.
						drawAxeArc(plugin, player, loc, range, 170, 0, 195, mirrored, 1.25, 4, 15, 0, 1, false);

						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							target = result.getHitEntity();
							if (target != null)
							{
								LivingEntity enemy = (LivingEntity) target;
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2]));
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
								hit = true;
							}
						}

						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								// 0.4 widens the cone to roughly 66 degrees, so this swing catches
								// more side targets than swings one and two.
								if (toMobVector.dot(dir) > 0.4)
								{
									LivingEntity enemy = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * 0.2).target(enemy).attackType(AttackType.MELEE).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
									hit = true;
								}
							}
						}

						if (hit)
						{
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.10f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
						}
					}
				},
				new AbilityBasicAttack()
				{
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
					{
						Location loc = player.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();

						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.0f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 1.0f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

						double range = weapon.mAttackRange;
						// The fourth swing's arc uses different angle arguments from the earlier
						// swings.
						drawAxeArc(plugin, player, loc, range, 70, 15, 180, mirrored, 1.25, 4, 0, 20, 1, false);

						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							target = result.getHitEntity();
							if (target != null)
							{
								LivingEntity enemy = (LivingEntity) target;
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3]));
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
								hit = true;
							}
						}

						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								// 0.66 narrows the cone to about 48.7 degrees, tighter than the
								// earlier swings.
								if (toMobVector.dot(dir) > 0.66)
								{
									LivingEntity enemy = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3] * 0.2).target(enemy).attackType(AttackType.MELEE).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
									hit = true;
								}
							}
						}

						if (hit)
						{
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.10f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
						}
					}
				},
				new AbilityBasicAttack()
				{
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
					{
						Location loc = player.getLocation().add(0,1.1,0);
						World world = loc.getWorld();
						Vector dir = loc.getDirection().normalize();

						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
						// The extra zombie-infect sound and the true final arc argument set this
						// closing swing apart from the first four.
						world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);

						double range = weapon.mAttackRange;
						drawAxeArc(plugin, player, loc, range, 285, -15, 165, mirrored, 1.25, 4, 0, 20, 1, true);

						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							target = result.getHitEntity();
							if (target != null)
							{
								LivingEntity enemy = (LivingEntity) target;
								// Slot 4 is the last multiplier, and the enhanced attack below
								// reuses it.
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4]));
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
								// Only this swing adds an explosion puff on the primary target as
								// well as the crit particles.
								ParticleEffect.EXPLOSION_NORMAL.display(enemy, 0f, 0f, 0f, 0.2f, 10, eloc, 40);
								hit = true;
							}
						}

						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								if (toMobVector.dot(dir) > 0.66)
								{
									LivingEntity enemy = (LivingEntity) e;
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2).target(enemy).attackType(AttackType.MELEE).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.EXPLOSION_NORMAL.display(enemy, 0f, 0f, 0f, 0.2f, 10, eloc, 40);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 40, eloc, 40);
									hit = true;
								}
							}
						}

						if (hit)
						{
							// The finisher swaps the strong-attack sound for a crit sound and
							// lowers the strip pitch.
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
							world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 1.15f);
						}
					}
				}
			));

		// Enhanced attack: two half-damage swings, one every 2 ticks
		mEnhancedAttack = new AbilityBasicAttack()
		{
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored)
			{
				// Each of the two enhanced swings gets half the damage. Together they match one
				// full fifth-swing primary hit if both connect on the same target.
				damage *= 0.5;

				// The location and direction are captured once at activation. The second swing
				// reuses them even if the player has moved or turned during the two ticks.
				Location loc = player.getLocation().add(0,1.1,0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();

				// The damage parameter is reassigned above, so it is not effectively final. This
				// final copy is what the anonymous runnable can capture.
				final double finalDamage = damage;
				BukkitRunnable runnable = new BukkitRunnable()
				{
					// t counts completed runs and indexes angles. It is 0 on the first run and 1
					// on the second.
					int t = 0;
					// There is one arc angle per run, so only two runs are valid. A third run
					// would index past the array.
					final int[] angles = new int[] {190, 285};
					final double range = weapon.mAttackRange;

					@Override
					public void run()
					{
						final int angle = angles[t];

						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
						// The pitches step down per run: the infect sound goes 1.65 then 1.5, and
						// the arrow sound goes 0.8 then 0.5.
						world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f - 0.15f * t);
						world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f - 0.3f * t);
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f - 0.3f * t);

						// t is incremented before the arc and hit code. From here on t is 1 on the
						// first run and 2 on the second, which selects the finisher effects here
						// and the crit sound at the end.
						t++;
						// On the second run this plays the flap, the circle bursts and the
						// explosion. Cancelling only stops future runs, so the arc and hit tests
						// below still execute this run.
						if (t >= 2)
						{
							world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
							Location l = player.getLocation().add(0, 0.15, 0);
							// Zeroing pitch and yaw lays the particle circles flat around the feet
							// regardless of where the player is looking.
							l.setPitch(0);
							l.setYaw(0);
							Utils.drawParticleCircleExplosion(player, l, 0.0, 0.5, 0.0, 0, 0, 0.0, 0.0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(player, l, 0.0, 0.5, 0.0, 0, 0, 0.0, 0.0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 15, player.getLocation(), 40);
							this.cancel();
						}

						// The arc is drawn a quarter block beyond the range that the ray trace and
						// box actually use.
						drawAxeArc(plugin, player, loc, range + 0.25, angle, 0, 165, mirrored, 1.25, 4, 0, 0, 1.1f, true);

						boolean hit = false;
						Entity target = null;
						RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
						if (result != null)
						{
							target = result.getHitEntity();
							if (target != null)
							{
								LivingEntity enemy = (LivingEntity) target;
								// The primary hit uses half damage times the fifth multiplier. For
								// example, with damage 2 it gets 1×m on each of the two runs.
								data.abilityDamage(new DamageParameters(enemy).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4]));
								Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);
								ParticleEffect.EXPLOSION_NORMAL.display(enemy, 0f, 0f, 0f, 0.2f, 5, eloc, 40);
								ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 45, eloc, 40);
								hit = true;
							}
						}

						for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range))
						{
							if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(player, e))
							{
								Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

								// 0.3 is the widest cone in the class, about 72.5 degrees off the
								// look direction.
								if (toMobVector.dot(dir) > 0.3)
								{
									LivingEntity enemy = (LivingEntity) e;
									// The cone hit takes 20% of the halved value, for example 0.2m
									// per run when damage is 2.
									data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(finalDamage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2).target(enemy).knockbackBonus(-40));
									Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
									ParticleEffect.EXPLOSION_NORMAL.display(enemy, 0f, 0f, 0f, 0.2f, 5, eloc, 40);
									ParticleEffect.CRIT_MAGIC.display(enemy, 0f, 0f, 0f, 0.8f, 45, eloc, 40);
									hit = true;
								}
							}
						}

						if (hit)
						{
							world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
							// Because t was already incremented, the first run plays the knockback
							// sound and the second plays the crit sound.
							world.playSound(loc, t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
						}
					}
				};
				// There is no initial delay, then one run every 2 ticks, so both swings land about
				// a tenth of a second apart at 20 ticks per second.
				runnable.runTaskTimer(plugin, 0, 2);
			}
		};
	}

}
