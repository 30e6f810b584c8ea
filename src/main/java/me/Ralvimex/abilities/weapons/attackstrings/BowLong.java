/*
 * Builds a four-step bow attack string and an enhanced finisher. Each step plays layered shot
 * sounds, then passes a spawn point and tuning values to the inherited fireArrow. The constructor
 * fills mAttacks with four anonymous AbilityBasicAttack objects, and the entry at position n reads
 * FOUR_HIT_COMBO_MULTIPLIERS[n] as its damage scale. It also sets mEnhancedAttack, which has both
 * a full and a weak variant. The first two steps shift the spawn point sideways before firing,
 * while the rest fire from 1.5 blocks above the feet through a longer fireArrow overload.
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
import org.bukkit.util.Vector;

public class BowLong extends AutoAttackString
{
	public BowLong(Core plugin, Player player)
	{
		super("bow_long", plugin, player);

		// List order matters because each entry reads the multiplier index that matches its
		// position, so reordering entries without their indices would pair a shot with another
		// step's damage scale.
		mAttacks = new ArrayList<AbilityBasicAttack>(Arrays.asList(
			new AbilityBasicAttack() // Attack A
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
				                   boolean mirrored)
				{
					// The point is raised 1.5 blocks so the arrow starts near head height instead
					// of at the feet.
					Location loc = player.getLocation().add(0, 1.5, 0);
					// At 180 degrees, cos is -1 and sin is effectively 0, which gives an unrotated
					// offset of (-0.2, 0, 0).
					double radian = Math.toRadians(180);
					Vector vec = new Vector(FastMath.cos(radian) * 0.2, 0, FastMath.sin(radian) * 0.2);
					// Rotating about Z by 0 leaves the vector unchanged, and the negated pitch and
					// then the yaw turn the side offset to follow the player's facing.
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);
					// Sounds play at a fresh location at the player's feet, not at the shifted
					// loc.
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.25f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.75f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.4f);

					// Attacks A and B share every fireArrow argument except the multiplier index
					// and the side of the offset.
					fireArrow(plugin, player, loc, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2.0, 5, 0.6f);
				}
			},
			new AbilityBasicAttack() // Attack B
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
				                   boolean mirrored)
				{
					Location loc = player.getLocation().add(0, 1.5, 0);
					// At 0 degrees the offset is (0.2, 0, 0), mirroring Attack A so the two shots
					// leave from opposite sides.
					double radian = Math.toRadians(0);
					Vector vec = new Vector(FastMath.cos(radian) * 0.2, 0, FastMath.sin(radian) * 0.2);
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.15f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.3f);

					fireArrow(plugin, player, loc, weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2.0, 5, 0.6f);
				}
			},
			new AbilityBasicAttack() // Attack C
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
				                   boolean mirrored)
				{
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.15f);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.4f);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.2f);

					// There is no side offset here, and this overload takes extra values beyond
					// the 2.0, 5, 0.6f tuning used by A and B.
					fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], 2.5, 1.5f, 7, 1.25f, true, true, 2, false);
				}
			},
			new AbilityBasicAttack() // Attack D
			{
				@Override
				public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
				                   boolean mirrored)
				{
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.3f);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.65f);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
					player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);

					// Compared with Attack C, this shot raises 2.5 to 3.0, 1.5f to 1.75f, 7 to 8,
					// 1.25f to 1.65f and 2 to 4, and flips the last flag to true.
					fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 3.0, 1.75f, 8, 1.65f, true, true, 4, true);
				}
			}
		));

		mEnhancedAttack = new AbilityBasicAttack()
		{
			@Override
			public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
			                   boolean mirrored)
			{
				Location loc = player.getLocation();
				player.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.35f);
				player.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.65f);
				player.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
				player.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
				player.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.2f);
				player.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.75f);

				// The caller's damage is used instead of a combo multiplier, and the trailing
				// argument is 1.15 times the weapon's attack range; the other values match Attack
				// D except 3.25 and 8.
				fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, damage, 3.25, 1.75f, 8, 1.65f, true, true, 8, true, weapon.mAttackRange * 1.15);
				// Location.add changes loc in place, so the smoke circle on the next line also
				// uses the point 0.1 blocks above the feet, while the explosion below reads a
				// fresh location.
				Utils.drawParticleCircleExplosion(player, loc.add(0, 0.1, 0), 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
				Utils.drawParticleCircleExplosion(player, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, player.getLocation(), 40.0);
			}

			@Override
			public void weakAttack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage,
			                   boolean mirrored)
			{
				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.1f);
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
				player.getWorld().playSound(player.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.2f);

				// This matches Attack C's settings except 2.0 instead of 2.5 and 3 instead of 2,
				// plus a trailing argument of weapon.mAttackRange times damage.
				fireArrow(plugin, player, player.getLocation().add(0, 1.5, 0), weapon, damage, 2.0, 1.5f, 7, 1.25f, true, true, 3, false, weapon.mAttackRange * damage);
			}
		};
	}
}
