package me.Ralvimex.abilities.core.refactor.objects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Consumer;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Generic ability projectile class that handles projectiles, abilities, and collisions
 */
public class AbilityProjectile extends AbilityObject
{
	/**
	 * Default gravity constant
	 */
	private static final double DEFAULT_GRAVITY = 0.075;
	
	/**
	 * Whether this projectile has gravity
	 */
	private boolean mGravity = true;
	
	/**
	 * The projectile events
	 */
	private BukkitRunnable mRunnable = null;
	
	/**
	 * The current velocity
	 */
	private Vector mVelocity = new Vector(0, 0, 0);
	
	/**
	 * The distance travelled
	 */
	private double mDistance = 0;
	
	/**
	 * Distance ranges for gravity
	 */
	private double mRange = 0;
	
	/**
	 * Action on land
	 */
	private Consumer <Location> mOnLand = null;
	
	/**
	 * Landed block
	 */
	private Block mLandedBlock = null;
	
	/**
	 * Hit predicate
	 */
	private final Predicate <Entity> mHitPredicate;
	
	/**
	 * Action on hit
	 */
	private AbilityProjectileHit mHit = null;
	
	/**
	 * The rotation spin of the projectile
	 */
	private double mRotationSpin = 0;
	
	/**
	 * The hit entities
	 */
	private final Set <UUID> mHitEntities = new HashSet <> ();
	
	/**
	 * Update action on project location
	 */
	private Consumer <Location> mOnTick = null;
	
	/**
	 * Velocity offset
	 */
	private Vector mOffsetVector = null;
	
	/**
	 * Velocity falloff
	 */
	private double mOffsetFall = 0;
	
	/**
	 * Velocity offset multiplier
	 */
	private double mOffsetMult = 1.0;

	
	public AbilityProjectile(ItemStack item, Predicate <Entity> predicate)
	{
		super(item);
		this.mHitPredicate = predicate;
	}
	
