/*
 * Defines an axe skill that strikes the first damageable entity along the caster's line of sight
 * and, only if something was hit, sends out a shockwave that damages others around it. Mechanic 0
 * walks a ray and records the victim's UUID and location in mTargetHit and mSlamLocation. Mechanic
 * 1 reads both fields, so it must run only after mechanic 0 returns true. onSuccessfulCast clears
 * the fields, draws the swing, runs the two mechanics in that order, and then plays an expanding
 * dirt ring at the hit point.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Slam extends Skill {

	/**
	 * Set by mechanic 0 on a hit and reset at the start of each cast; the shockwave and its
	 * effects are centred here.
	 */
	private Location mSlamLocation = null;
	private UUID mTargetHit = null;

	public Slam(Core plugin) {
		super(plugin);
		mId = "Slam";
		mName = "Slam";
		mShortName = "SLAM";
		mCooldown = 120;
		mWeaponType = WeaponType.AXE;
		mMana = 6;
		mLevel = 1;
		mDescription = "Slam your axe downwards, dealing %d%% Physical Damage to the enemy "
				+ "you're looking at. Hitting an enemy creates a shockwave, dealing %d%% Physical Damage to all "
				+ "nearby enemies.";
		mSkillMultipliers.add(new SkillMultiplier("Slam Damage", 0.6, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Shockwave Damage", 0.4, 2.0));
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1.1, 0);
			Vector dir = loc.getDirection();
			double range = mParameters.getAttackRange() + 0.5;
			boolean hit = false;
			// The ray steps 0.5 blocks at a time while i is below range*2. With an attack range of
			// 3, range is 3.5 and i runs from 0 to 6, so seven steps reach 3.5 blocks from the
			// start.
			for (int i = 0; i < range * 2; i++) {
				loc.add(dir.clone().multiply(0.5));
				// Each step probes a 1-block box around the point, and the first damageable entity
				// ends both loops, so only one target takes slam damage.
				for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
					if (Utils.canBeDamaged(mEntity, e)) {
						LivingEntity entity = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(entity).skill(this).attackParameters(mParameters)
								.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
						mTargetHit = entity.getUniqueId();
						mSlamLocation = entity.getLocation();
						hit = true;
						break;
					}
				}
				if (hit)
					break;
			}
			return hit;
		});
		mCastMechanics.add(() -> {
			for (Entity near : mSlamLocation.getWorld().getNearbyEntities(mSlamLocation, 4.0, 4.0, 4.0)) {
				// The slam victim is excluded by UUID so the shockwave does not hit it a second
				// time; the search reaches 4 blocks each way from the victim's location.
				if (!mTargetHit.equals(near.getUniqueId()) && Utils.canBeDamaged(mEntity, near)) {
					mData.skillDamage(new DamageParameters((LivingEntity) near)
							.attackParameters(mParameters).skill(this)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));
				}
			}
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// Cleared before mechanic 0 runs so that a miss cannot leave the last cast's target and
		// location behind.
		mSlamLocation = null;
		mTargetHit = null;
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.65f);
		Location loc = mEntity.getLocation().add(0, 1.1, 0);
		double range = mParameters.getAttackRange() + 0.5;
		Utils.drawHalfArc(mPlugin, loc, range - 1, 240, -30, 150, isHandMirrored(), 7, 0, 0, 0.25,
				(l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7.0), 1.25f + 0.1f * rings),
							0, 0, 0, 1, 1, l, 40);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1F, 1, l, 40);
					}
				});
		// The shockwave and impact effects happen only when the ray found a target, which is also
		// what ensures mSlamLocation and mTargetHit are non-null for mechanic 1.
		if (mCastMechanics.get(0).execute()) {
			mCastMechanics.get(1).execute();
			ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.175F, 20, mSlamLocation, 40);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7F, 60, mSlamLocation, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1F, 0.1F, 0.1F, 0.2F, 50, mSlamLocation, 40);
			world.playSound(mSlamLocation, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
			world.playSound(mSlamLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.7f);
			world.playSound(mSlamLocation, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.25F, 1.0f);
			new BukkitRunnable() {
				double radius = 0;
				// Cloned because the ring drawing moves this location out and back for every
				// point.
				final Location loc = mSlamLocation.clone();
				@Override
				public void run() {
					// Each tick draws two rings, each one block wider, of 24 points at 15-degree
					// steps. The first tick draws radii 1 and 2, and the second draws 3 and 4,
					// after which the radius check cancels the task.
					for (int j = 0; j < 2; j++) {
						radius += 1;
						for (double i = 0; i < 360; i += 15) {
							double radian1 = Math.toRadians(i);
							// The offset is added here and subtracted after the particles are
							// shown, so loc returns to the centre for the next point.
							loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);

							ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1F, 0.1F, 0.1F, 0.15F, 2, loc, 40);
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05F, 0.05F, 0.05F, 0.1F, 3, loc, 40);
							loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
							}
						}
					if (radius >= 4) {
						this.cancel();
					}
				}
			}.runTaskTimer(Core.getInstance(), 0, 1);
		}
	}

}
