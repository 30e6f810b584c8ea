/*
 * Gives a dagger skill that throws five daggers in three volleys on consecutive ticks. One goes
 * straight ahead, then pairs go at 10 and 20 degrees to each side. A per-tick timer reads the
 * caster's current location for each volley and calls throwDagger. All five projectiles share one
 * hit list, and each hit runs cast mechanic 0 to deal the damage. Two charges let the skill be
 * used twice before its cooldown.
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

public class Scatter extends Skill {

	/**
	 * Offsets in degrees, one per tick: 0 throws one dagger ahead, and 10 and 20 each throw a
	 * mirrored pair, five daggers in all.
	 */
	private static final int[] ANGLES = {0, 10, 20};

	public Scatter(Core plugin) {
		super(plugin);
		mId = "Scatter";
		mName = "Scatter";
		mShortName = "SCAT";

		mCooldown = 5 * 20;
		mWeaponType = WeaponType.DAGGER;
		mMana = 5;
		mLevel = 2;
		mMaxCharges = 2;
		mCharges = mMaxCharges;
		mDescription = "Unleash a cone of 5 Daggers, each dealing %d%% Physical Damage to enemies hit.";

		mSkillMultipliers.add(new SkillMultiplier("Scatter Dagger Damage", 0.8, 2.0));

		// Mechanic 0, run on each dagger hit: damages a living target with the multiplier scaled
		// by potency and cooldown, and returns false for other entities.
		mCastMechanics.add((SkillMechanicCast) () -> {
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// Not cloned here; throwDagger clones it for each dagger before editing it.
		ItemStack mainhand = mEntity.getEquipment().getItemInMainHand();
		Location loc = mEntity.getLocation().add(0, 1.2, 0);
		double range = mParameters.getAttackRange();

		// Same two mirrored half-arc sweeps at 15 and 165, sized from attack range less 0.5, with
		// sparks from ring 2 up.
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

		loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25F, 1.5F);

		// Runs once per tick from now and cancels itself on its fourth run, once t passes the last
		// offset.
		new BukkitRunnable() {
			int t = 0;
			float pitch = 1.4F;
			// Shared by all five daggers across the three ticks, so each entity is damaged at most
			// once per cast.
			final List<UUID> hits = new ArrayList<>();

			@Override
			public void run() {
				// Origin is read again each tick, so later volleys follow the caster's movement
				// and aim.
				Location loc = mEntity.getLocation().add(0, 1.3, 0);
				World world = loc.getWorld();
				if (t >= ANGLES.length) {
					cancel();
					return;
				}
				int angle = ANGLES[t];
				if (angle != 0) {
					// One dagger on each side of the facing direction
					for (int i = 0; i < 2; i++) {
						// i = 0 uses 90 + angle and i = 1 uses 90 - angle, e.g. 110 and 70 degrees
						// for 20, mirroring the pair about straight ahead.
						double radian = Math.toRadians(90 + (i > 0 ? Math.negateExact(angle) : angle));
						Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						throwDagger(mainhand, loc, vec, hits);
					}
				} else {
					throwDagger(mainhand, loc, loc.getDirection(), hits);
				}

				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, pitch);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, pitch * 0.75F);

				// Sound rises each volley: trident pitch 1.4, 1.65, 1.9, with the arrow at three
				// quarters of that.
				pitch += 0.25F;

				t++;
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	private void throwDagger(ItemStack item, Location loc, Vector dir, List<UUID> hits) {
		ItemStack dagger = item.clone();
		World world = loc.getWorld();
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
		// Skips entities already in the shared list and any the caster cannot damage; onHit adds
		// each struck entity.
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
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.5F);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75F);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.6F, 15, l, 40);
			hits.add(e.getUniqueId());
		});
		projectile.setFlat(true);
		// Trail of three sparks stepping back 0.333 along the velocity each tick, about one block
		// long.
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
