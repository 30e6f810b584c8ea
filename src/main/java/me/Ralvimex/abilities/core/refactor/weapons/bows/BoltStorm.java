/*
 * Casts an area bow skill that picks a target point with a ray trace, fires a short upward volley
 * from the caster, and after a delay runs a storm of falling arrows with repeated area damage at
 * that point. onSuccessfulCast clears mTargetLoc, runs cast mechanic 1 to set it, then schedules
 * the volley, the volley's removal at 15 ticks and rainArrows at 20 ticks. rainArrows and cast
 * mechanic 0 both read mTargetLoc whenever they run, so it must be set before either starts. The
 * order of mCastMechanics matters: index 0 deals damage and index 1 picks the target.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BoltStorm extends Skill {

	private static final Random RANDOM = new Random();
	
	private static final double RADIUS = 4;
	
	/**
	 * Target point shared by the targeting mechanic, the cast effects, the damage mechanic and the
	 * scheduled storm; it stays null until mechanic 1 runs.
	 */
	private Location mTargetLoc; 
	
	public BoltStorm(Core plugin) {
		super(plugin);
		mTargetLoc = null;
		
		mId = "Boltstorm";
		mName = "Boltstorm";
		mShortName = "BoSt";
		mCooldown = 300;
		mWeaponType = WeaponType.BOW;
		mMana = 15;
		mLevel = 6;
		
		mDescription = "Target the location you\u2019re looking at and fire a barrage of"
				+ " arrows into the sky. After 1 second, a storm of arrows will fall on"
				+ " the target location for 3 seconds, dealing %d%% Physical Damage every 0.5 seconds to all enemies within.";
		
		mSkillMultipliers.add(new SkillMultiplier("Storm Damage", 0.75, 2d, 6));
		
		// Mechanic 0 damages each entity that canBeDamaged accepts in a box reaching 4 blocks each
		// way from mTargetLoc. The cast to LivingEntity assumes canBeDamaged accepts only living
		// entities.
		mCastMechanics.add(() -> {
			
			for (Entity e : mTargetLoc.getWorld().getNearbyEntities(mTargetLoc, 4, 4, 4)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					mData.skillDamage(new DamageParameters((LivingEntity) e).attackParameters(mParameters).skill(this)
							.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				}
			}	
			return true;
		});
		
		// Mechanic 1 traces up to 24 blocks from the eyes along the look direction. It ignores
		// fluids and passable blocks, widens entity hits by 0.4, and stops only on entities that
		// canBeDamaged accepts. Every branch sets mTargetLoc, and it always returns true.
		mCastMechanics.add(() -> {
			
			World world = mEntity.getWorld();
			Location loc = mEntity.getEyeLocation();
			Vector dir = loc.getDirection();
			
			RayTraceResult result = world.rayTrace(loc, dir, 24, FluidCollisionMode.NEVER, 
					true, 0.4, (e) -> Utils.canBeDamaged(mEntity, e));
			
			// A hit entity takes priority over a hit block, so the storm centres on that entity's
			// location. Both kinds of point are raised by 0.1.
			if (result != null) {
				Entity entity = result.getHitEntity();
				if (entity != null) {
					mTargetLoc = entity.getLocation().add(0, 0.1, 0);
				} else {
					mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
				}
			} else {
				// When nothing is hit, the target is the point 24 blocks along the look direction,
				// which can be in mid-air.
				mTargetLoc = loc.add(dir.multiply(24)).add(0, 0.1, 0);
			}
			
			
			return true;
		});
		
	}
	
	/**
	 * Runs the storm for 64 ticks. Each tick it draws the spiral, drops 3 to 5 spectral arrows,
	 * and every tenth tick from tick 5 it runs mechanic 0. It reads mTargetLoc on every tick, so
	 * if that field changes, a storm already running moves with it.
	 */
	public void rainArrows() {
		
		World world = mTargetLoc.getWorld();
		
		// play sound
		world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.85f);
		
		new BukkitRunnable() {
			
			final double minimum = -4; // minimum arrow landing x or z pos
			final double maximum = 4; // maximum arrow landing x or z pos
			final double radius = 5; // dome radius
			int t = 0;
			double rotation = 0;
			
			@Override
			public void run() {
				
				t++;
				
				// spawn spiral
				for (int k = 0; k < 2; k++) {
					// Two 3° steps per tick turn the spiral by 6° each tick.
					rotation += 3;
					
					for (int i = 0; i < 6; i++) {
						for (int j = 0; j < 3; j++) {
							// Each of the six spokes, 60° apart, gets three points at radius 4,
							// 4.5 and 5 and height 0, 0.33 and 0.66.
							double r = 4 + j * 0.5;
							double radian = FastMath.toRadians(i * 60 + rotation);
							Location l = mTargetLoc.clone();
							l.add(FastMath.cos(radian) * r, j * 0.33, FastMath.sin(radian) * r);
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - (j + 1) / 3d), 1.75f), 0, 0, 0, 1, 1, l, 40);
							// A second copy of each point is drawn 12, 11 or 10 blocks higher for
							// j = 0, 1 or 2, close to where the arrows spawn.
							l.add(0, 12 - j, 0);
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - (j + 1) / 3d), 1.75f), 0, 0, 0, 1, 1, l, 40);
						}
					}
				}
				
				// play sound
				world.playSound(mTargetLoc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f + (RANDOM.nextFloat() * 0.5f));
				
				// The bound is redrawn on every check. Iterations 0 to 2 always run, the fourth
				// runs if that draw is at least 1, and the fifth runs only on a draw of 2, giving
				// 3 to 5 arrows.
				for(int i = 0; i < 3 + RANDOM.nextInt(3); i++) {
					// nextDouble(origin, bound) gives x and z in [-4, 4), which keeps landings
					// inside mechanic 0's 4-block box.
					double x = RANDOM.nextDouble(-4, 4);
					double z = RANDOM.nextDouble(-4, 4);
					Location l = mTargetLoc.clone().add(x, 12, z);
					
					// loop backwards until the arrows are above ground
					int tries = 0;
					// Steps down one block at a time from 12 above the target until it finds a
					// non-solid block, and resets to the top if it reaches the target's height.
					// Because x and z stay the same, every retry walks the same column. A column
					// that is solid all the way down ends after 15 passes with l back at the top,
					// and the arrow spawns there.
					while(l.getBlock().getType().isSolid()) {
						l.subtract(0, 1, 0);
						
						if(l.getY() <= mTargetLoc.getY()) {
							l = mTargetLoc.clone().add(x, 12, z);
							tries++;
							
							if(tries >= 15) {
								break;
							}
						} 
					}
					
					// particles to let players know where they are going to land
					ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.05f, 1, l, 40);
					ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.35f, 3, l, 40);
					
					// actually arrow spawning logic
					SpectralArrow arrow = (SpectralArrow) l.getWorld().spawn(l, SpectralArrow.class);
					
					// Fired straight down; this SpecializedProjectile is given a range of 0 and no
					// trail.
					arrow.setVelocity(new Vector(0, -1.75, 0));
					arrow.setShooter(mEntity);
					new SpecializedProjectile(arrow, 0.0d, 100, null);
				}
				
				// every 0.5 seconds apply damage
				if (t >= 5 && (t - 5) % 10 == 0) {
					mCastMechanics.get(0).execute();
				}
				
				// cancel after 64 ticks
				if(t >= 64) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	
	@Override
	protected void onSuccessfulCast() {
		
		// Cleared so mechanic 1 sets a fresh target; since mechanic 1 always returns true, the
		// block below always runs.
		mTargetLoc = null;
		
		if (mCastMechanics.get(1).execute()) {
			
			// Cloned so that zeroing pitch and yaw for the circle effects leaves mTargetLoc
			// unchanged.
			Location loc = mTargetLoc.clone();
			World world = loc.getWorld();
			
			ParticleEffect.CRIT.display(mEntity, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, 40);
			ParticleEffect.CLOUD.display(mEntity, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, 40);
			
			loc.setPitch(0);
			loc.setYaw(0);
			Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
			Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
			
			// Holds the volley arrows so the 15-tick task can remove them.
			List<SpectralArrow> arrows = new ArrayList<>();
			
			new BukkitRunnable() {
				
				int t = 0;
				
				@Override
				public void run() {
					
					// cancel() does not end the current run, so the tick where t is 5 still fires.
					// That makes six bursts of 15 arrows, 90 in total, launched from 2.25 above
					// the caster.
					if (t >= 5) {
						this.cancel();
					}
					
					Location loc = mEntity.getLocation();
					
					// play particles
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.135f, 30, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 70, loc, 40);
					ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 60, loc, 40);
					
					// sound effect
					world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.25f);
					world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.0f);
					world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.4f);
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.85f);
					world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1.0f);
					
					for(int i = 0; i < 15; i++) {
						Vector vel = new Vector(RANDOM.nextDouble(-1, 1) * 0.75, 2, RANDOM.nextDouble(-1, 1) * 0.75);
						SpectralArrow arrow = (SpectralArrow) world.spawn(mEntity.getLocation().add(0, 2.25, 0), SpectralArrow.class);
						arrow.setVelocity(vel);
						arrows.add(arrow);
					}
					
					t++;
				}
			}.runTaskTimer(mPlugin, 0, 1);
			
			// By tick 15 all six bursts, fired on ticks 0 to 5, are in the list, so this removes
			// the whole volley.
			new BukkitRunnable() {

				@Override
				public void run() {
					for (SpectralArrow arrow : arrows) {
						arrow.remove();
					}
					arrows.clear();
				}
			}.runTaskLater(mPlugin, 15);
			
			// Starts the storm 20 ticks after the cast, the one-second delay given in the
			// description.
			new BukkitRunnable() {
				@Override
				public void run() {
					rainArrows();
				}
			}.runTaskLater(mPlugin, 20);
		}
	}

}
