/*
 * Makes a mob wind up and throw a trident at the creature it is targeting, dealing configured
 * skill damage on hit. run guards with a cooldown flag, slows the mob, and either throws at once
 * or after a per-tick charge timer. shootArrow launches the trident, attaches the hit handler
 * through SpecializedProjectile, and starts a per-tick timer that trails particles and removes the
 * trident once it lands.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Trident;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellTridentThrow extends SpellBaseRange {

	/**
	 * Ticks between throws; also the slowness duration and the value cooldownTicks reports.
	 */
	public int mRate;
	/**
	 * Wind-up ticks before the throw; zero or less throws immediately.
	 */
	public int mChargeTime;
	/**
	 * Set by run and cleared by a delayed task mRate ticks later, so run returns early while it is
	 * true.
	 */
	public boolean mCooldown = false;
	/**
	 * Built once from the JSON; stays null when the spell is built with a null object.
	 */
	private AttackParameters mParameters;

	public SpellTridentThrow(Core plugin, LivingEntity entity, JsonObject object) {
		super(plugin, entity, object);
		mId = "trident_throw";

		if (object != null) {
			// All three ability keys are read without has checks, so they must be present in the
			// JSON.
			JsonObject abilityParameters = object.get("ability_parameters").getAsJsonObject();
			mRate = abilityParameters.get("rate").getAsInt();
			mChargeTime = abilityParameters.get("charge_time").getAsInt();

			JsonObject damageRanges = object.get("damage_values").getAsJsonObject();
			// Sums what getDamageRange returns for each damage key present; absent keys add
			// nothing, and none present gives 0.
			int damage = 0;
			if (damageRanges.has("damage")) {
				damage += MobManager.getDamageRange(damageRanges.get("damage"));
			}
			if (damageRanges.has("physical_damage")) {
				damage += MobManager.getDamageRange(damageRanges.get("physical_damage"));
			}
			if (damageRanges.has("magical_damage")) {
				damage += MobManager.getDamageRange(damageRanges.get("magical_damage"));
			}
			mParameters = new AttackParameters(damage, 1, 1, 1, null);
			// Magical only when the key exists and is true; a missing key means false.
			mParameters.setMagical(damageRanges.has("magical") && damageRanges.get("magical").getAsBoolean());
		}
	}

	// Shoot arrow and set properties. WARNING: no cooldown set
	public void shootArrow(LivingEntity target) {
		Vector dir = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());
		Trident trident = mEntity.launchProjectile(Trident.class, dir);

		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, trident.getLocation(), 40);
		// Vector.multiply changes dir in place, so this doubles the launch direction and adds 0.1
		// upward to give the trident a slight arc.
		trident.setVelocity(dir.multiply(2).add(new Vector(0, 0.1, 0)));
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, (float)1.0, (float)1.0);

		SpecializedProjectile specialized = new SpecializedProjectile(trident);
		specialized.setFunctions(new CodeSnip() {
			@Override
			public void runOnTarget(Entity entity) {
				// Only living entities that canBeDamaged allows take damage; other hits are
				// ignored.
				if (entity instanceof LivingEntity le && Utils.canBeDamaged(mEntity, le)) {
					EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
					MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
					data.skillDamage(new DamageParameters().target(le)
							.attackParameters(mParameters));
					mEntity.getWorld().playSound(trident.getLocation(), Sound.ITEM_TRIDENT_HIT, 1f, 0.85f);
				}
			}
		});

		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.WATER_SPLASH.display(mEntity, 0.3f, 0.2f, 0.3f, 0.1f, 6, trident.getLocation(), 40);
				// Runs every tick from the throw on and ends the timer, deleting the trident, as
				// soon as it is invalid, dead or on the ground.
				if (!trident.isValid() || trident.isDead() || trident.isOnGround()) {
					this.cancel();
					trident.remove();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);
		// When farEnough reports false, the slowness from run is lifted right after the throw so
		// the mob can move again.
		if (!farEnough(target)) {
			mEntity.removePotionEffect(PotionEffectType.SLOW);
		}
	}

	@Override
	public void run() {
		// The cooldown flag is set before any throw, so a charge that is later cancelled still
		// costs a full cooldown.
		if (mCooldown || !canRun())
			return;
		mCooldown = true;
		new BukkitRunnable() {
			@Override
			public void run() {
				mCooldown = false;
			}
		}.runTaskLater(mPlugin, mRate);

		// The cast requires the mob to be a Creature; the target is read once here, so a charge
		// keeps aiming at this target even if the mob retargets.
		Creature creature = (Creature)mEntity;
		LivingEntity target = creature.getTarget();
		if (mChargeTime <= 0) {
			// no delay
			mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate, 100));
			shootArrow(target);
		} else {
			// Slowness at amplifier 100 holds the mob in place for the charge plus the cooldown.
			mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate + mChargeTime, 100));
			BukkitRunnable runnable = new BukkitRunnable() {
				int t = 0;

				@Override
				public void run() {
					// Stops charging without throwing if the mob dies or unloads mid-wind-up.
					if (!mEntity.isValid() || mEntity.isDead()) {
						this.cancel();
						return;
					}
					t++;
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, creature.getLocation(), 40);
					ParticleEffect.WATER_WAKE.display(mEntity, 0, 0, 0, 0.15f, 2, creature.getLocation(), 40);

					// The timer starts with no delay and t is incremented first, so with
					// mChargeTime 3 the throw comes on the third run, two ticks after the first.
					if (t >= mChargeTime) {
						this.cancel();
						shootArrow(target);
					}
				}
			};
			runnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	@Override
	public int cooldownTicks() {
		return mRate;
	}
}
