/*
 * Defines a short-bow auto-attack string: a four-step combo kept in mAttacks, plus an enhanced
 * attack with a full and a weak form. Each step plays layered sounds and launches arrows through
 * the inherited fireArrow. Multi-arrow steps fire the first arrow at once and schedule the rest
 * with Bukkit tasks, whose delays are fractions of the weapon's attack-speed time. Each scheduled
 * shot rebuilds its launch point from the player's position and facing at that moment. Paired
 * shots use a 0.25-block offset rotated by pitch and yaw, taken at 0° for one arrow and 180° for
 * the other, so they leave from opposite sides.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BowShort extends AutoAttackString {
	public BowShort(Core plugin, Player player) {
		super("bow_short", plugin, player);

		// Each entry is one combo step, in order, and each step reads its damage factor from the
		// matching index 0 to 3 of Constants.FOUR_HIT_COMBO_MULTIPLIERS, so the list order must
		// stay aligned with that array.
		mAttacks = new ArrayList<>(Arrays.asList(
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 2.0f);
						// The opening shot leaves 1.7 blocks above the player's location, higher
						// than the 1.5 used by every later shot.
						fireArrow(plugin, player, player.getLocation().add(0, 1.7, 0), weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2.0, 5, 0.6f);
					}
				},
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.2f);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.65f);
						fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2.0, 5, 0.6f);
					}
				},
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						// At 0° the offset starts as (0.25, 0, 0); the Z rotation by 0 leaves it
						// unchanged, then it is tilted by the negated pitch and turned by yaw so
						// it follows where the player faces.
						Location loc = player.getLocation().add(0, 1.5, 0);
						double radian = Math.toRadians(0);
						Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
						vec = VectorUtils.rotateZAxis(vec, 0);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						loc.add(vec);

						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);

						// Each of the two arrows carries half the third multiplier, so the pair
						// together equals one full hit.
						fireArrow(plugin, player, loc, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2, 2.0, 5, 0.6f);

						// The second arrow waits a third of the attack-speed time, truncated by
						// integer division (10 ticks gives 3). It rebuilds its location when it
						// runs, so it tracks any movement or turning during the delay.
						new BukkitRunnable() {

							@Override
							public void run() {
								Location loc = player.getLocation().add(0, 1.5, 0);
								// At 180° cos is -1 and sin is nearly 0, giving roughly (-0.25, 0,
								// 0), the mirror of the first offset.
								double radian = Math.toRadians(180);
								Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
								vec = VectorUtils.rotateZAxis(vec, 0);
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
								loc.add(vec);
								player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
								player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
								fireArrow(plugin, player, loc, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2, 2.0, 5, 0.6f);
							}
						}.runTaskLater(plugin, weapon.getAttackSpeedTime() / 3);
					}
				},
				new AbilityBasicAttack() {
					@Override
					public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.25f);
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
						// The finisher uses the fourth multiplier and the longer fireArrow
						// overload, with larger numeric arguments than the three earlier steps.
						fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 2.25, 7, 1.25f, true, true, 2);
					}
				}));

		// The full form fires three arrows of damage / 3 each, so the volley totals the given
		// damage: one now and two from a repeating task.
		mEnhancedAttack = new AbilityBasicAttack() {
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				// pitch is a one-element array so the timer task can raise it between shots; a
				// captured plain local would have to stay effectively final.
				float[] pitch = {1.3f};
				// Range is 10% beyond the weapon's attack range, e.g. 8.0 becomes 8.8.
				double range = weapon.mAttackRange * 1.1;
				Location[] loc = {player.getLocation().add(0, 1.5, 0)};
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);

				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				fireArrow(plugin, player, loc[0], weapon, damage / 3, 2.5, 1.35f, 5, 1.3f, true, false, 1, false, range);

				// The timer starts after a quarter of the attack-speed time and repeats at that
				// interval; with integer division, 10 ticks gives 2-tick steps.
				new BukkitRunnable() {
					// t counts timer runs: run 1 fires the mirrored arrow, and run 2 fires a
					// centred arrow and ends the volley.
					int t = 0;
					@Override
					public void run() {
						t++;
						// The arrow-shoot pitch climbs 1.3, 1.5, 1.7 across the three shots, while
						// the crossbow pitch 1.2 + 0.25t gives 1.45, then 1.7.
						pitch[0] += 0.2f;
						Location loc = player.getLocation().add(0, 1.5, 0);
						// Only the first timer shot is offset; at t = 2 the arrow leaves 1.5
						// blocks straight above the player.
						if (t <= 1) {
							double radian = Math.toRadians(180);
							Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
							vec = VectorUtils.rotateZAxis(vec, 0);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							loc.add(vec);
						}

						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f + 0.25f * t);
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						// t == 2 passes true in this argument only for the last arrow of the
						// volley.
						fireArrow(plugin, player, loc, weapon, damage / 3, 2.5, 1.35f, 5, 1.3f, true, t == 2, 1, false, range);
						// Cancelling after the second run keeps the timer to exactly two arrows,
						// and the firework sound and particles mark the end.
						if (t >= 2) {
							this.cancel();

							player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);

							// Location.add changes the object it is called on, so lifting loc by
							// 0.1 for the first circle also raises the point used by the smoke
							// circle.
							loc = player.getLocation();
							Utils.drawParticleCircleExplosion(player, loc.add(0, 0.1, 0), 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(player, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

							ParticleEffect.EXPLOSION_NORMAL.display(
									player,
									0,
									0,
									0,
									0.15f,
									15,
									player.getLocation(),
									40);
						}
					}
				}.runTaskTimer(plugin, weapon.getAttackSpeedTime() / 4, weapon.getAttackSpeedTime() / 4);
			}

			@Override
			public void weakAttack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
				float[] pitch = {1.3f};
				// Range scales with damage but is capped at 0.8: damage 0.5 gives half the
				// weapon's range, and any damage of 0.8 or more gives 80%.
				double range = weapon.mAttackRange * Math.min(damage, 0.8);
				Location[] loc = {player.getLocation().add(0, 1.5, 0)};
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);

				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				// Weak shots carry half the damage each and pass false where the full form passes
				// true, with smaller values (1.5 and 0.8f against 2.5 and 1.3f).
				fireArrow(plugin, player, loc[0], weapon, damage / 2, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range);

				// The single follow-up arrow runs after a quarter of the attack-speed time, from
				// the mirrored side.
				new BukkitRunnable() {

					@Override
					public void run() {
						// The shared pitch rises from 1.3 to 1.5, so the second shot sounds
						// higher.
						pitch[0] += 0.2f;
						Location loc = player.getLocation().add(0, 1.5, 0);
						double radian = Math.toRadians(180);
						Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0.0, FastMath.sin(radian) * 0.25);
						vec = VectorUtils.rotateZAxis(vec, 0);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						loc.add(vec);

						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.4f);
						player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
						player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						fireArrow(plugin, player, loc, weapon, damage / 2, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range);
					}

				}.runTaskLater(plugin, weapon.getAttackSpeedTime() / 4);
			}
		};
	}
}
