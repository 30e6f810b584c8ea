/*
 * Runs a mob's cannon attack: a barrier falling block is thrown at the target and explodes where
 * it lands. run follows the same cooldown, slow and charge flow as the arrow spell, but the slow
 * lasts five ticks longer. shootArrow spawns and launches the block with burst effects, then
 * starts a per-tick task that draws a trail. When the block touches ground, that task damages and
 * knocks back every target within range of the landing point. The task also stops if the block
 * disappears before landing.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellCannonShoot extends SpellBaseRange {

	/**
	 * Cooldown length in ticks; it also sets the slow duration for an uncharged shot.
	 */
	public int mRate;
	/**
	 * Charge delay in ticks; zero or below fires immediately.
	 */
	public int mChargeTime;
	/**
	 * Set when a cast starts and cleared by a task mRate ticks later; blocks new casts while set.
	 */
	public boolean mCooldown = false;
	public boolean mSlow = true;

	private AttackParameters mParameters;

	public SpellCannonShoot(Core plugin, LivingEntity boss, JsonObject abilitySection) {
		super(plugin, boss, abilitySection);

		mId = "cannon_shoot";
		// A null section leaves the numeric fields at 0 and mParameters null.
		if (abilitySection != null) {
			JsonObject abilityParameters = abilitySection.get("ability_parameters").getAsJsonObject();
			mRate = abilityParameters.get("rate").getAsInt();
			mChargeTime = abilityParameters.get("charge_time").getAsInt();
			if (abilityParameters.has("slow"))
				mSlow = abilityParameters.get("slow").getAsBoolean();

			JsonObject values = abilitySection.get("damage_values").getAsJsonObject();
			// Sums whichever damage keys are present, each resolved through
			// MobManager.getDamageRange; no keys gives 0.
			int damage = 0;
			if (values.has("damage"))
				damage += MobManager.getDamageRange(values.get("damage"));
			if (values.has("physical_damage"))
				damage += MobManager.getDamageRange(values.get("physical_damage"));
			if (values.has("magical_damage"))
				damage += MobManager.getDamageRange(values.get("magical_damage"));

			mParameters = new AttackParameters(damage, 1, 1, 1, null);
			// The attack is non-magical unless "magical" is present and true.
			mParameters.setMagical(values.has("magical") ? values.get("magical").getAsBoolean() : false);
		}
	}

	@SuppressWarnings("deprecation")
	public void shootArrow(LivingEntity target) {
		World world = mEntity.getWorld();
		Vector dir = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());

		// The block starts one block above the caster. It drops no item, deals no fall damage
		// itself and is invulnerable, so only the landing code below applies damage.
		FallingBlock fallingBlock = mEntity.getWorld().spawnFallingBlock(mEntity.getLocation().add(0, 1, 0), Bukkit.createBlockData(Material.BARRIER));
		fallingBlock.setDropItem(false);
		fallingBlock.setHurtEntities(false);
		fallingBlock.addScoreboardTag("RemoveOnEnableTag");
		fallingBlock.setInvulnerable(true);
		// The aim is scaled by 1.3 with 0.3 added upward, giving an arc; a direction of (1,0,0)
		// becomes (1.3,0.3,0).
		fallingBlock.setVelocity(dir.multiply(1.3).add(new Vector(0, 0.3, 0)));

		Location loc = fallingBlock.getLocation();

		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.5f, 1, loc, 40.0);
		ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40.0);
		ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175f, 100, loc, 40.0);
		ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40.0);

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 3, 0.85f);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 3, 1.4f);
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 3, 0.85f);

		new BukkitRunnable() {

			// The caster's entity data is looked up once, when the task is created, and reused on
			// the landing tick.
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

			@Override
			public void run() {
				// Effects and the damage search are centred half a block above the block's
				// position.
				Location loc = fallingBlock.getLocation().add(0, 0.5f, 0);

				ParticleEffect.CRIT.display(mEntity, 0.15f, 0.15f, 0.15f, 0.1f, 7, loc, 40.0);
				ParticleEffect.FLAME.display(mEntity, 0.15f, 0.15f, 0.15f, 0.1f, 5, loc, 40.0);

				// Landing is detected by polling isOnGround every tick. On that tick, every entity
				// Utils.targetsInRange returns within 4 of the centre takes the shared damage and
				// is knocked away from the centre by 0.25.
				if (fallingBlock.isOnGround()) {
					for (LivingEntity e : Utils.targetsInRange(mEntity, loc, 4)) {
						MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
						data.skillDamage(new DamageParameters().target(e).attackParameters(mParameters));
						Utils.KnockAway(loc, e, 0.25f);
					}

					ParticleEffect.EXPLOSION_LARGE.display(mEntity, 2, 2, 2, 0, 12, loc, 40.0);
					ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175f, 100, loc, 40.0);
					ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.175f, 30, loc, 40.0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.135f, 40, loc, 40.0);
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 3, 0.85f);
					world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 3, 0.755f);
					// After the explosion the task cancels and removes the block, so the landing
					// branch runs at most once.
					this.cancel();
					fallingBlock.remove();
				} else {
					// If the block is gone before it lands, the task stops without dealing damage.
					if (!fallingBlock.isValid() || fallingBlock.isDead()) {
						this.cancel();
						fallingBlock.remove();
					}
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

		// When farEnough reports false for the target, the slow from run is removed right after
		// the launch.
		if (!farEnough(target))
			mEntity.removePotionEffect(PotionEffectType.SLOW);
	}

	@Override
	public void run() {
		if (!mCooldown) {
			if (canRun()) {
				// Setting the flag first makes any call during the next mRate ticks a no-op.
				mCooldown = true;
				new BukkitRunnable() {

					@Override
					public void run() {
						mCooldown = false;
					}

				}.runTaskLater(mPlugin, mRate);

				Creature creature = (Creature) mEntity;
				// The target is captured at cast time and used when the charge completes.
				LivingEntity target = creature.getTarget();
				if (mChargeTime <= 0) {
					if (mSlow)
						mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate + 5, 100));

					shootArrow(target);
				} else {
					if (mSlow)
						mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mChargeTime + 5, 100));

					new BukkitRunnable() {

						// Counts timer runs starting at 1, so a charge time of 4 fires on the
						// fourth run.
						int t = 0;

						@Override
						public void run() {
							// The charge is abandoned without firing if the caster dies or becomes
							// invalid.
							if (!mEntity.isValid() || mEntity.isDead()) {
								this.cancel();
								return;
							}

							t++;
							ParticleEffect.FLAME.display(mEntity, 0f, 0f, 0f, 0.1f, 3, creature.getLocation(), 40.0);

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
