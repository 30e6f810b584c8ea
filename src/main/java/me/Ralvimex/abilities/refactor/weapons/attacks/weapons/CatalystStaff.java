/*
 * Defines the catalyst staff's attack string: a four-hit combo plus an enhanced attack, each
 * playing layered sounds, drawing a particle slash in front of the wielder and launching a bolt or
 * beam along the view direction. The two cast mechanics registered first deal magical melee damage
 * to whatever getMechanicTarget returns, one at the given multiplier and one at a fifth of it. The
 * combo hits scale damage by the shared four-hit multiplier table by position. The enhanced attack
 * reuses the fourth hit's stab and adds ground bursts.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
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
import org.bukkit.util.Vector;

public class CatalystStaff extends AttackString
{
	private static final float STAFF_BASE_SIZE = 1;
	/**
	 * Fills the inherited fields in order: id, weapon type, the cast mechanics, then the combo
	 * list and the enhanced attack.
	 */
	public CatalystStaff(Core plugin)
	{
		super(plugin);
		mId = "catalyst_staff";
		mWeaponType = WeaponType.CATALYST;
		// Returns true only when damage was applied. It returns false when the target is not a
		// LivingEntity or Utils.canBeDamaged rejects it for the wielder.
		mCastMechanics.add(((BasicAttackMechanic) (attackIndex, damage) -> {
			final Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
				// Damage is tagged MAGICAL yet MELEE, and carries the attack string's mParameters,
				// so the caller's damage value acts only as a multiplier here.
				DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(mParameters).damageType(DamageType.MAGICAL).attackType(AttackType.MELEE)
						.damageMultiplier(damage);

				mData.skillDamage(info);
				return true;
			}
			return false;
		}));
		// Same checks as the first mechanic, but the multiplier is cut to a fifth. For example, a
		// damage of 1.5 becomes 0.3.
		mCastMechanics.add(((BasicAttackMechanic) (attackIndex, damage) -> {
			final Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
				DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(mParameters).damageType(DamageType.MAGICAL).attackType(AttackType.MELEE)
						.damageMultiplier(damage * 0.2);

				mData.skillDamage(info);
				return true;
			}
			return false;
		}));
		// Order matters: element i scales its bolt by FOUR_HIT_COMBO_MULTIPLIERS[i], so reordering
		// or adding entries shifts which multiplier each hit uses and needs a table of matching
		// length.
		mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack()
		{

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				// The slash is drawn from 1.1 above the feet, while sounds play at the feet and
				// the bolt starts at 1.25. The direction comes from this location's yaw and pitch,
				// so it follows where the wielder looks.
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.9f);
				// The fourth argument is 230 here, -20 and 130 on the next two hits, and the other
				// arguments match, so the three hits differ only in where the arc is drawn.
				Utils.drawHalfArc(plugin, loc, 2.5, 230, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) ->
				{
					// Each point's dust colour blends from light blue toward white by ring/4 and
					// grows by 0.1 per ring. At ring 2 the blend factor is 0.5 and the size is
					// 1.2.
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
					// Electric sparks are added only on rings 3 and above.
					if (ring >= 3)
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
				});
				// The entity and color parameters of attack are unused; only damage feeds the
				// bolt, scaled by the first combo multiplier.
				fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * damage, 0.75, 3, 1.75f);
			}
		}, new BasicAttack()
		{

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				// Same sound set as the first hit with lower pitches.
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.75f);
				Utils.drawHalfArc(plugin, loc, 2.5, -20, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) ->
				{
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
					if (ring >= 3)
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
				});
				fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage, 0.75, 3, 1.75f);
			}
		}, new BasicAttack()
		{

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				// Pitches here are raised above the first hit's.
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 1f);
				Utils.drawHalfArc(plugin, loc, 2.5, 130, 0, 150, isOffhand(), 4, 0, 0, 0.25, (l, ring) ->
				{
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
					if (ring >= 3)
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
				});
				fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage, 0.75, 3, 1.75f);
			}
		}, new BasicAttack()
		{

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				// The finisher swaps the sweep sound for the riptide sound and draws a curved stab
				// instead of a half arc.
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.85f);
				Utils.drawCurvedStab(plugin, loc, 0.3, 3.0, -170, -30, 50, isOffhand(), 4, 0, 0, 0.25, (l, ring) ->
				{
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
					if (ring >= 3)
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
				});
				// Unlike the first three hits, which pass 3, this bolt passes 6 as its fifth
				// argument.
				fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] * damage, 0.75, 6, 1.75f);
			}
		}));

		// Not part of mAttacks; the enhanced attack passes the unscaled damage to fireBeam, with
		// no combo multiplier applied.
		mEnhancedAttack = new BasicAttack()
		{

			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
				World world = loc.getWorld();
				Vector dir = loc.getDirection().normalize();
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.3f);
				// Blast and anchor-deplete sounds are what set this apart from the fourth hit's
				// audio.
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.5f);
				world.playSound(mEntity.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.75f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.25f, 0.7f);
				Utils.drawCurvedStab(plugin, loc, 0.3, 3.0, -170, -30, 50, isOffhand(), 4, 0, 0, 0.25, (l, ring) ->
				{
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4d), 1 + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
					if (ring >= 3)
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
				});
				// A separate location just above the feet; zeroing yaw and pitch strips the
				// wielder's facing so only position is passed to the circle bursts.
				Location l = mEntity.getLocation().add(0, 0.1, 0);
				l.setYaw(0);
				l.setPitch(0);
				// Three bursts share the same origin and offsets and differ only in count, size
				// and particle type: 70 magic crits, 50 smoke and 40 soul-fire flames.
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.3f, false, ParticleEffect.SMOKE_NORMAL);
				Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 40, 0.25f, false, ParticleEffect.SOUL_FIRE_FLAME);
				// The beam starts at the same 1.25 height as the combo bolts and uses the
				// direction taken before the particles were drawn.
				fireBeam(mEntity.getLocation().add(0, 1.25, 0), dir, damage);
			}
		};
	}
}
