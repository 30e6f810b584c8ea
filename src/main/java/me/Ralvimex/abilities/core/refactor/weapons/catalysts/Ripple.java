/*
 * Catalyst skill that picks a target point by ray trace when channelling starts, spins three
 * particle strands around it while collapsing confluence effects play, and on a successful cast
 * fires three damaging rings from that point one second apart. The first cast mechanic only
 * resolves mTargetLoc. The second damages every damageable entity within RADIUS of the location it
 * is run with, and applies or extends the resistance debuff. mTargetLoc, mRotation and
 * mConfluences are per-cast state reset in onBeginCast. mRotation is also advanced by each ring
 * animation, so the channel strands and the rings share one angle.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.RippleResistanceDebuff;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Ripple extends Skill {

	/**
	 * Half-size of the cube searched for damage targets, and the radius of the channel strands
	 * drawn around the target.
	 */
	private static final double RADIUS = 6;
	
	/**
	 * Null until the first cast mechanic runs in onBeginCast; onTickCast and onSuccessfulCast
	 * dereference it, so they depend on that call order.
	 */
	private Location mTargetLoc;
	private double mRotation = 0;
	/**
	 * Number of confluence animations started this cast, used to cap them at three.
	 */
	private int mConfluences = 0;
	
	public Ripple(Core plugin) {
		super(plugin);

		mId = "Ripple";
		mName = "Ripple";
		mShortName = "RIP";
		mCooldown = 220;
		mWeaponType = WeaponType.CATALYST;
		mMana = 11;
		mChannelTime = 40;
		mLevel = 7;
		mRole = SkillRole.MAGICAL;
		mDescription = "Create a confluence of mana at the specified location and cause it to ripple, causing 3 rings of mana to travel outward, dealing %d%% Magic Damage per ring to all nearby enemies and " +
				"reducing their Resistance by 20%% for 3 seconds. Enemies that are already afflicted by the debuff have its duration increased by 2 seconds, up to a maximum of 8 seconds.";
		
		mSkillMultipliers.add(new SkillMultiplier("Ripple Ring Damage", 0.65d, 2d, 3, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
		
		// Resolves the target point: the location of the first damageable entity hit, else the
		// block hit position, else the point at full attack range along the look direction, each
		// lifted 0.1 so particles sit just above the ground. Fluids are ignored and the ray is 0.4
		// wide.
		mCastMechanics.add((SkillMechanicCast) () -> {
			World world = mEntity.getWorld();
			Location loc = mEntity.getEyeLocation();
			Vector dir = loc.getDirection();
			RayTraceResult ray = world.rayTrace(loc, dir, mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.4d, e -> Utils.canBeDamaged(mEntity, e));
			
			if(ray != null) {
				Entity hit = ray.getHitEntity();
				
				if(hit != null) {
					mTargetLoc = hit.getLocation().add(0, 0.1d, 0);
				}
				else {
					mTargetLoc = ray.getHitPosition().toLocation(world).add(0, 0.1d, 0);
				}
			}
			else {
				// Mutates the local eye location and direction vector in place to reach the end of
				// the ray.
				mTargetLoc = loc.add(dir.multiply(mParameters.getAttackRange())).add(0, 0.1d, 0);
			}
			
			return true;
		});
		
		// Damage mechanic run by ripple once per ring, with the ring's centre as its location; the
		// search is a cube of half-size RADIUS, not a sphere.
		mCastMechanics.add((SkillMechanicCast) () -> {
			Location loc = getMechanicLocation();
			
			for(Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
				if(Utils.canBeDamaged(mEntity, e)) {
					LivingEntity le = (LivingEntity) e;
					
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageType(DamageType.MAGICAL).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					
					if(eData != null) {
						TemporaryStatus status = eData.getStatus(RippleResistanceDebuff.class);
						
						// A new debuff lasts 60 ticks; an existing one gains 40 ticks capped at
						// 200, so one with 180 left becomes 200, not 220.
						if(status == null) {
							status = eData.addTemporaryStatus(new RippleResistanceDebuff(plugin));
							status.mEntity = le;
							status.mTime = 60;
							status.mApplier = mEntity;
							
							status.run();
						}
						else {
							status.mTime = Math.min(200, status.mTime + 40);
						}
					}
				}
			}
			
			return true;
		});
	}
	
	@Override
	protected void onBeginCast() {
		mTargetLoc = null;
		mRotation = 0;
		mConfluences = 0;
		
		// Runs the targeting mechanic directly so mTargetLoc is set before the first confluence
		// draws at it.
		mCastMechanics.get(0).execute();
		
		confluence(mTargetLoc, mRotation);
	}
	
	@Override
	protected void onTickCast(int ticks) {
		mRotation += 5;
		
		// A confluence lasts about 13 ticks, so a new one starts on every 13th tick until three
		// have played; the later ones start at angle 90 instead of 0.
		if(ticks % 13 == 0 && mConfluences < 3) confluence(mTargetLoc, 90);
		
		// Three strands 120 degrees apart on a circle of RADIUS, turning 5 degrees per tick.
		for(int strand = 0; strand < 3; strand++) {
			double radian = Math.toRadians(mRotation + strand * 120);
			
			Vector vec = new Vector(FastMath.cos(radian) * RADIUS, 0, FastMath.sin(radian) * RADIUS);
			Location l = mTargetLoc.clone().add(vec);
			
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.8f), 0, 0, 0, 1, 1, l, 40);
		}
	}
	
	@Override
	protected void onSuccessfulCast() {
		// Reset so the first ring starts from angle 0.
		mRotation = 0;
		
		Location loc = mTargetLoc.clone();
		
		// Fires ripple immediately and then every 20 ticks, three times in all; the copied
		// location keeps the ring centre fixed even if mTargetLoc changes on a later cast.
		new BukkitRunnable() {
			int t = 0;
			
			@Override
			public void run() {
				t++;
				
				ripple(loc);
				
				if(t >= 3) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 20);
	}
	
	/**
	 * Draws a funnel of three 72-degree arcs, 120 degrees apart, that shrinks to the centre while
	 * swirling, then bursts. Each tick runs two steps, and each step shrinks the radius by 3.5/13,
	 * so 26 steps (about 13 ticks) take it from 7 to 0. Over the same steps cos climbs to pi/2, so
	 * the height 5*cos(cos) falls from 5 to about 0.
	 */
	private void confluence(Location loc, double r) {
		mConfluences++;
		
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_GUARDIAN_ATTACK, 1.25f, 1.25f);
		
		new BukkitRunnable() {
			final int slices = 3;
			final double anglePerSlice = 180d / slices;
			
			double radius = 7;
			double rotation = r;
			double cos = 0;
			double swirlRotation = 0;
			
			@Override
			public void run() {
				for(int i = 0; i < 2; i++) {
					// progress goes from 0 at radius 7 to 1 at the centre, shifting the colour and
					// growing the particle size from 1.2 to 1.7.
					double progress = 1 - (radius / 7d);
					
					for(int slice = 0; slice < slices; slice++) {
						// Each arc spans anglePerSlice plus 12 degrees, 72 in all, sampled every 4
						// degrees. Adding 120 after each of the three slices brings rotation back
						// to its start modulo 360, so only swirlRotation turns the pattern.
						for(double degree = rotation; degree < rotation + anglePerSlice + 12; degree += 4) {
							double radian = Math.toRadians(degree + swirlRotation);
						
							Vector vec = new Vector(FastMath.cos(radian) * radius, 5 * Math.cos(cos), FastMath.sin(radian) * radius);
							Location l = loc.clone().add(vec);

							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - progress), 1.2f + 0.5f * (float) progress), 0, 0, 0, 1, 1, l, 40);
						}
						
						rotation += 120;
					}
					
					swirlRotation += 8;
					radius -= 3.5d / 13d;
					cos += (Math.PI / 4d) / 13d;
				}

				// Once the radius reaches the centre, the funnel ends with sounds and a burst.
				if(radius <= 0) {
					cancel();

					world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1.25f, 1.5f);
					world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.25f);

					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 65, loc, 40);

					Location l = loc.clone();
					l.setYaw(0);
					l.setPitch(0);

					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.15, 0, 0, 100, 3f, true, ParticleEffect.CRIT_MAGIC);
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	/**
	 * Runs the damage mechanic at loc, plays the burst, then animates three spiral strands that
	 * expand outward and retract.
	 */
	private void ripple(Location loc) {
		executeMechanicWithLocation(mCastMechanics.get(1), loc);
		
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 1.5f);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
		world.playSound(loc, Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.8f);
		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 2f);
		
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 60, loc, 40);
		ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.125f, 40, loc, 40);
		
		Location l = loc.clone();
		l.setYaw(0);
		l.setPitch(0);
		
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.125, 0, 0, 120, 5.5f, true, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 120, 0.65f, true, ParticleEffect.SOUL_FIRE_FLAME);
		
		double radiusTicks = 14;
		
		new BukkitRunnable() {
			double radius = 0;
			double degrees = mRotation;
			
			double pi = 0;
			final double piInc = 0.008975979010256551;
			
			final double radiusInc = 0.1;
			
			double y = 0;
			boolean retract = false;
			
			@Override
			public void run() {
				// Five steps per tick, each growing or shrinking the radius by 0.1, so it reaches
				// 7 after about 14 ticks and returns to 0 about 14 ticks later.
				for(double d = degrees; d < degrees + 25; d += 5) {
					for(int strand = 0; strand < 3; strand++) {
						double radian1 = FastMath.toRadians(d + 120 * strand);
						
						// Five stacked rings per point, each 0.1 higher, pushed outward by
						// ring*0.3 scaled by cos(pi), so the stack leans as pi grows; the top two
						// rings also emit crit particles.
						for(int ring = 0; ring < 5; ring++) {
							Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.cos(pi) * (ring * 0.3)), 0.1 * ring, FastMath.sin(radian1) * (radius + FastMath.cos(pi) * (ring * 0.3)));
							Location l = loc.clone().add(vec);
							
							int rings = ring + 1;
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 6d), 1.2f + rings * 0.1f), 0, 0, 0, 1, 1, l, 40);
							
							if(rings >= 4) {
								ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0, 1, l, 40);
							}
						}
					}
					
					pi += piInc * 5d;
					y += 0.06d / radiusTicks;
					radius += retract ? -radiusInc : radiusInc;
				}
				
				degrees += 25;
				// Advances the shared angle that the channel strands and later rings start from.
				mRotation += 25;
				
				// Expand out to a radius of 7, then shrink back to the centre
				if(!retract && radius >= 7) {
					retract = true;
				}
				else if(retract && radius <= 0) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
