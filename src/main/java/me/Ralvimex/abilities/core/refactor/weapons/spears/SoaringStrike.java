/*
 * Runs a spear skill that damages damageable entities in a wide cone ahead of the caster with a
 * single multiplier and applies a knockback call to each one. The constructor sets the stats, the
 * multiplier and one cast mechanic. onSuccessfulCast plays the cast effects and starts a four-tick
 * particle arc. It then runs the mechanic and plays the impact sounds only when the mechanic
 * reports a hit.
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

public class SoaringStrike extends Skill {

	public SoaringStrike(Core plugin) {
		super(plugin); 
		mId = "Soaring Strike";
		mName = "Soaring Strike";
		mShortName = "SOAR";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mMana = 8;
		mLevel = 6;
		mDescription = "Swing your spear upward dealing %d%% Physical Damage to all enemies in a line and knocking them up. Your next Normal Attack within 2 seconds will"
				+ " deal 20%% bonus Physical Damage to airborne enemies.";
	
		mSkillMultipliers.add(new SkillMultiplier("Strike Damage", 0.7, 2.0));
		
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			boolean hit = false;
			double range = mParameters.getAttackRange() + 0.5;
			// Positive here, where PlungingStrike passes a negative value in the same argument
			// position of KnockAway.
			float magnitude = 0.8f;
			
			// The box is centred on the caster's feet, with half-width range and a fixed
			// half-height of 4 blocks.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (!Utils.canBeDamaged(mEntity, e))
					continue;

				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				// Keeps targets within about 78 degrees of the look direction, a wide cone rather
				// than a line.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).
							damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)).skill(this));
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(mEntity,0, 0, 0, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, -0.5f, magnitude);
				}
			}
			// True when any target was damaged; onSuccessfulCast plays the impact sounds only on
			// true.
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
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25f);
			
		double range = mParameters.getAttackRange() + 0.5;
		
		new BukkitRunnable() {
			// Arc start angle. Adding 30 per tick and cancelling at 150 runs four ticks, at 30,
			// 60, 90 and 120. Each tick draws a 60-degree span, so the spans overlap and the last
			// one reaches 175 degrees.
			double d = 30;
			@Override
			public void run() {

				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);				
						// Tilts the arc the opposite way to PlungingStrike's -70, and the yaw
						// rotation below adds 15 degrees.
						vec = VectorUtils.rotateZAxis(vec, 65);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);
						Location l = loc.clone().add(vec);

						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
						// Only radii within one block of the range get sweep particles, marking
						// the outer edge.
						if (r >= range - 1) ParticleEffect.SWEEP_ATTACK.display(mEntity, 0, 0, 0, 0, 1, l, 40);
					}
				}
				d += 30;
				if (d >= 150) cancel();
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		// Damage is applied within this call, before the arc timer's first tick.
		if(mCastMechanics.get(0).execute()) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);		
		}
	}
	
}
