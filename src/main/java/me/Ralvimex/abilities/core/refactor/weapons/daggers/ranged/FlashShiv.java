/*
 * Throws a copy of the caster's main-hand dagger as a projectile and starts a delayed slicing
 * burst wherever the dagger stops. If the dagger hits an entity, cast mechanic 0 damages it and
 * the burst starts at the hit point. If it lands on a block, the burst starts there and is raised
 * one block. lightning() draws an expanding ring and a 15-tick charge, then runs five slices, one
 * per tick, and each slice runs cast mechanic 1 on everything around that point. The mechanics and
 * multipliers are looked up by list index, so the order in which they are added matters.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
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

public class FlashShiv extends Skill {
	
	// Orientation of each flash slice, one entry per slice
	private static final float[] YAWS    =    {   38f,  -66f, 151f, -170f, -116f };
	private static final float[] PITCHES =    {  -15f,   -3f, 30.5f, -75f, 7.5f };
	private static final double[] ANGLES =    {   15,   -30,  0,    35,   -20 };
	/**
	 * Used both as the half-size of the cube searched for slice targets and as the radius of the
	 * drawn slice arcs, so targets in the cube's corners can be farther than 3 blocks away.
	 */
	private static final double RADIUS   = 3;

	public FlashShiv(Core plugin) {
		super(plugin);
		mId = "Flash Shiv";
		mName = "Flash Shiv";
		mShortName = "FlSh";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 6;
		mDescription = "Throws a fast-moving Dagger forward which pierces through enemies, dealing %d%% Physical Lightning Damage. Upon landing, a flash of slices erupts from the Dagger, dealing %d%% Physical Lightning Damage per slice to enemies within 3 blocks of it.";
		
		// Index 0 is read by the impact mechanic and index 1 by the slice mechanic, so reordering
		// these lines swaps the two damage values.
		mSkillMultipliers.add(new SkillMultiplier("Dagger Impact Damage", 0.3, 1));
		mSkillMultipliers.add(new SkillMultiplier("Flash Slice Damage", 0.7, 2, 5));
		
		// Impact mechanic (index 0): deals damage only when the target is a LivingEntity and
		// returns false for any other entity. Its multiplier is scaled by skill potency and
		// mCooldown, not by getSkillMultiplier.
		mCastMechanics.add(() -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(
						new DamageParameters(le)
						.attackParameters(mParameters)
						.skill(this)
						.element(AbilityElement.LIGHTNING)
						.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				return true;
			} else return false;
		});
		
		// Slice mechanic (index 1): damages every damageable entity in the box around the mechanic
		// location. It returns true if at least one entity was hit, and the caller uses that to
		// decide whether to play the hit sound.
		mCastMechanics.add(() -> {
			Location l = getMechanicLocation();
			boolean f = false;
			
			for (Entity e : l.getWorld().getNearbyEntities(l, RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					// The cast assumes Utils.canBeDamaged accepts only LivingEntity instances.
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(
							new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.element(AbilityElement.LIGHTNING)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));
					f = true;
				}
			}
			return f;
		});
	}
	
	@Override
	protected void onSuccessfulCast() {
		
		ItemStack item = mEntity.getEquipment().getItemInMainHand();
		// The model change below is made on this clone, not on the held item.
		ItemStack dagger = item.clone();
		// Launch point is 1.25 blocks above the caster's feet, and it keeps the caster's yaw and
		// pitch so getDirection() matches where they look.
		Location l = mEntity.getLocation().add(0, 1.25, 0);
		World w = l.getWorld();
		// Only sizes the cosmetic swing arc. The projectile's own range is set to a fixed 8 below.
		double range = (double) mParameters.getAttackRange();
		
		w.playSound(l, Sound.ITEM_TRIDENT_THROW, 1, 1.5f);
		w.playSound(l, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1, 0.9f);
		w.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 2f);
		
		Utils.drawHalfArc(mPlugin, l, range, 22, 30, 180, isHandMirrored(), 3, 0, 0, 0.25, (loc, t) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), t / 3.0), (float) (0.725f + 0.100f * (t / 3.0))), 0, 0, 0, 1, 1, loc, 40);
			// Sparks are added only on the later steps of the arc, where t has reached 3.
			if (t >= 3)
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.1500f, 3, loc, 40);
		});
		
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
		projectile.setRange(8);

		// Landing on a block passes height = true, so the final burst is drawn one block above the
		// landing point.
		projectile.setOnLand(landed -> {
			
			Location l2 = (Location) landed;
			w.playSound(l2, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
			// The crack particles use the material of the block the dagger hit.
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l2, 40);
			lightning(projectile, l2, true);
			
		});
		
		projectile.onHit((e, loc) -> {
			
			// Impact damage is dealt before the burst starts. The burst here uses height = false,
			// so it stays at the hit location.
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			w.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.3f);
			w.playSound(loc, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, loc, 40);
			lightning(projectile, loc, false);
		});
		
		projectile.onTick((ticked) -> {
			Location l2 = (Location) ticked;
			// Steps back one third of a block three times against the direction of travel. This
			// leaves a one-block trail behind the dagger's current position.
			for (int i = 0; i < 3; i++) {
				l2.add(projectile.getVelocity().normalize().multiply(-0.333));
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.1500f, 1, l2, 40);
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(175, 95, 255), 1), 0, 0, 0, 1, 1, l2, 40);
			}
		});
		
		// getDirection() is a unit vector, so the dagger's starting velocity has length 3.5.
		projectile.shoot(l, l.getDirection().multiply(3.5));
		
	}

	/**
	 * Plays the burst at l. The charge task mutates l in place, raising it when height is true, so
	 * callers should not rely on l afterwards.
	 */
	private void lightning(AbilityProjectile projectile, Location l, boolean height) {
		World w = l.getWorld();
		w.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1f);
		w.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.4f);
		w.playSound(l, Sound.ENTITY_GUARDIAN_ATTACK, 1.5f, 1.4f);
		// Expanding ring: the radius grows by 0.33 each tick and the task cancels once it reaches
		// 3.5. That happens on the 11th tick, at radius 3.63. Each ring has 45 points, at every 8
		// degrees, and its colour shifts by radius / 3.5.
		new BukkitRunnable() {

			double radius = 0;
			final Location loc = l.clone();

			@Override
			public void run() {
				radius += 0.33;
				for (int degree = 0; degree < 360; degree+=8) {
					double radian = Math.toRadians(degree);
					Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
					Location l = loc.clone().add(vec);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (radius / 3.5)), 1), 0, 0, 0, 1, 1, l, 40);
				}
				if (radius >= 3.5) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);

		// Charge phase: puffs particles for 15 ticks, then plays the flash at the same point and
		// schedules the slices.
		new BukkitRunnable() {

			int t = 0;

			@Override
			public void run() {
				t++;
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(175, 95, 255), 1), 0.25f, 0.25f, 0.25f, 1, 2, l, 40);
				if (t >= 15) {
					this.cancel();
					l.add(0, height ? 1 : 0, 0);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 60, l, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.165f, 50, l, 40);
					w.playSound(l, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 2);
					w.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, 2);
					w.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1.25f);
					// Zero pitch keeps the opening 360-degree arc flat.
					l.setPitch(0);
					Utils.drawCleaveArc(mPlugin, l, 3, 0, 0, 360, false, 4, 0, 0, 0.25, 60, (loc, t) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), t / 5.0), 0.75f + 0.100f * t), 0, 0, 0, 1, 1, loc, 40);
					});
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, -0.18, 0.5, 30, 2f, false, ParticleEffect.CRIT_MAGIC);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, -0.18, 0.5, 40, 3f, false, ParticleEffect.ELECTRIC_SPARK);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 0, 0, 0, 0.5, 50, 0.2f, true, ParticleEffect.REVERSE_PORTAL);
					// Slice task: each tick reads the orientation for slice t, damages through
					// mechanic 1 at l and draws that slice. Across five ticks an enemy who stays
					// in range can take up to five slice hits.
					new BukkitRunnable() {
						int t = 0;
						float soundPitch = 1.1f;
						float speed = 2f;
						@Override
						public void run() {
							float yaw = YAWS[t];
							float pitch = PITCHES[t];
							Location loc = l.clone();
							loc.setYaw(yaw);
							loc.setPitch(pitch);
							if (executeMechanicWithLocation(mCastMechanics.get(1), l)) {
								w.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.25f);
							}
								
							Utils.drawCleaveArc(mPlugin, l, RADIUS, ANGLES[t], 30, 150, false, 4, yaw, -pitch, 0.25, 60, (l1, t) -> {
								ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), t / 5.0), 0.75f + 0.100f * t), 0, 0, 0, 1, 1, l1, 40);
							});
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0.5, 30, speed, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.5, yaw, pitch, 0, -0.18, 0.5, 40, speed + 1.15f, false, ParticleEffect.ELECTRIC_SPARK);
							Utils.drawParticleCircleExplosion(mEntity, l, ANGLES[t], 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.2f, true, ParticleEffect.REVERSE_PORTAL);
							t++;
							// Each slice is faster and higher-pitched than the one before. Speed
							// runs 2.0, 2.1 and so on, and the sound pitch runs 1.1, 1.25, 1.4,
							// 1.55, 1.7.
							speed+=0.1f;
							w.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
							w.playSound(l, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1);
							soundPitch+=0.15f;
							// After the fifth slice, the two crossed finale arcs reuse the last
							// slice's yaw and pitch, -116 and 7.5.
							if (t >= YAWS.length) {
								this.cancel();
								w.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.15f);
								w.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.15f);
								w.playSound(l, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 2f);
								Utils.drawCleaveArc(mPlugin, l, RADIUS, -35, 0, 360, false, 4, yaw, -pitch, 0.25, 75, (l1, t) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), t / 5.0), 0.75f + 0.100f * t), 0, 0, 0, 1, 1, l1, 40);
								});
								Utils.drawCleaveArc(mPlugin, l, RADIUS, 35, 0, 360, false, 4, yaw, -pitch, 0.25, 75, (l1, t) -> {
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), t / 5.0), 0.75f + 0.100f * t), 0, 0, 0, 1, 1, l1, 40);
								});
								Utils.drawParticleCircleExplosion(mEntity, l, 35, 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.5f, true, ParticleEffect.REVERSE_PORTAL);
								Utils.drawParticleCircleExplosion(mEntity, l, -35, 0.75, yaw, pitch, 0, 0, 0.5, 50, 0.5f, true, ParticleEffect.REVERSE_PORTAL);
							}
						}
						
					}.runTaskTimer(mPlugin, 0, 1);
					
					// Runs right after the slice task is scheduled, so the dagger is removed as
					// the first slice plays.
					projectile.destroy();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		
		Bukkit.getScheduler().runTaskLater(mPlugin, () -> {

		}, 15);
	}

}
