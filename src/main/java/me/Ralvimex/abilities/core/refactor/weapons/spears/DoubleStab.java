/*
 * Casts two spear thrusts 5 ticks apart, each one sweeping a narrow probe along the caster's
 * facing and damaging every enemy it passes through. onSuccessfulCast schedules a task that runs
 * twice. Each run draws a mirrored curved-stab effect, calls the cast mechanic and then increments
 * mStabs. The mechanic reads mStabs to choose between the first-stab and second-stab multipliers,
 * and whether an entity was the first one found in that pass chooses between the other two.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DoubleStab extends Skill {
	
	/**
	 * Counts the thrusts already done in this cast: it is 0 during the first thrust and 1 during
	 * the second.
	 */
	private int mStabs = 0;

	public DoubleStab(final Core plugin) {
		super(plugin);
		mId = "Double Stab";
		mName = "Double Stab";
		mShortName = "DStb";
		mCooldown = 120;
		mWeaponType = WeaponType.SPEAR;
		mMana = 6;
		
		mDescription = "Quickly thrusts your spear forward twice, dealing %d%% and %d%% Physical Damage respectively to the first enemy you hit, then piercing through and dealing %d%% and %d%% Physical Damage respectively for all remaining enemies in a straight line.";
		
		mSkillMultipliers.add(new SkillMultiplier("First Stab Damage", 0.32000000000000006, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("First Stab Pierce Damage", 0.48, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Second Stab Damage", 0.08000000000000002, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Second Stab Pierce Damage", 0.12, 1.0));
		
		mCastMechanics.add((SkillMechanicCast) () -> {
			// The probe starts 1.1 above the feet and follows the full look direction, pitch
			// included.
			final Location loc = mEntity.getLocation().add(0, 1.1, 0);
			final Vector dir = loc.getDirection().normalize();
			boolean sound = false;
			final List<UUID> hit = new ArrayList<>();

			double range = mParameters.getAttackRange() + 0.5;
			
			// The step count is range*3 rounded up. For example, attack range 3 gives range 3.5,
			// so 11 steps of 0.3333 reach about 3.67 blocks.
			for (int i = 0; i < range * 3; i++) {
				loc.add(dir.clone().multiply(0.3333));
				
				// Neighbouring 1-block probes overlap, and the hit list keeps an entity from being
				// damaged twice within one thrust.
				for (final Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
					if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
						final LivingEntity entity = (LivingEntity) e;
						double damage;
						
						// The first entity found uses index 1 on the first thrust (base 0.48) or
						// index 3 on the second (0.12). Every later one uses index 0 (0.32) or
						// index 2 (0.08).
						if (hit.isEmpty()) {
							damage = mSkillMultipliers.get(mStabs == 1 ? 3 : 1).multiplyBasePotency(getSkillPotency(), mCooldown);
						} else {
							damage = mSkillMultipliers.get(mStabs == 1 ? 2 : 0).multiplyBasePotency(getSkillPotency(), mCooldown);
						}
						
						mData.skillDamage(new DamageParameters(entity)
								.attackParameters(mParameters)
								.skill(this)
								.damageMultiplier(damage));
						
						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
						
						// The hit sound plays once per thrust, however many entities are struck.
						if (!sound) {
							loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
							loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.15f);
							sound = true;
						}
						
						hit.add(entity.getUniqueId());
					}
				}
			}
			
			// The caller uses this to play extra hit sounds when at least one entity was damaged.
			return hit.size() > 0;
		});
	}
	
	@Override
	protected void onSuccessfulCast() {
		// The counter resets on each cast so the first thrust reads mStabs 0.
		mStabs = 0;
		
		final World world = mEntity.getWorld();
		int period = 5;
		double range = mParameters.getAttackRange() + 0.5;
		
		new BukkitRunnable() {
			int t = 0;
			// The two sweep angles are opposite (-45 and 135), giving one stroke and its reverse.
			final int[] angles = {-45, 135};
			
			@Override
			public void run() {
				t++;

				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.25f);
				
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
					
				for (int angle : angles) {
					// Only the loop copy is negated, so the array stays unchanged. Tick 1 uses -45
					// and 135, and tick 2 uses 45 and -135, which mirrors the second thrust.
					angle *= t % 2 == 0 ? -1 : 1;
					
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
								new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double) ring / 5), 1.1f + (0.05f * ring)),
								0, 0, 0, 1, 1, l, 40);
						
						// Inner rings get only coloured dust; ring 1 and above add sparks, and
						// ring 2 and above add ash as well.
						if (ring >= 1) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						
							if (ring >= 2) {
								ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 1, l, 40);
							}
						}
					});
				}
				
				if (((SkillMechanicCast) mCastMechanics.get(0)).execute()) {
					loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
					loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.15f);
				}

				// Increments after the mechanic, so the second run reads 1 and picks the
				// second-stab multipliers.
				mStabs++;

				// Cancels after the second run, so each cast makes exactly two thrusts.
				if (t >= 2) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, period);
	}

}
