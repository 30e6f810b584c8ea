/*
 * Runs a chain of basic attacks for one living entity and fires the arrow, bolt, homing-bolt and
 * beam effects those attacks can use. A 1-based frame counter picks the next attack in mAttacks,
 * and a single scheduled task resets that counter after a pause. An optional enhanced attack can
 * fire only while a chain is in progress. prepareUser must be called before attacking, because the
 * attack and fire methods read mEntity, mData and mParameters. Every projectile contact goes
 * through executeMechanicWithTarget, which runs a mechanic from mCastMechanics while
 * mMechanicTarget holds the entity that was struck.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.FallbackArrayList;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class AttackString {
	
	public AttackString(Core plugin) {
		mPlugin = plugin;
	}
	
	protected final Core mPlugin;
	
	protected String mId;
	
	protected BasicAttack mEnhancedAttack = null;
	protected List<BasicAttack> mAttacks = new ArrayList<>();
	private boolean mOffhand;
	/**
	 * Holds the 1-based index of the attack played last, or 0 when no chain is in progress.
	 */
	private int mFrame;
	/**
	 * Holds the pending task that resets mFrame to 0. Every method that schedules a new reset
	 * cancels this one first, so at most one reset is pending at a time.
	 */
	private BukkitTask mFrameRunnable;
	protected WeaponType mWeaponType = null;
	
	protected Color mAttackColor = Constants.WEAPON_ATTACK_COLOR;
	
	protected LivingEntity mEntity;
	protected EntityData mData = null;
	protected AttackParameters mParameters = null;
	protected WeaponSlot mWeaponSlot = null;
	protected Location mLocation;
	/**
	 * Holds the mechanics run on contact. Index 0 is used for a first or direct hit and index 1
	 * for later pierce hits or area hits. The constructor argument is a mechanic that returns
	 * false for any input.
	 */
	protected FallbackArrayList<BasicAttackMechanic> mCastMechanics = new FallbackArrayList<BasicAttackMechanic>((attackNumber, damage) -> {
		return false;
	});
	/**
	 * Is non-null only while executeMechanicWithTarget runs, so mechanics can read the struck
	 * entity through getMechanicTarget.
	 */
	private Entity mMechanicTarget;
	
	/**
	 * Attack parameters come from the explicit argument first, then from the entity's data, then
	 * from a built-in default. mData may stay null when the entity has no data. Returns this so
	 * calls can be chained.
	 */
	public AttackString prepareUser(LivingEntity entity, Location loc, AttackParameters parameters, WeaponSlot slot) {
		mEntity = entity;
		mLocation = loc;
		mData = mPlugin.mEntityManager.getEntityData(entity);
		
		if(parameters != null) {
			mParameters = parameters;
		} else if(mData != null) {
			mParameters = mData.getAttackParameters();
		} else {
			mParameters = new AttackParameters(1, 1d, 3d, 1, null);
		}
		
		mWeaponSlot = slot;
		
		return this;
	}
	
	/**
	 * Continues another chain's frame position, for example after a weapon swap. The reset is
	 * scheduled 20 ticks later, about one second at the server's normal rate. A null argument
	 * changes nothing.
	 */
	public AttackString syncFrames(AttackString other) {
		if(other != null) {
			mFrame = other.mFrame;
			if(mFrameRunnable != null) {
				mFrameRunnable.cancel();
				mFrameRunnable = null;
			}
			mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
				mFrame = 0;
			}, 20);
		}
		return this;
	}
	
	/**
	 * Wraps the counter before incrementing it, so results run from 1 to size. With three attacks
	 * the calls return 1, 2, 3, then 3 >= 3 resets to 0 and the next call returns 1. The reset
	 * waits attackTime + 20 ticks, so a quick follow-up continues the chain. With an empty
	 * mAttacks this still returns 1.
	 */
	private int animationFrame(int attackTime) {
		if(mFrame >= mAttacks.size()) {
			mFrame = 0;
		}
		
		mFrame++;
		
		if(mFrameRunnable != null) {
			mFrameRunnable.cancel();
			mFrameRunnable = null;
		}
		
		mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
			mFrame = 0;
		}, attackTime + 20);
		
		return mFrame;
	}
	
	/**
	 * Fires only when an enhanced attack exists and a chain has started (mFrame > 0). It ends the
	 * chain by zeroing the frame and cancelling the pending reset. Otherwise it returns false and
	 * changes nothing.
	 */
	public boolean enhancedAttack(double damage, Color color) {
		if(mEnhancedAttack != null && mFrame > 0) {
			mFrame = 0;
			if(mFrameRunnable != null) {
				mFrameRunnable.cancel();
				mFrameRunnable = null;
			}
			if(mOffhand) {
				mEntity.swingOffHand();
			} else {
				mEntity.swingMainHand();
			}
			mEnhancedAttack.attack(mPlugin, mEntity, damage, color == null ? Constants.WEAPON_ATTACK_COLOR : color);
			return true;
		} else {
			return false;
		}
	}
	
	public void attack(int attackTime, double damage, Color color) {
		int frame = animationFrame(attackTime);
		// Subtracts 1 because frames are 1-based. A null color falls back to the default weapon
		// color.
		mAttacks.get(frame - 1).attack(mPlugin, mEntity, damage, color == null ? Constants.WEAPON_ATTACK_COLOR : color);
	}
	
	public BasicAttack getEnhancedAttack() {
		return mEnhancedAttack;
	}
	
	public int getFrame() {
		return mFrame;
	}
	
	public String getId() {
		return mId;
	}
	
	public boolean isOffhand() {
		return mOffhand;
	}
	
	public WeaponType getWeaponType() {
		return mWeaponType;
	}
	
	public AttackParameters getAttackParameters() {
		return mParameters;
	}
	
	public WeaponSlot getWeaponSlot() { 
		return mWeaponSlot;
	}
	
	public void setIsOffhand(boolean offhand) {
		mOffhand = offhand;
	}
	
	protected Entity getMechanicTarget() {
		return mMechanicTarget;
	}
	
	public Color getAttackColor() {
		return mAttackColor;
	}
	
	public void setAttackColor(Color color) {
		mAttackColor = color;
	}
	
	/**
	 * Passes 0 as the mechanic's first argument. If execute throws, mMechanicTarget is not
	 * cleared.
	 */
	protected boolean executeMechanicWithTarget(BasicAttackMechanic mechanic, Entity target, double damage) {
		mMechanicTarget = target;
		boolean success = mechanic.execute(0, damage);
		mMechanicTarget = null;
		return success;
	}
	
	// creates a fresh instance of the runtime subclass via its (Core) constructor
	public AttackString newInstance() {
		try {
			// Only the plugin is passed on, so the new object has no entity, parameters or frame
			// state until prepareUser is called on it. Returns null if the runtime class has no
			// accessible (Core) constructor or if construction fails.
			return (AttackString) this.getClass().getDeclaredConstructor(Core.class).newInstance(mPlugin);
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public AttackString getOverride(LivingEntity entity) {
		// Returns this object whatever the entity.
		return this;
	}
	
	// COMMON MECHANICS
	
	protected void fireArrow(Location loc, double damage, double velocity, int arrowRings, float ringSpeed, Color color) {
		// Uses no sparkle ring, no clouds and a single pierce.
		fireArrow(loc, damage, velocity, arrowRings, ringSpeed, false, false, 1, color);
	}
	
	protected void fireArrow(Location loc, double damage, double velocity, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, Color color) {
		// Uses a launch ring speed of 1.35 and no extra launch ring.
		fireArrow(loc, damage, velocity, 1.35f, arrowRings, ringSpeed, sparkleRing, clouds, pierces, false, color);
	}
	
	protected void fireArrow(Location loc, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch, Color color) {
		// Takes the range from mParameters, so prepareUser must have run first.
		fireArrow(loc, damage, velocity, launchRingSpeed, arrowRings, ringSpeed, sparkleRing, clouds, pierces, superLaunch, mParameters.getAttackRange(), color);
	}
	
	/**
	 * The arrow spawns at loc, but its velocity follows the shooter's facing, not loc's direction.
	 * The launch particles are drawn one block ahead along that facing.
	 */
	protected void fireArrow(Location loc, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch, double range, Color color) {
		Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
		
		arrow.setShooter(mEntity);
		boolean animation = true;
		// Only player data can switch off the launch animation; for any other entity it always
		// plays.
		if(mData instanceof PlayerData) {
			animation = (boolean) ((PlayerData) mData).mOptions.getOptionValue(RPGOption.BOW_LAUNCH_ANIMATION);
		}
		loc = loc.clone().add(mEntity.getLocation().getDirection());
		if(animation) { // launch particles
			Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
			Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.80, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
			if(clouds) {
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.55, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
			}
			if(superLaunch) {
				loc = loc.clone().add(mEntity.getLocation().getDirection().multiply(0.5));
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.55, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.60, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
			}
		}
		arrow.setVelocity(mEntity.getLocation().getDirection().multiply(velocity));
		arrow.setGravity(false);
		arrow.setCritical(false);
		
		final SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		sProj.maxPierces = pierces;
		sProj.setFunctions(new CodeSnip() {
			// These per-arrow counters build up across ticks. distance sums the path actually
			// travelled, so arcs and pierces count too.
			Location prev = arrow.getLocation();
			double distance = 0;
			int ringTicks = -1;
			@Override
			public void tick() {
				Location loc = arrow.getLocation();
				distance += prev.distance(loc);
				// Cloned before the trail loop below moves loc forward. Without the clone, the
				// next tick would measure distance from a point ahead of the arrow.
				prev = loc.clone();
				
				for(int i = 0; i < 2; i++) {
					loc.add(arrow.getVelocity().normalize().multiply(0.5));
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(color, 0.9f), 0, 0, 0, 1, 1, loc, 40);
				}
				
				// ringTicks starts at -1, so the first tick draws no ring and later ticks do.
				ringTicks++;
				// display ring
				if(ringTicks > 0) {
					loc.setDirection(arrow.getVelocity().normalize());
					if(sparkleRing) {
						Utils.drawParticleCircleExplosion(mEntity, loc, 0, 1, 90, 2.000, arrowRings, ringSpeed, true, ParticleEffect.CRIT, ParticleEffect.ELECTRIC_SPARK);
					} else {
						Utils.drawParticleCircleExplosion(mEntity, loc, 0, 1, 90, 2.000, arrowRings, ringSpeed, true, ParticleEffect.CRIT);
					}
				}
				// The arrow flies straight until it has covered a quarter of the range, then
				// falls. With range 3, gravity turns on after 0.75 blocks.
				if(distance >= range * 0.25) {
					arrow.setGravity(true);
				}
			}
			
			@Override
			public void runOnTarget(Entity entity) {
				boolean hit;
				// Uses mechanic index 1 once the projectile's pierce count is above zero, and
				// index 0 before that. The glass sound and cloud burst play only when the mechanic
				// reports a hit.
				if(sProj.pierces > 0) {
					hit = executeMechanicWithTarget(mCastMechanics.get(1), entity, damage);
				} else {
					hit = executeMechanicWithTarget(mCastMechanics.get(0), entity, damage);
				}
				if(hit) {
					if(clouds) {
						mEntity.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.25f, 1.5f);
						ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.15f, 6, arrow.getLocation(), 40);
					}
				}
			}
		});
	}
	
	protected void fireBolt(Location loc, Vector dir,double damage) {
		// Uses speed 0.65 and one pierce.
		fireBolt(loc, dir, damage, 0.65, 1);
	}
	
	protected void fireBolt(Location loc, Vector dir, double damage, double speed, int pierces) {
		fireBolt(loc, dir, damage, speed, pierces, 1.5f);
	}
	
	/**
	 * The flash is drawn two blocks ahead, but the hitbox starts at loc. Each tick moves the box
	 * two steps of speed. Range is checked only at the end of a tick, so the bolt can overshoot.
	 * With range 3 and speed 0.65 the distance goes 1.3, 2.6, then 3.9, and the bolt stops at 3.9.
	 */
	protected void fireBolt(Location loc, Vector dir, double damage, double speed, int pierces, float size) {
		Location l = loc.clone().add(dir.clone().multiply(2));
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90.0, 1, 0, 0, 30, 1.35f, false, ParticleEffect.CRIT_MAGIC);
		double range = mParameters.getAttackRange();
		final World world = loc.getWorld();
		new BukkitRunnable() {
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			double distance = 0;
			double angle = 0;
			final List<UUID> hits = new ArrayList<>();
			@Override
			public void run () {
				for(int i = 0; i < 2; i++) {
					distance += speed;
					box.shift(dir.clone().multiply(speed));
					Location l = box.getCenter().toLocation(loc.getWorld());
					l.setDirection(dir);
					
					// block collision
					if(l.getBlock().getType().isSolid()) {
						BoundingBox blockBox = l.getBlock().getBoundingBox();
						if(box.overlaps(blockBox)) {
							cancel();
							world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
							world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.20f);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
						}
						return;
					}
										
					for(int j = 0; j < 2; j++) {
						Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
					}
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 230, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(207, 240, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
					
					for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
						LivingEntity entity = (LivingEntity) ent;
						
						// Each entity can be hit at most once per bolt. An entity whose mechanic
						// returns false is not recorded, so it can be tried again on a later step.
						if (hits.contains(entity.getUniqueId())) {
							continue;
						}
						
						if(executeMechanicWithTarget(mCastMechanics.get(hits.isEmpty() ? 0 : 1), ent, damage)) {
							world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
							world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.20f);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
							hits.add(entity.getUniqueId());
						} else {
							continue;
						}
						
						// Counts only accepted hits. With pierces 1, or 0 or less, the bolt stops
						// at its first hit.
						if(hits.size() >= pierces) {
							cancel();
							return;
						}
					}
					angle += 12;
				}
				if(distance >= range) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	protected void fireHomingBolt(Location tLoc, double damage, double angle) {
		fireHomingBolt(tLoc, damage, angle, false);
	}
	
	protected void fireHomingBolt(Location tLoc, double damage, double angle, boolean explode) {
		// Starts half a block behind the shooter's horizontal facing and 1.25 up. The launch
		// vector has length 1.5 at angle + 90 in the horizontal plane, then is rotated by the two
		// VectorUtils calls using the shooter's yaw.
		angle += 90;
		Location loc = mEntity.getLocation().add(0, 1.25, 0).subtract(mEntity.getLocation().getDirection().setY(0).normalize().multiply(0.5));
		Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 0, 90.0, 0, 0, 0, 30, 1.15f, false, ParticleEffect.CRIT_MAGIC);
		Vector vec = new Vector(FastMath.cos(Math.toRadians(angle)) * 1.5, 0, FastMath.sin(Math.toRadians(angle)) * 1.5);
		vec = VectorUtils.rotateXAxis(vec, 100);
		vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
		final Vector finalVec = vec;
		final World world = loc.getWorld();
		new BukkitRunnable() {
			// Sets how hard the bolt steers: 0.08 + (1 - d / (range + 4)) * 0.4. With d = 3.5 and
			// range 3 this gives 0.08 + 0.5 * 0.4 = 0.28, so nearer targets curve harder. It drops
			// below 0.08 once the target is farther than range + 4.
			final double arcCurve = 0.08 + (1 - (loc.distance(tLoc) / (mParameters.getAttackRange() + 4))) * 0.4;
			final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			int t = 0;
			final Vector dir = finalVec.clone();
			double angle = 0;
			// Holds the entity struck directly, so the explosion can skip it.
			UUID hit = null;
			
			// With explode, every entity within 2 by 2.5 by 2, not only living ones, except the
			// direct hit, gets mechanic index 1. Without explode, only sound and particles play.
			private void impact(Location l) {
				if(explode) {
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.85f);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 0.85f);
					world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1, 1.1f);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 25, l, 40);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
					ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.20f, 30, l, 40);
					
					for(Entity e : l.getWorld().getNearbyEntities(l, 2, 2.5, 2)) { // aoe
						if(hit != null && hit.equals(e.getUniqueId())) continue;
						executeMechanicWithTarget(mCastMechanics.get(1), e, damage);
					}
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90.0, 0, 0, 0, 42, 1.50f, true, ParticleEffect.CRIT_MAGIC);
				} else {
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.20f);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
				}
			}
			
			@Override
			public void run () {
				// Makes up to three steps per tick and lives at most 100 ticks.
				t++;
				boolean cancel = false;
				for(int i = 0; i < 3; i++) {
					Location l = box.getCenter().toLocation(loc.getWorld());
					
					// curve towards target
					if(t <= 30) {
						dir.add(Utils.getDirectionTo(tLoc, l).multiply(arcCurve));
						if(dir.length() > 0.55) {
							dir.normalize().multiply(0.55);
						}
					}
					l.setDirection(dir);
					
					for(int j = 0; j < 2; j++) {
						Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
					}
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 230, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(207, 240, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
					
					if(explode) {
						ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.35f, 4, l, 40);
					}
					
					// Near the target point, the bolt moves one more step, tries mechanic 0 on the
					// entities there, and then impacts even if nothing accepted the hit.
					if(l.distance(tLoc) < 0.5) {
						box.shift(dir);
						l = box.getCenter().toLocation(loc.getWorld());
						for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
							LivingEntity entity = (LivingEntity) ent;
							if(executeMechanicWithTarget(mCastMechanics.get(0), ent, damage)) {
								hit = entity.getUniqueId();
								break;
							}
						}
						impact(l);
						cancel();
						break;
					}
					
					for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
						LivingEntity entity = (LivingEntity) ent;
						if(executeMechanicWithTarget(mCastMechanics.get(0), ent, damage)) {
							hit = entity.getUniqueId();
							impact(l);
							cancel();
							// cancel() only unschedules the task and does not leave the loops, so
							// this flag ends the step loop once the box has shifted.
							cancel = true;
							break;
						}
					}
					
					box.shift(dir);
					if(cancel) { // stopped by hit
						break;
					}
					angle += 12;
				}
				if(t >= 100) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	/**
	 * Traces the whole beam at once in steps of 0.333 up to the attack range, rather than over
	 * several ticks. Any solid block ends the beam without a bounding-box check.
	 */
	protected void fireBeam(Location loc, Vector dir,double damage) {
		Location l = loc.clone().add(dir.clone().multiply(1.5));
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.20f, 15, l, 40);
		ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.25f, 20, l, 40);
		l.add(dir.clone().multiply(0.5));
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90.0, 1, 0, 0, 40, 1.35f, false, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.85, 0, 90.0, 1, 0, 0, 40, 1.35f, false, ParticleEffect.ELECTRIC_SPARK);
		Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.45, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
		Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.45, 90, 0.75, 30, 0.3f, false, ParticleEffect.SOUL_FIRE_FLAME);
		double range = mParameters.getAttackRange();
		final World world = loc.getWorld();
		final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
		double angle = 0;
		Set<UUID> hits = new HashSet<>();
		for(double distance = 0; distance <= range; distance += 0.333) {
			box.shift(dir.clone().multiply(0.333));
			l = box.getCenter().toLocation(loc.getWorld());
			l.setDirection(dir);
			
			// block collision
			if(l.getBlock().getType().isSolid()) {
				world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
				world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.20f);
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
				return;
			}
			
			for(int j = 0; j < 2; j++) {
				// Particle speed fades with distance: 0.7 * (1 - distance / range). Halfway along,
				// it is 0.35.
				Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 0.25, 0, 0, 2, 0, 0, 1, (float) (0.7f * (1 - (distance / range))), true, ParticleEffect.CRIT_MAGIC);
			}
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
			ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 1, l, 40);
			
			for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
				
				if (hits.contains(ent.getUniqueId())) {
					continue;
				}
				
				// The first accepted hit uses mechanic 0 and later ones use mechanic 1. Each
				// entity is hit at most once.
				if(executeMechanicWithTarget(mCastMechanics.get(hits.isEmpty() ? 0 : 1), ent, damage)) {
					hits.add(ent.getUniqueId());
					world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
					world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.20f);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 10, l, 40);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.15f, 55, l, 40);
				} else {
					continue;
				}
				// The beam stops after five accepted hits.
				if(hits.size() >= 5) {
					return;
				}
			}
			angle += 10;
		}
	}

}
