/*
 * Runs a mob's bolt attack by configuring a single SpellBaseBolt in the constructor and triggering
 * it from run. run uses the same cooldown flag as the other ranged spells, but applies no slow and
 * picks no target itself. The bolt receives the charge time and fixed numeric settings, plus four
 * callbacks. The first gives per-tick charge effects, the second launch effects, the third trail
 * particles at a location, and the fourth impact effects plus damage when the hit is not blocked.
 * Damage comes from the parameters built once from the section.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.spells.SpellBaseBolt;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellSpitterBolt extends SpellBaseRange {

	public int mRate;
	public int mChargeTime;
	/**
	 * Set at cast start and cleared mRate ticks later; run ignores calls while it is set.
	 */
	public boolean mCooldown = false;

	private AttackParameters mParameters;
	/**
	 * Created only when the section is non-null; run calls it on every cast that passes the
	 * cooldown and canRun checks.
	 */
	private SpellBaseBolt mBolt;

	public SpellSpitterBolt(Core plugin, LivingEntity boss, JsonObject abilitySection) {
		super(plugin, boss, abilitySection);

		mId = "spitter_bolt";
		if (abilitySection != null) {
			JsonObject abilityParameters = abilitySection.get("ability_parameters").getAsJsonObject();
			mRate = abilityParameters.get("rate").getAsInt();
			mChargeTime = abilityParameters.get("charge_time").getAsInt();

			JsonObject values = abilitySection.get("damage_values").getAsJsonObject();
			// Adds each present damage key's resolved value; missing keys contribute nothing.
			int damage = 0;
			if (values.has("damage"))
				damage += MobManager.getDamageRange(values.get("damage"));
			if (values.has("physical_damage"))
				damage += MobManager.getDamageRange(values.get("physical_damage"));
			if (values.has("magical_damage"))
				damage += MobManager.getDamageRange(values.get("magical_damage"));

			mParameters = new AttackParameters(damage, 1, 1, 1, null);
			mParameters.setMagical(values.has("magical") ? values.get("magical").getAsBoolean() : false);

			World world = boss.getWorld();
			// mChargeTime is passed straight through to the bolt, so any charge timing is handled
			// by SpellBaseBolt.
			mBolt = new SpellBaseBolt(plugin, boss, mChargeTime, 30, 1.35D, 32D, 0.65D, true, true, (e, tick) -> {
				// The cast sounds play only when the callback receives tick 1; the particles are
				// drawn on every call.
				if (tick == 1) {
					world.playSound(boss.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
					world.playSound(boss.getLocation(), Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
				}

				ParticleEffect.TOTEM.display(boss, 0.4f, 0.3f, 0.4f, 0.1f, 1, boss.getLocation(), 40.0);
				ParticleEffect.REDSTONE.display(boss, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.4f, 0.3f, 0.4f, 1, 2, boss.getLocation(), 40.0);
			}, e -> {
				world.playSound(boss.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.5f, 1.25f);
				world.playSound(boss.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5f, 1.25f);

				ParticleEffect.TOTEM.display(0, 0, 0, 0.45f, 25, boss.getLocation(), 40.0);
				ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, boss.getLocation(), 40.0);
			}, loc -> {
				ParticleEffect.TOTEM.display(boss, 0.2f, 0.2f, 0.2f, 0.1f, 3, loc, 40.0);
				ParticleEffect.REDSTONE.display(boss, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.25f, 0.25f, 0.25f, 1, 4, loc, 40.0);
			}, (e, loc, blocked) -> {
				ParticleEffect.TOTEM.display(0, 0, 0, 0.45f, 30, loc, 40.0);
				ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40.0);
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
				world.playSound(loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.5f, 1.25f);

				// Entity data is looked up at impact time rather than cached.
				if (!blocked) {
					EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
					MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
					// Damage the entity the bolt hit, not the caster
					if (e instanceof LivingEntity)
						data.skillDamage(new DamageParameters().target(e).attackParameters(mParameters));
				}
			});
		}
	}

	@Override
	public void run() {
		if (!mCooldown) {
			if (canRun()) {
				// The flag goes up before the bolt runs, so overlapping casts within mRate ticks
				// are skipped.
				mCooldown = true;
				new BukkitRunnable() {

					@Override
					public void run() {
						mCooldown = false;
					}

				}.runTaskLater(mPlugin, mRate);

				Creature creature = (Creature) mEntity;
				mBolt.run();
			}
		}
	}

	/**
	 * Reports mRate, the same tick count used for the cooldown reset.
	 */
	@Override
	public int cooldownTicks() {
		return mRate;
	}

}
