/*
 * Fires three arrows from the caster two ticks apart, each dealing skill damage to a living entity
 * it hits. The constructor registers the damage mechanic. onSuccessfulCast runs a repeating task
 * that launches one arrow per run and passes each arrow's hit entity to that mechanic.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class TripleShot extends Skill {

	public TripleShot(Core plugin) {
		super(plugin);
		mId = "Triple Shot";
		mName = "Triple Shot";
		mShortName = "TrSh";
		mCooldown = 120;
		mWeaponType = WeaponType.BOW;
		mMaxCharges = 2;
		mCharges = 2;
		mMana = 6;
		mDescription = "Fires off 3 arrows in rapid succession, each dealing %d%% Physical Damage.";
		mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 1.05, 1, 3));
		// Returns true for any living target, even one canBeDamaged rejects.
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
		new BukkitRunnable() {

			int t = 0;

			@Override
			public void run() {
				t++;
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.1f);

				// launchProjectile spawns the arrow at the caster with the caster as shooter; its
				// velocity is then replaced with the facing direction at 2 blocks per tick.
				Arrow arrow = mEntity.launchProjectile(Arrow.class);
				arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

				// The third argument is a trail callback given a location and tick count; it
				// layers two particle bursts, the first mixing magic crit with electric sparks.
				SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), (loc, ticks) -> {
					Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 1, 90, 2, 5, 1f, true, ParticleEffect.CRIT_MAGIC, ParticleEffect.ELECTRIC_SPARK);
					Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 1, 90, 2, 5, 1f, true, ParticleEffect.CRIT_MAGIC);
				});
				sProj.setFunctions(new CodeSnip() {
					@Override
					public void runOnTarget(Entity entity) {
						executeMechanicWithTarget(mCastMechanics.get(0), entity);
					}
				});

				// t counts runs, so cancelling at 3 caps the volley at three arrows.
				if (t >= 3) {
					cancel();
				}

			}

		}.runTaskTimer(mPlugin, 0, 2);

	}

}
