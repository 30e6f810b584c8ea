/*
 * Defines a spear skill that damages each damageable entity in a forward cone and applies
 * Utils.KnockAway to it, using a larger multiplier for targets that are not on the ground. The
 * constructor registers stats, two multipliers and one cast mechanic. onSuccessfulCast plays
 * opening effects and schedules a two-tick slash arc. It then runs that mechanic and adds impact
 * sounds only when the mechanic reports a hit.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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

		//Set general skill stats
		mId = "Plunging Strike";
		mName = "Plunging Strike";
		mShortName = "PLUNG";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mMana = 8;
		mLevel = 7;

		//Add descriptions
		mDescription = "Raise your spear and slam it down, dealing %d%% Physical Damage to all enemies in a line and knocking them down. If the enemy is airborne, deal %d%% Physical Damage instead.";

		//Add multipliers
		mSkillMultipliers.add(new SkillMultiplier("Strike Damage", 0.7, 2));
		// The cast mechanic picks index 0 for grounded targets and index 1 for airborne ones, so
		// these two entries must stay first and in this order.
		mSkillMultipliers.add(new SkillMultiplier("Airborne Strike Damage", 0.85, 2));

		//Add cast mechanics
		mCastMechanics.add(() -> {

			final Location loc = mEntity.getLocation().add(0, 1.15, 0);
			final Vector dir = mEntity.getEyeLocation().getDirection().normalize();

			boolean hit = false;

			final double range = mParameters.getAttackRange() + 0.5; //Item attack range

			// Half-extents are range horizontally and 4 vertically, so the reach is a box rather
			// than a circle: with range 3.5, a target in a corner about 4.9 blocks away can still
			// pass.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					final Vector toMobVector  = e.getLocation().toVector().subtract(loc.toVector()).normalize();

					// A dot product above 0.2 between two unit vectors keeps targets within about
					// 78 degrees of the aim, so entities beside or behind the caster are skipped.
					if(dir.dot((toMobVector)) > 0.2) {
						final LivingEntity le = (LivingEntity) e;
						// A target with isOnGround false selects index 1, the 0.85 entry, instead
						// of the 0.7 entry.
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(le.isOnGround() ? 0 : 1))));
						hit = true;
						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity,0f,0f,0f, 0.125f, 12, l, 40);
						ParticleEffect.CRIT.display(mEntity,0f,0f,0f,0.7f, 20,l, 40);
						Utils.KnockAway(loc, le, 0, -0.825f);
					}
				}
			}
			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		final Location loc = mEntity.getLocation().add(0, 1.15, 0);
		final World world =	loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(mEntity,0f,0f,0f, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity,0f,0f,0f,0.75f, 70,mEntity.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);

		final double range = mParameters.getAttackRange() + 0.5; //Item attack range;

		// The scheduler draws the arc on later ticks, while the cast mechanic below runs within
		// this call, so damage lands before the visual finishes.
		new BukkitRunnable() {
			// d is where this tick's 60-degree slice starts: 30, then 90. After that it reaches
			// 150 and the task cancels, so it runs twice.
			double d = 30;
			@Override
			public void run() {
				// Radii run from 1 to just below range in 0.5 steps, with 12 points 5 degrees
				// apart on each; with range 3.5 that is radii 1 to 3, or 60 points per tick.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);

						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						vec = VectorUtils.rotateZAxis(vec,-70 );
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(mEntity,0f,0f,0f, 0.1f, 1, l,40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity,0f,0f,0f, 0.1f, 1, l, 40);
						// Sweep particles mark only the outer rings, which are radii 2.5 and 3
						// when range is 3.5.
						if(r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(mEntity,0f,0f,0f, 0, 1, l,40);
						}
					}
				}
				d += 60;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		//If the strike hit any enemy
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
