/*
 * Runs a spear skill that damages damageable entities in a wide cone ahead of the caster, using a
 * higher multiplier on airborne targets, and applies a knockback call to each one. The constructor
 * sets the stats, two multipliers and one cast mechanic. onSuccessfulCast plays the cast effects
 * and starts a short particle arc. It then runs the mechanic and plays the impact sounds only if
 * the mechanic reports a hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlungingStrike extends Skill {

	public PlungingStrike(Core plugin) {
		super(plugin); 
		mId = "Plunging Strike";
		mName = "Plunging Strike";
		mShortName = "PLUNG";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mMana = 8;
		mLevel = 7;
		mDescription = "Raise your spear and slam it down, dealing %d%% Physical Damage to all enemies in a line and knocking them down. If the enemy is airborne, deal %d%% Physical Damage instead.";
	
		// Order matters: the mechanic uses index 0 for targets on the ground and index 1 for
		// airborne ones.
		mSkillMultipliers.add(new SkillMultiplier("Strike Damage", 0.7, 2.0));
		mSkillMultipliers.add(new SkillMultiplier("Airborne Strike Damage", 0.85, 2.0));
		
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			boolean hit = false;
			// Half a block past the attack range, used as the horizontal half-width of the search
			// box; the vertical half-height is a fixed 4 blocks.
			double range = mParameters.getAttackRange() + 0.5;
			
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (!Utils.canBeDamaged(mEntity, e))
					continue;

				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				// A dot product above 0.2 between the unit look direction and the unit vector to
				// the target keeps targets within about 78 degrees of the view, a wide cone. A
				// target exactly at the origin normalizes to NaN and fails this test.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).
							damageMultiplier(mSkillMultipliers.get(le.isOnGround() ? 0 : 1).multiplyBasePotency(getSkillPotency(), mCooldown)));
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(mEntity,0, 0, 0, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, 0, -0.825f);
				}
			}
			
			// True when at least one target was damaged; onSuccessfulCast plays the impact sounds
			// only on true.
			return hit;
		});
		
	}
	
	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity,0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);
			
		double range = mParameters.getAttackRange() + 0.5;
		
		new BukkitRunnable() {
			// Arc start angle. Adding 60 per tick and cancelling at 150 draws 30 to 85 degrees on
			// the first tick and 90 to 145 on the second, then stops.
			double d = 30;
			@Override
			public void run() {

				// For range 3.5 the radii are 1, 1.5, 2, 2.5 and 3, and sweep particles appear
				// only at 2.5 and 3.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);				
						vec = VectorUtils.rotateZAxis(vec, -70);
						// Uses the pitch and yaw that loc had at cast time, so the arc stays where
						// the caster faced even if they turn.
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);

						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
						if (r >= range - 1) ParticleEffect.SWEEP_ATTACK.display(mEntity, 0, 0, 0, 0, 1, l, 40);
					}
				}
				d += 60;
				if (d >= 150) cancel();
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		// Runs within this call, so damage lands before the arc timer's first tick.
		if(mCastMechanics.get(0).execute()) {
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);		
		}
	}

}
