/*
 * Fires three arrows two ticks apart, each spawned at a small offset around the caster's eye so
 * the volley spreads, then plays a closing burst after the third. The constructor registers one
 * cast mechanic that damages a living entity an arrow hits. onSuccessfulCast schedules the volley
 * and passes each arrow's hit entity to that mechanic.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TripleFire extends Skill {

	public TripleFire(Core plugin) {
		super(plugin);
		mId = "Triple Fire";
		mName = "Triple Fire";
		mShortName = "TrFi";
		mCooldown = 120;
		mWeaponType = WeaponType.BOW;
		mMaxCharges = 2;
		mCharges = 2;
		mMana = 6;
		mDescription = "Fires off 3 arrows in rapid succession, each dealing %d%% Physical Damage.";
		mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 1.05, 1, 3));
		// Returns true for any living target, even one canBeDamaged rejects and so takes no
		// damage, and false for anything not living.
		mCastMechanics.add(() -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity) {
				if (Utils.canBeDamaged(mEntity, target)) {
					LivingEntity e = (LivingEntity) target;
					mData.skillDamage(new DamageParameters(e).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				}
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// With delay 0 and period 2, the first arrow fires at once and the others two ticks apart.
		new BukkitRunnable() {

			int t = 0;
			// Offsets for arrows 1 to 3, indexed by t - 1; with three entries the task has to stop
			// at t = 3.
			int[] angles = { 180, 0, 90 };
			World world = mEntity.getWorld();

			@Override
			public void run() {
				t++;
				world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.65f);

				Location loc = mEntity.getEyeLocation();

				double radian = Math.toRadians(angles[t - 1]);
				// A 0.25-block offset in the horizontal plane, so 180 degrees gives (-0.25, 0, 0)
				// and 90 gives (0, 0, 0.25), before it is turned with the eye's pitch and yaw.
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
				loc.add(vec);

				Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
				arrow.setShooter(mEntity);
				// getDirection is a unit vector, so every arrow moves 2 blocks per tick along the
				// caster's facing whatever its spawn offset.
				arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

				SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity));
				sProj.setFunctions(new CodeSnip() {
					@Override
					public void runOnTarget(Entity entity) {
						executeMechanicWithTarget(mCastMechanics.get(0), entity);
					}
				});

				if (t >= 3) {
					world.playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.25f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.25f, 1.8f);
					// The closing bursts are centred on the third arrow's spawn point.
					Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
					Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);
					cancel();
				}
			}

		}.runTaskTimer(mPlugin, 0, 2);

	}

}
