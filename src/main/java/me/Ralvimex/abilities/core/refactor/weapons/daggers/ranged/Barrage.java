/*
 * Throws two waves of four dagger projectiles, eight in all, and each one damages the entity it
 * strikes. onSuccessfulCast reads the main-hand item and calls throwDaggerArc twice, the second
 * call 8 ticks later with another curve and flat flight. Each wave draws a particle sweep, then a
 * timer launches one dagger per tick from points offset around the caster. throwDagger builds the
 * projectile, whose hit handler runs the registered cast mechanic on the struck entity.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Barrage extends Skill {

	/**
	 * Degrees added to 90 for each dagger's spawn offset; the array length sets the daggers per
	 * wave.
	 */
	private static final int[] ANGLES = new int[] { 26, 13, -13, -26 };

	public Barrage(Core plugin) {
		super(plugin);
		mId = "Barrage";
		mName = "Barrage";
		mShortName = "BARR";
		mCooldown = 200;
		mWeaponType = WeaponType.DAGGER;
		mMana = 10;
		mLevel = 5;
		mDescription = "Rapidly tosses 8 Daggers in your direction, each dealing %d%% Physical Damage to the enemy hit.";

		mSkillMultipliers.add(new SkillMultiplier("Barrage Dagger Damage", 1, 1, 8));

		mCastMechanics.add((SkillMechanicCast) () -> {
			// The projectile hit handler supplies the target through executeMechanicWithTarget; a
			// non-living target takes no damage and the mechanic returns false.
			Entity target = getMechanicTarget();
			if (target instanceof LivingEntity le) {
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
						.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
				return true;
			}

			return false;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		ItemStack item = mEntity.getEquipment().getItemInMainHand();
		throwDaggerArc(item, 75, false);
		// The first wave curves at 75 degrees. The second uses -15 with flat projectiles.
		Bukkit.getScheduler().runTaskLater(mPlugin, () -> throwDaggerArc(item, -15, true), 8);
	}

	private void throwDaggerArc(ItemStack item, double curve, boolean flat) {
		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		World world = loc.getWorld();

		double range = mParameters.getAttackRange();

		// Draw half arc
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 0.5, curve, 30, 150, isHandMirrored(), 3, 0, 0, 0.25, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3.), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

			if (rings >= 2) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
			}
		});

		// Throwing daggers sound
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.35f);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.35f);

		new BukkitRunnable() {
			int t = 0;
			float pitch = 1.25f;

			@Override
			public void run() {
				// The timer starts at once and repeats every tick, so ticks 0 to 3 throw the
				// daggers and tick 4 cancels it.
				if (t >= ANGLES.length) {
					cancel();
					return;
				}

				// Run for each dagger being thrown
				Location loc = mEntity.getLocation().add(0, 1.25, 0);
				int angle = ANGLES[t];
				double radian = Math.toRadians(90 + angle);

				// A unit offset in the XZ plane (116 degrees for angle 26), tilted by curve and
				// turned to the caster's pitch and yaw. The dagger spawns at that offset but flies
				// along the caster's look direction.
				Vector vec = new Vector(FastMath.cos(radian), 0, FastMath.sin(radian));
				vec = VectorUtils.rotateZAxis(vec, curve);
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

				loc.add(vec);
				throwDagger(item, loc, loc.getDirection(), flat);

				t++;
				// Raised before the sounds play, so the four daggers sound at 1.45, 1.65, 1.85 and
				// 2.05.
				pitch += 0.2f;
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, pitch);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch * 0.85f);
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	private void throwDagger(ItemStack item, Location loc, Vector dir, boolean flat) {
		// The clone keeps the held item's meta unchanged while the projectile's custom model data
		// is 50000 higher.
		ItemStack dagger = item.clone();
		World world = loc.getWorld();
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));

		AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
		// Fixed at 5 and independent of the weapon's attack range, which only sizes the arc.
		projectile.setRange(5);
		projectile.setOnLand(landLoc -> {
			Location l = (Location) landLoc;
			world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0),
					0, 0, 0, 0.175f, 10, l, 40);
		});

		projectile.onHit((e, l) -> {
			executeMechanicWithTarget(mCastMechanics.get(0), e);
			world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.5f);
			world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);
		});

		projectile.setFlat(flat);
		// Steps back from the tick point three times by 0.333 against the velocity, about one
		// block in all, and places a spark at each step.
		projectile.onTick(tickLoc -> {
			Location l = (Location) tickLoc;
			for (int i = 0; i < 3; i++) {
				l.add(projectile.getVelocity().normalize().multiply(-0.333));
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});

		// Speed is twice the unit look direction.
		projectile.shoot(loc, dir.clone().multiply(2));
	}

}
