/*
 * Defines a spear skill that damages each damageable entity in a forward cone with a single
 * multiplier and applies Utils.KnockAway to each. The constructor registers stats, the multiplier
 * and one cast mechanic. onSuccessfulCast plays opening effects and schedules a four-tick slash
 * arc. It then runs the mechanic within the same call and adds impact sounds only when the
 * mechanic reports a hit.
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

public class SoaringStrike extends Skill {
	public SoaringStrike(Core plugin) {
		super(plugin);

		//Set general skill stats
		mId = "Soaring Strike";
		mName = "Soaring Strike";
		mShortName = "SOAR";
		mCooldown = 160;
		mWeaponType = WeaponType.SPEAR;
		mMana = 8;
		mLevel = 6;

		//Add descriptions
		mDescription = "Swing your spear upward dealing %d%% Physical Damage to all enemies in a line and knocking them up. Your next Normal Attack within 2 seconds will deal 20%% bonus Physical Damage to airborne enemies.";

		//Add multipliers
		mSkillMultipliers.add(new SkillMultiplier("Strike Damage", 0.7, 2));

		//Add cast mechanics
		mCastMechanics.add(() -> {
			final Location loc = mEntity.getLocation().add(0, 1.15, 0);
			final Vector dir = mEntity.getEyeLocation().getDirection().normalize();

			boolean hit = false;

			final double range = mParameters.getAttackRange() + 0.5; //Item attack range
			// This is passed as the last KnockAway argument, with -0.5 before it; PlungingStrike
			// passes 0 and -0.825 in the same two slots.
			float magnitude = 0.8f;

			// The search box is range wide horizontally and 4 vertically around the feet, so
			// corner targets beyond range can still be reached.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					final Vector toMobVector  = e.getLocation().toVector().subtract(loc.toVector()).normalize();

					// Dot above 0.2 keeps only targets within about 78 degrees of the aim.
					if(dir.dot((toMobVector)) > 0.2) {
						final LivingEntity le = (LivingEntity) e;
						// Every target uses index 0, the only multiplier registered, whether it is
						// grounded or airborne.
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).skill(this));
						hit = true;
						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity,0f,0f,0f, 0.125f, 12, l, 40);
						ParticleEffect.CRIT.display(mEntity,0f,0f,0f,0.7f, 20,l, 40);
						Utils.KnockAway(loc, le, -0.5f, magnitude);
					}
				}
			}
			// Any damaged target makes this true, which enables the impact sounds in
			// onSuccessfulCast.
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
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25f);

		final double range = mParameters.getAttackRange() + 0.5; //Item attack range;

		new BukkitRunnable() {
			// d advances by 30 while each tick draws 60 degrees, so the four ticks starting at 30,
			// 60, 90 and 120 overlap and cover 30 to 180 degrees. The task cancels once d reaches
			// 150.
			double d = 30;
			@Override
			public void run() {
				// Radii run from 1 to just below range in 0.5 steps, with 12 points per radius.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);

						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// Compared with PlungingStrike, the arc is tilted +65 instead of -70
						// around Z and turned an extra 15 degrees of yaw.
						vec = VectorUtils.rotateZAxis(vec,65);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);

						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(mEntity,0f,0f,0f, 0.1f, 1, l,40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity,0f,0f,0f, 0.1f, 1, l, 40);
						if(r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(mEntity,0f,0f,0f, 0, 1, l,40);
						}
					}
				}
				d += 30;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		//If the strike hit any enemy
		if(mCastMechanics.get(0).execute()) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}
	}
}
