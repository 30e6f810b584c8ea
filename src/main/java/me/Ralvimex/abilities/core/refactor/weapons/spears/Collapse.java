/*
 * Makes the caster leap straight up and slam the ground on landing, damaging enemies around the
 * landing spot. A cast launches the entity upward and starts a per-tick watcher task. The watcher
 * draws a falling trail and, once the entity touches ground or liquid, plays the impact effects,
 * starts an expanding dirt-and-flame ring and runs the damage mechanic. While that watcher is
 * active, one normal attack can be turned into a forced dive. The two fields carry this state
 * between the cast, the watcher and the attack handler.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Collapse extends Skill {
	
	/**
	 * Watcher task of the current leap; it is non-null only between launch and landing, and
	 * onAutoAttack reads it to tell whether the caster is mid-air.
	 */
	private BukkitRunnable mRunnable = null;
	/**
	 * Allows only one dive per leap; it is cleared only when a new cast starts.
	 */
	private boolean mForceFall = false;

	public Collapse(final Core plugin) {
		super(plugin);
		mId = "Collapse";
		mName = "Collapse";
		mShortName = "COLL";
		mCooldown = 200;
		mMana = 10;
		mWeaponType = WeaponType.SPEAR;
		mLevel = 5;
		
		mDescription = "Leap into the air and slam your spear on the ground when you land, dealing %d%% Physical Damage to all nearby enemies. You may Normal Attack while mid-air to accelerate downward.";
		
		mSkillMultipliers.add(new SkillMultiplier("Collapse Slam Damage", 0.75, 2.0));
		
		// This mechanic does not run at cast time; the landing branch of the watcher calls it, so
		// damage is centred on wherever the entity lands.
		mCastMechanics.add((SkillMechanicCast) () -> {
			final Location loc = mEntity.getLocation();
			final double range = mParameters.getAttackRange();
			
			// The sizes are half-extents, so with range 3 the box is 6 wide, 8 tall and 6 deep
			// around the landing point.
			for (final Entity near : loc.getWorld().getNearbyEntities(loc, range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, near)) {
					mData.skillDamage(new DamageParameters((LivingEntity) near)
							.attackParameters(mParameters)
					        .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
							.skill(this));
				}
			}
			
			return true;
		});
	}

	@Override
	public void onAutoAttack(final EntityAttackStringEvent event) {
		// Outside a leap, or after a dive has already been used, the attack goes through
		// unchanged.
		if (mRunnable != null && !mForceFall) {
			// The attack is cancelled so the input becomes the dive and deals no hit of its own.
			event.setNoAttack(true);
			mForceFall = true;
			// Setting the velocity replaces it outright, which also drops any horizontal momentum
			// from the leap.
			mEntity.setVelocity(new Vector(0, -0.8, 0));
				
			final World world = mEntity.getWorld();
			Location l = mEntity.getLocation().add(0, 0.15, 0);
				
			world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
			world.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
			world.playSound(l, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.25f, 0.85f);
			
			l.setPitch(0.0f);
			l.setYaw(0.0f);
			Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 1.0, 0, 0, 65, 1.8f, false, ParticleEffect.CRIT);
			Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 1.0, 0, 0, 65, 1.5f, false, ParticleEffect.SMOKE_NORMAL);
		}
	}
	
	@Override
	protected void onSuccessfulCast() {
		// A recast cancels any earlier watcher still running, so two watchers cannot both slam and
		// deal damage.
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
		mForceFall = false;

		final World world = mEntity.getWorld();
		final double range = mParameters.getAttackRange();
		final Location loc = mEntity.getLocation();
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
		
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 20, loc, 40);
		
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0.0f);
		l.setYaw(0.0f);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 0.0, 0, 0, 65, 1.8f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 0.0, 0, 0, 65, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

		// Sets velocity to 1 upward with no horizontal part, so the leap is vertical.
		mEntity.setVelocity(new Vector(0, 1, 0));
		
		mRunnable = new BukkitRunnable() {
			int t = 0;
			
			@Override
			public void run() {
				t++;
				
				final double yVel = mEntity.getVelocity().getY();
				
				// The trail appears only while descending faster than 0.15. Above 0.5 it is a
				// wider crit ring, which is what a dive at -0.8 produces; slower falls get smoke.
				if (yVel < -0.15) {
					Location l = mEntity.getLocation().add(0, 0.15, 0);
					
					l.setPitch(0.0f);
					l.setYaw(0.0f);
	
					if (yVel < -0.5) {
						Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 1.0, 0, 0, 30, 1.7f, false, ParticleEffect.CRIT);
					} else {
						Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 1.0, 0, 0, 30, 1.3f, false, ParticleEffect.SMOKE_NORMAL);
					}
				}
				
				// The 5-tick minimum keeps the slam from firing at once, while the entity may
				// still count as on the ground just after launch. Landing in liquid also ends the
				// leap.
				if (t >= 5 && (mEntity.isOnGround() || mEntity.getLocation().getBlock().isLiquid())) {
					// The watcher is cleared before the effects, so attacks after landing no
					// longer trigger a dive.
					this.cancel();
					mRunnable = null;
					
					final Location loc = mEntity.getLocation();
					
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 2.0f);
					world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
					world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.25f, 0.9f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.25f, 0.85f);
					world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
					
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 40, loc, 40);
					ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175f, 75, loc, 40);

					Location l = mEntity.getLocation().add(0, 0.15, 0);
					
					l.setPitch(0.0f);
					l.setYaw(0.0f);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0.0, 0.5, 0, 0, 75, 0.5f, false, ParticleEffect.EXPLOSION_NORMAL);
					Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
					
					new BukkitRunnable() {
						double radius = 0;
						final Location loc = mEntity.getLocation();
						
						@Override
						public void run() {
							// Radius grows by 1 twice per tick. With range 3: tick 1 draws radii 1
							// and 2; tick 2 draws 3 and 4 and then stops.
							for (int j = 0; j < 2; j++) {
								radius += 1;

								for (double i = 0; i < 360; i += 10) {
									final double radian1 = Math.toRadians(i);

									// Offsetting and then subtracting the same amounts brings the
									// shared loc back to the centre. Each radius draws 36 points,
									// 10 degrees apart.
									loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);

									ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f,
											0.1f, 0.1f, 0.15f, 2, loc, 40);
									ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
									ParticleEffect.FLAME.display(mEntity, 0.05f, 0.05f, 0.05f, 0.065f, 1, loc, 40);
									loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
								}
							}
							
							// The check runs only after both radii of the tick are drawn, so the
							// ring can go up to one block past range.
							if (radius >= range) {
								this.cancel();
							}
						}
					}.runTaskTimer(Core.getInstance(), 0, 1);
					
					((SkillMechanicCast) mCastMechanics.get(0)).execute();
				}
			}
		};
		// Runs every tick until the landing branch cancels it or a new cast replaces it.
		mRunnable.runTaskTimer(mPlugin, 0, 1);
	}

}
