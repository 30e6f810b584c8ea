/*
 * A dagger skill that throws two copies of the held item side by side, 0.275 blocks apart on each
 * side of the aim line, and draws two mirrored half arcs. Each dagger is its own projectile. A
 * dagger that hits runs cast mechanic 0 on the entity, which deals physical damage from the first
 * multiplier plus a Wound bonus. A dagger that lands on a block only plays effects.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Converge extends Skill {

	public Converge(Core plugin) {
		super(plugin);
		mId = "Converge";
		mName = "Converge";
		mShortName = "CONV";
		mCooldown = 140;
		mWeaponType = WeaponType.DAGGER;
		mMana = 7;
		mDescription = "Throws 2 Daggers which curve and converge in front, each dealing %d%% Physical Damage to enemies hit.";
		// The argument order of this multiplier is not shown. Index 1 is read as the Wound bonus
		// in the cast mechanic, so the Wound bonus is skipped while no second entry exists.
		mSkillMultipliers.add(new SkillMultiplier("Dagger Damage", 1, 1, 2));
		// Mechanic 0 damages only a living target, using the first multiplier applied to skill
		// potency and cooldown; the first WOUND status found adds the bonus once, and a target
		// with no entity data gets none.
		mCastMechanics.add(() -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				double bonusDamage = 0;
				EntityData eData = plugin.mEntityManager.getEntityData(le);
				if (eData != null) {
					for (TemporaryStatus status : eData.getStatuses()) {
						if (status.getStatusType() == StatusType.WOUND && mSkillMultipliers.size() > 1) {
							bonusDamage = mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown);
							break;
						}
					}
				}
				// No element is set on these parameters, unlike Conduction's lightning damage.
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(bonusDamage + mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		World world = loc.getWorld();
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.25f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.4f);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.5f);

		ItemStack mainhand = mEntity.getEquipment().getItemInMainHand();
		// i = 0 uses 180° and gives (-0.275, 0, 0); i = 1 uses 0° and gives (0.275, 0, 0); so the
		// two daggers start on opposite sides.
		for (int i = 0; i < 2; i++) {
			double angle = i > 0 ? 0 : 180;
			double radian = Math.toRadians(angle);
			Vector vec = new Vector(FastMath.cos(radian) * 0.275, 0, FastMath.sin(radian) * 0.275);
			vec = VectorUtils.rotateZAxis(vec, 0);
			// Rotating by -pitch and then by yaw turns the side offset to follow where the caster
			// looks.
			vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
			vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			// Both daggers get the same facing direction; only their curve vectors differ.
			throwDagger(mainhand, loc, loc.getDirection(), vec);
		}

		double range = mParameters.getAttackRange();
		for (int i = 0; i < 2; i++) {
			// Two half arcs at range - 0.5, the second with its mirror flag set; sparks appear
			// only where rings is at least 3.
			Utils.drawHalfArc(mPlugin, loc, range - 0.5, 300, 0, 150, i > 0, 3, 12, 0, 0.25, (l, rings) -> {
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3d), (float) (0.725f + 0.1f * (rings / 3d))), 0, 0, 0, 1, 1, l, 40);
				if (rings >= 3) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
				}
			});
		}
	}

	/**
	 * Each dagger has reach 5 and speed 2 along dir; the curve vector and 0.275 go to
	 * setVelocityOffset, which decides the bend.
	 */
	private void throwDagger(ItemStack item, Location loc, Vector dir, Vector curve) {
		ItemStack dagger = item.clone();
		World world = loc.getWorld();
		// Only the clone's custom model data is raised by 50000; the held item is untouched.
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
		projectile.setRange(5f);
		projectile.setOnLand(l -> onDaggerLand(world, projectile, l));
		projectile.onHit((e, l) -> {
			// Each dagger runs mechanic 0 on its own hit, so an enemy struck by both daggers is
			// damaged twice.
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
			world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1.1f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);
			ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.6f, 15, l, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, l, 40);
		});
		projectile.onTick(l -> onDaggerTick(projectile, l));
		projectile.setVelocityOffset(curve, 0.275);
		projectile.shoot(loc, dir.clone().multiply(2));
	}

	private void onDaggerTick(AbilityProjectile projectile, Location l) {
		for (int i = 0; i < 3; i++) {
			// Three spark points spaced 0.333 apart trail behind l, against the velocity.
			l.add(projectile.getVelocity().normalize().multiply(-0.333));
			ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
		}
	}

	/**
	 * A grounded dagger only plays sounds and crack particles of the struck block; no damage or
	 * retarget follows.
	 */
	private void onDaggerLand(World world, AbilityProjectile projectile, Location l) {
		world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
		world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0f, 0f, 0f, 0.175f, 10, l, 40);
	}
}
