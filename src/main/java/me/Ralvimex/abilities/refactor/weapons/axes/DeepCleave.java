/*
 * Defines an axe skill whose single cast mechanic damages every damageable entity in a forward
 * cone and applies or refreshes a DeepCleaveBleed on each one it hits. The constructor fills the
 * inherited skill fields and registers two multipliers, cleave damage at index 0 and bleed damage
 * at index 1, which the mechanic reads by position. onSuccessfulCast plays the sweep sounds and
 * particle arc, then runs mechanic 0.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.DeepCleaveBleed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class DeepCleave extends Skill {

	public DeepCleave(Core plugin) {
		super(plugin);
		mId = "Deep Cleave";
		mName = "Deep Cleave";
		mShortName = "DCl";
		mCooldown = 200;
		mWeaponType = WeaponType.AXE;
		mMana = 10;
		mLevel = 3;
		mDescription = "Swing your axe horizontally, dealing %d%% Physical Damage to all enemies in a "
				+ "cone and wounding them. Wounded enemies bleed for 10 seconds, dealing them %d%% Physical Damage "
				+ "every second and reducing incoming Healing by 20%%.";
		// The order of these two adds matters, because the cast mechanic fetches them with get(0)
		// for the hit and get(1) for the bleed.
		mSkillMultipliers.add(new SkillMultiplier("Cleave Damage", 0.4, 2.0));
		mSkillMultipliers.add(new SkillMultiplier("Bleed Wound Damage", 0.5, 2.0, 10));
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			// Range is the attack range plus 0.5 and is used as the horizontal half-size of the
			// search box; for example, an attack range of 3 gives a box 7 wide, 8 tall and 7 deep
			// around the caster's feet.
			double range = mParameters.getAttackRange() + 0.5;
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4.0, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					// A dot product above 0.6 keeps targets within about 53 degrees of the look
					// direction; the vector is measured from a point 1.15 above the caster's feet
					// to the target's feet.
					if (dir.dot(toMobVector) > 0.6) {
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
								.attackParameters(mParameters).skill(this));
						EntityData eData = mPlugin.mEntityManager.getEntityData(le);
						if (eData != null) {
							// The bleed is looked up for this caster, and if one exists, its time
							// is reset to 200 instead of adding a second one, so repeat hits
							// refresh the bleed rather than stack it.
							TemporaryStatus status = eData.getStatus(mEntity, DeepCleaveBleed.class);
							if (status == null) {
								// A new bleed gets its target and time set before run() starts it.
								status = eData.addTemporaryStatus(new DeepCleaveBleed(plugin, mData, mParameters, getSkillMultiplier(mSkillMultipliers.get(1)), this));
								status.mEntity = le;
								status.mTime = 200;
								status.run();
							} else {
								status.mTime = 200;
							}
						}
					}
				}
			}
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.75f);
		double range = mParameters.getAttackRange() + 0.5;
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 168, 0, 150, isHandMirrored(), 5, 0, 0, 0.3,
				(l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
							new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138), rings / 4.0), 1.1f + 0.1f * rings),
							0, 0, 0, 1, 1, l, 40);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125F, 2, l, 40);
					}
				});
		// Damage and bleeds are applied after the visuals are queued, through the same mechanic
		// registered in the constructor.
		mCastMechanics.get(0).execute();
	}
}
