/*
 * Defines an axe skill in two stages joined by the mStatus field. Casting runs mechanic 0, which
 * attaches a RushdownSpeed status to the caster and keeps it in mStatus. While that status still
 * has time left, onAutoAttack takes over the caster's next auto attack: it cancels the status,
 * draws the arc, runs mechanic 1 to damage every damageable entity in a forward cone, and flags
 * the event with setNoAttack. Once mStatus is cleared, later auto attacks pass through untouched
 * until the next cast.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.RushdownSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Rushdown extends Skill {

	/**
	 * Null before the first cast and again after the empowered attack; the speed status it holds
	 * also serves as the window for that attack.
	 */
	private TemporaryStatus mStatus = null;

	public Rushdown(Core plugin) {
		super(plugin);
		mId = "Rushdown";
		mName = "Rushdown";
		mShortName = "RUSH";
		mCooldown = 200;
		mWeaponType = WeaponType.AXE;
		mMana = 10;
		mLevel = 7;
		mDescription = "Gain 10%% Movement Speed every 0.5 seconds for the next 3 seconds. Your next Normal Attack"
				+ " within the next 5 seconds will cleave the area in front of you, dealing %d%% Physical Damage to enemies, and remove the Movement Speed buff.";
		mSkillMultipliers.add(new SkillMultiplier("Cleave Damage", 0.7, 2.0));
		mCastMechanics.add(() -> {
			mStatus = mData.addTemporaryStatus(new RushdownSpeed(plugin, 60));
			mStatus.mEntity = mEntity;
			// This time of 100 is the window that onAutoAttack checks through mTime.
			mStatus.mTime = 100;
			mStatus.run();
			return true;
		});
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			double range = mParameters.getAttackRange() + 0.5;
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4.0, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// This is the same cone test as Deep Cleave: a dot product above 0.6 keeps
					// targets within about 53 degrees of the look direction. The search box has
					// half-sizes of the attack range plus 0.5 horizontally and 4 vertically.
					if (dir.dot(toMobVector) > 0.6) {
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
								.attackParameters(mParameters).skill(this));
					}
				}
			}
			return true;
		});
	}

	@Override
	public void onAutoAttack(EntityAttackStringEvent event) {
		// Both checks are needed, because mStatus is null before any cast, and a status that has
		// run out can still be referenced here with mTime at or below zero.
		if (mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			// Clearing the field before the damage runs means the next auto attack cannot trigger
			// the cleave again.
			mStatus = null;
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			World world = loc.getWorld();
			ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
			world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.75f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
			double range = mParameters.getAttackRange() + 0.5;
			Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 210, 0, 150, isHandMirrored(), 5, 0, 0, 0.3,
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
			mCastMechanics.get(1).execute();
			// Only this empowered path flags the event; ordinary auto attacks leave it unchanged.
			event.setNoAttack(true);
		}
	}

	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0, 1.0, 0);
		World world = mEntity.getWorld();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.0f, 1.25f);
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the location passed to the circle helpers carries no facing
		// from the caster's view.
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 15, mEntity.getLocation(), 40);
		// The speed status starts last, after the cast sounds and particles.
		mCastMechanics.get(0).execute();
	}
}
