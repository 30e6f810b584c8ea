/*
 * Runs a mob's single-target arrow attack. run fires only when the mCooldown flag is clear and
 * canRun passes, sets the flag, and schedules its reset mRate ticks later. It then optionally
 * slows the caster and shoots at the creature's current target, either at once or after a per-tick
 * charge timer. shootArrow launches an arrow whose hit callback deals the damage built once in the
 * constructor, and starts a trail task that ends when the arrow lands or disappears.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellArrowShoot extends SpellBaseRange {

	/**
	 * Tick count that sets the cooldown length, the value cooldownTicks reports, and the slow
	 * duration when there is no charge.
	 */
	public int mRate;
	/**
	 * Charge delay in ticks; zero or a negative value shoots immediately with no charge timer.
	 */
	public int mChargeTime;
	/**
	 * True from the start of a cast until the delayed reset task runs; while true, run does
	 * nothing.
	 */
	public boolean mCooldown = false;
	/**
	 * Stays true unless the section has a "slow" key.
	 */
	public boolean mSlow = true;

	private AttackParameters mParameters;

	public SpellArrowShoot(Core plugin, LivingEntity boss, JsonObject abilitySection) {
		super(plugin, boss, abilitySection);

		mId = "arrow_shoot";
		// With a null section, mRate and mChargeTime stay 0 and mParameters stays null.
		if (abilitySection != null) {
			JsonObject abilityParameters = abilitySection.get("ability_parameters").getAsJsonObject();
			mRate = abilityParameters.get("rate").getAsInt();
			mChargeTime = abilityParameters.get("charge_time").getAsInt();
			if (abilityParameters.has("slow"))
				mSlow = abilityParameters.get("slow").getAsBoolean();

			JsonObject values = abilitySection.get("damage_values").getAsJsonObject();
			// Each damage key that is present adds the value MobManager.getDamageRange gives for
			// it, and absent keys add nothing, so a section with none of the three keys yields 0
			// damage.
			int damage = 0;
			if (values.has("damage"))
				damage += MobManager.getDamageRange(values.get("damage"));
			if (values.has("physical_damage"))
				damage += MobManager.getDamageRange(values.get("physical_damage"));
			if (values.has("magical_damage"))
				damage += MobManager.getDamageRange(values.get("magical_damage"));

			mParameters = new AttackParameters(damage, 1, 1, 1, null);
			// Without a "magical" key the attack is non-magical.
			mParameters.setMagical(values.has("magical") ? values.get("magical").getAsBoolean() : false);
		}
	}

	public void shootArrow(LivingEntity target) {
		Vector dir = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());

		Arrow arrow = mEntity.launchProjectile(Arrow.class, dir);
		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.5f, 1, arrow.getLocation(), 40.0);
		// The launch velocity is replaced by the aim vector doubled plus a small lift, so a
		// direction of (1,0,0) becomes (2,0.1,0).
		arrow.setVelocity(dir.multiply(2).add(new Vector(0, 0.1, 0)));
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1);

		RPGMob mobBoss = null;
		// The boss wrapper is read from the first metadata value under this key; plain mobs leave
		// mobBoss null.
		if (mEntity.hasMetadata("MobRPGBossMetakey")) {
			mobBoss = ((RPGMobBoss) mEntity.getMetadata("MobRPGBossMetakey").get(0).value()).mMob;
		}
		SpecializedProjectile specialized = new SpecializedProjectile(arrow);
		// A final copy is needed so the anonymous callback below can capture it.
		RPGMob finalMobBoss = mobBoss;
		specialized.setFunctions(new CodeSnip() {

			@Override
			public void runOnTarget(Entity target) {
				// Without boss metadata, only Utils.canBeDamaged decides whether the hit counts;
				// with it, either check passing is enough.
				if (target instanceof LivingEntity && ((finalMobBoss != null && Utils.isValidTarget(finalMobBoss, target)) || Utils.canBeDamaged(mEntity, target))) {
					LivingEntity le = (LivingEntity) target;
					EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

					// If the caster has no entity data, the hit does no damage and plays no sound.
					if (data != null) {
						MetadataUtils.checkOnceThisTick(mPlugin, target, "MobAbilityMetakey");
						data.skillDamage(new DamageParameters().target(le).attackParameters(mParameters));
						mEntity.getWorld().playSound(arrow.getLocation(), Sound.ENTITY_ARROW_HIT, 1, 1);
					}
				}
			}

		});

		// Runs every tick to draw the trail, and removes the arrow once it is invalid, dead or
		// grounded, so landed arrows do not stay in the world.
		new BukkitRunnable() {

			@Override
			public void run() {
				ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0f, 1, arrow.getLocation(), 40.0);

				if (!arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
					this.cancel();
					arrow.remove();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

		// The slow added in run is lifted right after the shot whenever farEnough reports false
		// for the target.
		if (!farEnough(target))
			mEntity.removePotionEffect(PotionEffectType.SLOW);
	}

	@Override
	public void run() {
		if (!mCooldown) {
			if (canRun()) {
				// The flag is set before anything else, so repeated calls within mRate ticks
				// return without acting.
				mCooldown = true;
				new BukkitRunnable() {

					@Override
					public void run() {
						mCooldown = false;
					}

				}.runTaskLater(mPlugin, mRate);

				// The target is read once at cast time and reused after the charge, even if the
				// creature picks a new target meanwhile.
				Creature creature = (Creature) mEntity;
				LivingEntity target = creature.getTarget();
				if (mChargeTime <= 0) {
					if (mSlow)
						mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate, 100));

					shootArrow(target);
				} else {
					if (mSlow)
						mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mChargeTime, 100));

					new BukkitRunnable() {

						// t is 1 on the timer's first run, so with mChargeTime 3 the arrow fires
						// on the third run.
						int t = 0;

						@Override
						public void run() {
							// If the caster dies during the charge, the timer stops and no arrow
							// is fired.
							if (!mEntity.isValid() || mEntity.isDead()) {
								this.cancel();
								return;
							}
							t++;
							ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.5f, 1, creature.getLocation(), 40.0);

							if (t >= mChargeTime) {
								this.cancel();
								shootArrow(target);
							}
						}

					}.runTaskTimer(mPlugin, 0, 1);
				}
			}
		}
	}

	@Override
	public int cooldownTicks() {
		return mRate;
	}

}
