/*
 * Gives a dagger skill that leaps the caster backwards and arms a fan of three thrown daggers that
 * fires once. onSuccessfulCast copies the main-hand item into mItem, launches the caster and sets
 * mThrowActive. It then starts a per-tick timer. The next auto attack or the timer's 40th run,
 * whichever comes first, clears the flag and calls throwDaggers. throwDaggers sends three
 * projectiles from throwDagger that share one hit list. Each hit runs cast mechanic 0 to deal the
 * damage.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FleetingThrow extends Skill {

	/**
	 * Offsets in degrees from the facing direction: 0 uses the look direction as it is, and the
	 * other two are built by rotation in throwDaggers, giving three daggers.
	 */
	private static final int[] ANGLES = { -10, 0, 10 };

	/**
	 * Set at the end of a cast and cleared by the first of the next auto attack or the timer's
	 * 40th run; each path checks and clears it before throwing, so a cast throws one fan.
	 */
	private boolean mThrowActive = false;
	/**
	 * Copy of the main-hand item taken at cast time; throwDaggers reads it, so it is set before
	 * mThrowActive turns true.
	 */
	private ItemStack mItem = null;

	public FleetingThrow(Core plugin) {
		super(plugin);
		mId = "Fleeting Throw";
		mName = "Fleeting Throw";
		mShortName = "FLEE";

		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 7;
		mDescription = "Leaps backwards a decent distance. Your next melee attack within 2 seconds will throw a fan of 3 Daggers, each dealing %d%% Physical Damage to enemies hit.";
		mNote = "Not throwing the daggers within 2 seconds will auto-cast it.";

		mSkillMultipliers.add(new SkillMultiplier("Fleeting Throw Damage", 0.7, 2.0));

		// Mechanic 0, run on each dagger hit: damages a living target with the first multiplier
		// scaled by skill potency and cooldown, and returns false for any other entity.
		mCastMechanics.add((SkillMechanicCast) () -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				return true;
			}
			return false;
		});
	}

	private void throwDaggers() {
		// Throw origin is 1.25 above the entity's location; its pitch and yaw aim the side
		// daggers.
		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		World world = mEntity.getWorld();
		double range = mParameters.getAttackRange();

		// Two mirrored half-arc sweeps, started at 15 and 165 and sized from attack range less
		// 0.5; dust grows with rings, e.g. 0.75 at ring 0 and 0.95 at ring 2, and rings from 2 up
		// add sparks.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 15, 45, 180, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3D), 0.75F + 0.1F * rings), 0, 0, 0, 1, 1, l, 40);
			if (rings >= 2) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
			}
		});
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, 165, 45, 180, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3D), 0.75F + 0.1F * rings), 0, 0, 0, 1, 1, l, 40);
			if (rings >= 2) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
			}
		});

		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.15F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.3F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.5F);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 1.4F);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25F, 1.4F);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25F, 1.25F);

		// One list for all three daggers, so an entity struck by one is filtered out of the others
		// and is damaged once per fan.
		List<UUID> hits = new ArrayList<>();
		for (int angle : ANGLES) {
			if (angle != 0) {
				// Side daggers start from 90 plus the offset, so (cos, 0, sin) is (0, 0, 1) turned
				// by the offset, e.g. 100 degrees gives about (-0.17, 0, 0.98), then pitch and yaw
				// turn it toward the look direction.
				double radian = Math.toRadians(90 + angle);
				Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
				throwDagger(mItem, loc, vec, hits);
			} else {
				throwDagger(mItem, loc, loc.getDirection(), hits);
			}
		}
	}

	@Override
	public void onAutoAttack(EntityAttackStringEvent event) {
		if (mThrowActive) {
			mThrowActive = false;
			// Cancels the normal melee hit so this swing only throws the fan.
			event.setNoAttack(true);
			throwDaggers();
		}
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();

		// Cloned so later changes to the held item do not change what the daggers are made from.
		mItem = mEntity.getEquipment().getItemInMainHand().clone();

		Location loc = mEntity.getLocation().add(0, 0, 0);
		ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.125F, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125F, 60, loc, 40);

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25F, 1.65F);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25F, 1.75F);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 1F);
		world.playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1, 1.5F);

		// Leap backwards, away from the facing direction
		Vector vel = loc.getDirection().setY(0).normalize().multiply(-1.25).setY(0.8);
		Utils.setVelocity(mEntity, vel);

		mThrowActive = true;
		// Runs every tick from now: shows particles while the throw is pending, throws on its 40th
		// run, and stops without throwing if an auto attack already cleared the flag.
		new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				if (!mThrowActive) {
					cancel();
					return;
				}

				ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4F, 0.4F, 0.4F, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);

				t++;
				if (t >= 40) {
					cancel();
					// Cleared before throwing so a later auto attack cannot throw a second fan.
					mThrowActive = false;
					throwDaggers();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
		// Cloned so the model data edit below touches only the projectile's item.
		ItemStack dagger = item.clone();
		World world = loc.getWorld();
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		// Hits only entities not yet in the shared list that the caster can damage; onHit adds
		// each struck entity to that list.
		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> !hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e));
		projectile.setRange(5);
		projectile.setOnLand(landing -> {
			Location l = (Location) landing;
			world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5F);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75F);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175F, 10, l, 40);
		});
		projectile.onHit((e, l) -> {
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.3F);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75F);
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6F, 15, l, 40);
			hits.add(e.getUniqueId());
		});
		projectile.setFlat(true);
		// Each tick draws three sparks stepping back 0.333 along the flight direction, a trail
		// about one block long.
		projectile.onTick(path -> {
			Location l = (Location) path;
			for (int i = 0; i < 3; i++) {
				l.add(projectile.getVelocity().normalize().multiply(-0.333));
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40);
			}
		});
		// Launch velocity is the aim direction scaled by 2.
		projectile.shoot(loc, dir.clone().multiply(2));
	}
}
