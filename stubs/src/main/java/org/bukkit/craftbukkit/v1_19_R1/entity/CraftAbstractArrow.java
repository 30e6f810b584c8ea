// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * An arrow-like projectile. Each tick it moves by its velocity, which gravity (0.05) and drag (0.99) change.
 * A living entity on its path (not the shooter) is hit: the server's hit event is called and, unless cancelled,
 * the entity takes the speed times the damage (rounded up, more when critical) from the arrow, which is then gone
 * (a piercing one goes on through as many more). A solid block on its path calls the hit event and, unless
 * cancelled, the arrow sticks there; a stuck arrow is removed after a minute.
 */
public abstract class CraftAbstractArrow extends CraftEntity implements AbstractArrow {
	private static final int STUCK_LIFETIME = 1200;
	private static final Random RANDOM = new Random();

	private ProjectileSource mShooter;
	private double mDamage = 2.0;
	private int mPierce;
	private boolean mCritical;
	private Block mStuckIn;
	private int mStuckTicks;
	private final Set<UUID> mHit = new HashSet<>();

	protected CraftAbstractArrow(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void tick() {
		super.tick();
		if (isRemoved()) {
			return;
		}
		if (mStuckIn != null) {
			if (++mStuckTicks >= STUCK_LIFETIME) {
				remove();
			}
			return;
		}
		Vector velocity = getVelocity();
		double speed = velocity.length();
		Block block = speed == 0 ? null : firstSolidBlock(velocity, speed);
		double blockDistance = block == null ? speed : block.getLocation().toVector().add(new Vector(0.5, 0.5, 0.5))
			.distance(mLocation.toVector());
		LivingEntity target = speed == 0 ? null : firstEntity(velocity, Math.min(speed, blockDistance));
		if (target != null) {
			ProjectileHitEvent event = new ProjectileHitEvent(this, target, null);
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				mHit.add(target.getUniqueId());
				double damage = Math.ceil(speed * mDamage);
				if (mCritical) {
					damage += RANDOM.nextInt((int) damage / 2 + 2);
				}
				target.damage(damage, this);
				if (this instanceof SpectralArrow) {
					target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
				}
				if (mHit.size() > mPierce) {
					remove();
					return;
				}
			}
		} else if (block != null) {
			ProjectileHitEvent event = new ProjectileHitEvent(this, null, block);
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				mStuckIn = block;
				setVelocity(new Vector(0, 0, 0));
				return;
			}
		}
		mLocation = mLocation.clone().add(velocity);
		if (hasGravity()) {
			velocity.setY(velocity.getY() - 0.05);
		}
		setVelocity(velocity.multiply(0.99));
	}

	/** The first solid block along this tick's move, or null. */
	private Block firstSolidBlock(Vector velocity, double speed) {
		// Blocks are sampled every 0.1 along the move and any solid material counts as a full
		// cube, whereas the game traces each block's real collision shape.
		Vector step = velocity.clone().multiply(0.1 / speed);
		Location at = mLocation.clone();
		for (double done = 0; done <= speed; done += 0.1) {
			Block block = at.getBlock();
			Material type = block.getType();
			if (type != null && type.isSolid()) {
				return block;
			}
			at.add(step);
		}
		return null;
	}

	/** The nearest living entity (not the shooter, not hit before) whose box, grown by 0.3, the move crosses. */
	private LivingEntity firstEntity(Vector velocity, double distance) {
		LivingEntity nearest = null;
		double best = Double.MAX_VALUE;
		Vector start = mLocation.toVector();
		for (Entity entity : mWorld.getEntities()) {
			if (!(entity instanceof LivingEntity living) || entity == mShooter || !entity.isValid()
					|| mHit.contains(entity.getUniqueId())) {
				continue;
			}
			RayTraceResult hit = entity.getBoundingBox().expand(0.3).rayTrace(start, velocity, distance);
			if (hit != null && hit.getHitPosition().distance(start) < best) {
				best = hit.getHitPosition().distance(start);
				nearest = living;
			}
		}
		return nearest;
	}

	@Override
	public ProjectileSource getShooter() {
		return mShooter;
	}

	@Override
	public void setShooter(ProjectileSource source) {
		mShooter = source;
	}

	@Override
	public void setDamage(double damage) {
		if (damage < 0) {
			throw new IllegalArgumentException("Damage must be positive");
		}
		mDamage = damage;
	}

	@Override
	public int getPierceLevel() {
		return mPierce;
	}

	@Override
	public void setPierceLevel(int level) {
		if (level < 0 || level > 127) {
			throw new IllegalArgumentException("Pierce level out of range, expected 0 < level < 127");
		}
		mPierce = level;
	}

	@Override
	public boolean isCritical() {
		return mCritical;
	}

	@Override
	public void setCritical(boolean critical) {
		mCritical = critical;
	}
}
