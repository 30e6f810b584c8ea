/*
 * Fires one arrow that carries an extended particle trail. When its projectile callback runs, it
 * plays an impact effect at the arrow's location, then damages and pulls the damageable entities
 * near that point. The callback starts a spiral of three strands closing on the impact, shows
 * burst particles and hands the location to the single cast mechanic registered in the
 * constructor.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class VortexArrow extends Skill {

	/**
	 * Half-extent of the search box, so the mechanic checks an 8 x 8 x 8 block cube centred on the
	 * impact, not a sphere.
	 */
	private static final double RADIUS = 4.0;

	public VortexArrow(Core plugin) {
		super(plugin);
		mId = "Vortex Arrow";
		mName = "Vortex Arrow";
		mShortName = "VoAr";
		mCooldown = 200;
		mWeaponType = WeaponType.BOW;
		mMana = 10;
		mLevel = 7;
		mDescription = "Fire a arrow that causes a strong suction of air on impact, dealing %d%% Physical Damage to all nearby enemies"
				+ " and pulling them in towards the point of impact.";
		mSkillMultipliers.add(new SkillMultiplier("Vortex Burst Damage", 0.65, 2));
		mCastMechanics.add(() -> {
			Location loc = getMechanicLocation();
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
					// Each damaged entity is also moved relative to loc through KnockAway with -2
					// and 0.3f, the motion the description calls a pull.
					Utils.KnockAway(loc, le, -2, 0.3f);
				}
			}
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		Vector dir = mEntity.getLocation().getDirection().normalize();
		// The arrow spawns one block ahead of the eye along the normalized facing; unlike
		// launchProjectile, spawn sets no shooter, so setShooter follows.
		Location loc = mEntity.getEyeLocation().add(dir);
		
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40d);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.25f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 1.2f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.0f, 1.75f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.0f, 1.5f);

		Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
		arrow.setShooter(mEntity);
		arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

		SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
			@Override
			public void playParticles(Location loc, int ticks) {
				super.playParticles(loc, ticks);
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.25, 90, 2, 5, 0.5f, true, ParticleEffect.WHITE_ASH);
				ParticleEffect.WHITE_ASH.display(mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 5, loc, 40d);
			}
		});
		sProj.setFunctions(new CodeSnip() {

			@Override
			public void run() {
				// Reads the arrow's position when the callback runs; every effect and the mechanic
				// below use this location.
				Location loc = arrow.getLocation();
				World world = mEntity.getWorld();

				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 1.5f);
				world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 1.0f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
				world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.15f);
				world.playSound(loc, Sound.ITEM_BOTTLE_FILL_DRAGONBREATH, 1.25f, 0.9f);

				// Three particle strands spiralling inwards towards the impact point
				new BukkitRunnable() {

					double radius = 4.5;
					double degrees = 0;
					double pi = 0;
					// Initialised while radius is still 4.5, so it equals PI / 225; this field
					// must stay declared after radius, or it would read radius as 0.
					final double radiusInc = Math.PI / (25 * (radius * 2));
					double y = 0.6;

					@Override
					public void run() {
						// Each tick draws five steps 5 degrees apart and advances the angle 25
						// degrees; each step shrinks radius by 0.1, so it reaches zero after about
						// nine ticks (4.5 / 0.5).
						for (double d = degrees; d < degrees + 25; d += 5) {
							for (int strand = 0; strand < 3; strand++) {
								double radian1 = FastMath.toRadians((d) + (120 * strand));
								for (int ring = 0; ring < 5; ring++) {
									// Rings sit 0.15 higher each and 0.3 further out times
									// cos(pi); pi grows PI / 45 per step, so over the 45 steps the
									// rings swing from outside the strand to inside.
									Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.cos(pi) * (ring * 0.3)), y + (ring * 0.15),
											FastMath.sin(radian1) * (radius + FastMath.cos(pi) * (ring * 0.3)));
									Location l = loc.clone().add(vec);
									int rings = ring + 1;
									// rings / 5 runs from 0.2 to 1.0, blending white toward green,
									// and size grows from 1.3 to 1.7.
									ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 255, 255), Color.fromRGB(150, 255, 178), rings / 5d),
											1.2f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40d);
									if (rings >= 4) {
										ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.100f, 2, l, 40d);
										ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.325f, 1, l, 40d);
									}
								}
							}
							pi += radiusInc * 5;
							y -= (0.12 / (radius * 2));
							radius -= 0.1;
						}
						degrees += 25;
						if (radius <= 0) {
							cancel();
						}
					}

				}.runTaskTimer(mPlugin, 0, 1);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 75, loc, 40d);
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 35, loc, 40d);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 1.15f, 100, loc, 40d);
				ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.30f, 15, loc, 40d);
				ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40d);
				// The burst particles and the mechanic run at once, while the spiral keeps
				// animating over the following ticks.
				executeMechanicWithLocation(mCastMechanics.get(0), loc);
			}
		});
	}

}
