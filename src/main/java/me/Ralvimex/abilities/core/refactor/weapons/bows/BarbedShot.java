/*
 * Fires a real arrow that, on striking, deals hit damage and applies a 300-tick bleeding wound.
 * onSuccessfulCast spawns and launches the arrow and wraps it in a SpecializedProjectile with a
 * red-tinted trail. It also registers a callback, which runs cast mechanic 0 against the struck
 * entity and plays impact effects only if that call returns true. The wound is tracked per caster,
 * and a second hit refreshes its timer instead of adding another.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.BarbedShotWound;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BarbedShot extends Skill {
	public BarbedShot(Core plugin) {
		super(plugin);
		mId = "Barbed Shot";
		mName = "Barbed Shot";
		mShortName = "Barb";
		mCooldown = 160;
		mWeaponType = WeaponType.BOW;
		mMana = 8;
		mLevel = 8;
		mDescription = "Fire a barbed arrow, dealing %d%% Physical Damage to a single enemy and wounding them for 15 seconds. Wounded enemies bleed, dealing them %d%% Physical Damage every second and reducing incoming healing by 20%%.";
		mSkillMultipliers.add(new SkillMultiplier("Barbed Shot Damage", 0.75, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Wound Damage per Second", 0.3, 1.0, 15));
		// Returns false without effect when the target is not a living entity or cannot be damaged
		// by the caster, which skips the impact effects.
		mCastMechanics.add((SkillMechanicCast) () -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity entity && Utils.canBeDamaged(mEntity, target)) {
				mData.skillDamage(new DamageParameters(entity).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)).attackParameters(mParameters).skill(this));
				EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
				if (eData != null) {
					// Looks up a wound this caster already applied. The per-second damage
					// multiplier is fixed when the wound is first created.
					TemporaryStatus status = eData.getStatusApplied(mEntity, BarbedShotWound.class);
					// A repeat hit only resets the timer to 300, so wounds do not stack.
					if (status == null) {
						status = eData.addTemporaryStatus(new BarbedShotWound(plugin, mData, mParameters, mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown), this));
						status.mEntity = entity;
						// 300 ticks is the 15-second wound from the description.
						status.mTime = 300;
						status.run();
					} else status.mTime = 300;
				}
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		Vector dir = mEntity.getLocation().getDirection().normalize();
		// Spawning one block ahead of the eyes along the look direction starts the arrow in front
		// of the caster.
		Location loc = mEntity.getEyeLocation().add(dir);

		ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.5F, 20, loc, 40.0);

		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0F, 1.25F);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.0F, 1.4F);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_NETHERITE, 1.0F, 1.75F);

		Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
		arrow.setShooter(mEntity);
		// getDirection is a unit vector, so the arrow leaves at 2 blocks per tick.
		arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

		// The attack range is passed to the projectile, and the anonymous trail adds red dust on
		// top of the base spark burst.
		SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
			@Override
			public void playParticles(Location loc, int ticks) {
				super.playParticles(loc, ticks);
				// Qualified to use the enclosing skill's caster, since the trail's own entity
				// field is private to ArrowSkillTrail.
				ParticleEffect.REDSTONE.display(BarbedShot.this.mEntity, new Particle.DustOptions(Color.fromRGB(166, 43, 43), 1.25F), 0.2F, 0.2F, 0.2F, 1.0F, 3, loc, 40.0);
			}
		});

		sProj.setFunctions(new CodeSnip() {
			@Override
			public void runOnTarget(Entity e) {
				// Effects are centred on the arrow's position at impact, not on the target.
				Location loc = arrow.getLocation();
				World world = mEntity.getWorld();
				if (executeMechanicWithTarget((SkillMechanicCast) mCastMechanics.get(0), e)) {
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 1.5F);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 0.85F);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 0.75F);
					world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25F, 1.15F);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.8F);
					ParticleEffect.CRIT.display(mEntity, 0.0F, 0.0F, 0.0F, 0.7F, 30, loc, 40.0);
					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.FLINT, (byte) 0), 0.0F, 0.0F, 0.0F, 0.225F, 50, loc, 40.0);
					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.0F, 0.0F, 0.0F, 0.2F, 30, loc, 40.0);
					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.0F, 0.0F, 0.0F, 0.2F, 20, loc, 40.0);
				}
			}
		});
	}
}