	/**
	 * Shoot the projectile from a location with a specified velocity
	 * @param loc the shoot location
	 * @param velocity the velocity
	 */
	public void shoot(Location loc, Vector velocity)
	{
		// A second shoot while active is ignored, so velocity and the runnable are not replaced.
		if (!isActive())
		{
			activate(loc);
			this.mVelocity = velocity.clone();
			this.mRunnable = new BukkitRunnable()
			{
				// Read right after activate, so the first tick adds about zero distance.
				Location prev = getLocation();
				int t = 0;
				@Override
				public void run()
				{
					Location loc = getLocation();
					mDistance += prev.distance(loc);
					prev = loc.clone();
					// Check if the projectile will hit a block
					RayTraceResult result = getLocation().getWorld().rayTraceBlocks(loc, mVelocity.clone(), mVelocity.length(), FluidCollisionMode.NEVER, true);
					setRotationOffset(getRotationOffset() + mRotationSpin);
					if (mOnTick != null)
						mOnTick.accept(loc.clone());
					if (result != null && result.getHitBlock() != null)
					{
						mLandedBlock = result.getHitBlock();
						Location hit = result.getHitPosition().toLocation(getLocation().getWorld());
						// Looks for entities only up to the block hit, so an entity in front of
						// the wall takes priority over landing.
						if (!traceForEntities(hit.distance(loc)))
						{
							// Move the projectile to the hit location
							setRotationOffset(0);
							move(hit, mVelocity.clone().normalize());
							if (mOnLand != null)
								mOnLand.accept(hit);
							// Stops this flight loop before the shake animation and the delayed
							// removal start.
							cancel();
							new BukkitRunnable()
							{
								double shake = 40;
								final EulerAngle angle = mStand.getHeadPose();
								@Override
								public void run()
								{
									if (!isActive())
									{
										cancel();
									}
									// Wobbles about Y when the pitch X is near 0 and about Z when
									// it is near 1 radian. For example, with X = 0.5, Y and Z each
									// get half the shake.
									mStand.setHeadPose(new EulerAngle(angle.getX(),
											angle.getY() + Math.toRadians(shake * (1 - Math.abs(angle.getX()))),
											angle.getZ() + Math.toRadians(shake * Math.abs(angle.getX()))
											));
									// Alternates sign and decays: 40, -26.4, 17.4 ... until the
									// size is 1 or less (about 10 ticks), then the pose is
									// restored.
									shake *= -0.66;
									if (Math.abs(shake) <= 1)
									{
										cancel();
										mStand.setHeadPose(angle);
									}
								}
							}.runTaskTimer(Core.getInstance(), 2, 1);
							// A landed projectile stays for 6 seconds (120 ticks) before removal.
							Bukkit.getScheduler().runTaskLater(Core.getInstance(), () ->
							{
								if (isActive())
									destroy();
							}, 20 * 6);
						}
						return;
					}
					else
					{
						traceForEntities();
						Vector offsetDirection = mVelocity.clone();
						// Once the multiplier falls past -1 minus one step, the offset is dropped
						// for good.
						if (mOffsetMult <= -1 - mOffsetFall)
							mOffsetVector = null;
						if (mOffsetVector != null && mOffsetMult > -1)
						{
							offsetDirection.add(mOffsetVector.clone().multiply(mOffsetMult));
							// The offset goes from +1x down through 0 to about -1x, so it bends
							// the path and then pulls it back.
							mOffsetMult -= mOffsetFall;
						}
						move(getLocation().add(offsetDirection), offsetDirection.clone().normalize());
						// Gravity starts only after the travelled distance reaches mRange, taking
						// 0.075 off Y each tick.
						if (mDistance >= mRange && mGravity)
							mVelocity.subtract(new Vector(0, DEFAULT_GRAVITY, 0));
					}
					t++;
					if (!isActive())
						destroy();
				}
			};
			this.mRunnable.runTaskTimer(Core.getInstance(), 0, 1);
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		// The runnable may already be null after an entity hit.
		if (this.mRunnable != null)
		{
			this.mRunnable.cancel();
			this.mRunnable = null;
		}
		this.mHitEntities.clear();
	}
	
	/**
	 * Sets the distance after which gravity applies
	 * @param range the range
	 */
	public void setRange(double range)
	{
		this.mRange = range;
	}
	
	/**
	 * Sets the gravity of the projectile
	 * @param gravity gravity
	 */
	public void setGravity(boolean gravity)
	{
		this.mGravity = gravity;
	}
	
	/**
	 * Checks if the projectile has gravity
	 * @return true if has gravity
	 */
	public boolean hasGravity()
	{
		return this.mGravity;
	}
	
	/**
	 * Get the current velocity of the projectile
	 * @return the current velocity
	 */
	public Vector getVelocity()
	{
		return this.mVelocity.clone();
	}
	
	/**
	 * Set the new velocity of the projectile
	 * @param vector the new vector
	 */
	public void setVelocity(Vector vector)
	{
		this.mVelocity = vector.clone();
	}
	
	/**
	 * Activates an action when the projectile lands on a surface
	 * @param consumer the action
	 */
	public void setOnLand(Consumer <Location> consumer)
	{
		this.mOnLand = consumer;
	}
	
	/**
	 * Activates an action when the projectile hits an entity
	 * @param hit the hit action
	 */
	public void onHit(AbilityProjectileHit hit)
	{
		this.mHit = hit;
	}
	
	/**
	 * Activates an action when the projectile updates its location
	 * @param consumer the action
	 */
	public void onTick(Consumer <Location> consumer)
	{
		this.mOnTick = consumer;
	}
	
	/**
	 * Get the hit block
	 * @return the block that was hit
	 */
	public Block getHitBlock()
	{
		return this.mLandedBlock;
	}
	
	/**
	 * Trace for entities and do the pre-defined action
	 */
	private void traceForEntities()
	{
		traceForEntities(this.mVelocity.length());
	}

	/**
	 * Trace for entities and do the pre-defined action
	 */
	private boolean traceForEntities(double distance)
	{
		if (this.mHit == null || this.mHitPredicate == null)
			return false;
		RayTraceResult result = getLocation().getWorld()
				.rayTraceEntities(getLocation(), this.mVelocity.clone(), distance, 0.5, this.mHitPredicate);
		// Set.add returning false means this entity was already hit and is skipped, so each entity
		// is hit at most once.
		if (result == null || result.getHitEntity() == null || !this.mHitEntities.add(result.getHitEntity().getUniqueId()))
			return false;
		this.mHit.hit(result.getHitEntity(), result.getHitPosition().toLocation(getLocation().getWorld()));
		// Flight stops at once, but removal waits 2 ticks so the stand is seen at the hit point.
		if (this.mRunnable != null)
		{
			this.mRunnable.cancel();
			this.mRunnable = null;
		}
		move(result.getHitPosition().toLocation(getLocation().getWorld()), this.mVelocity.clone().normalize());
		Bukkit.getScheduler().runTaskLater(Core.getInstance(), this::destroy, 2);
		return true;
	}

	/**
	 * Set the rotational spin for the projectile
	 * @param spin the spin in degrees
	 */
	public void setRotationSpin(double spin)
	{
		this.mRotationSpin = spin;
	}
	
	/**
	 * Set the velocity offset for the projectile<br>
	 * This offset will lose power until it cannot affect the end result anymore
	 * @param velocity the velocity to apply
	 * @param velocityFall the multiplier falloff over time
	 */
	public void setVelocityOffset(Vector velocity, double velocityFall)
	{
		this.mOffsetVector = velocity.clone();
		this.mOffsetFall = velocityFall;
		// Each call resets the multiplier to full strength.
		this.mOffsetMult = 1.0;
	}
}
