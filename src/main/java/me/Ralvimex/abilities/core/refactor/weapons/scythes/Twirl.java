/*
 * Defines a scythe skill that damages every nearby target passing Utils.canBeDamaged and then
 * launches the caster forward. The constructor fills the inherited skill fields and registers one
 * cast mechanic. onSuccessfulCast plays opening sounds, runs that mechanic through
 * mCastMechanics.get(0), and adds hit sounds only when it reports a hit. It then draws a particle
 * half-arc whose radius comes from the same attack range.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Twirl extends Skill {

	public Twirl(Core plugin) {
		super(plugin);

		mId = "Twirl";
		mName = "Twirl";
		mShortName = "TWI";
		mCooldown = 140;
		mWeaponType = WeaponType.SCYTHE;
		mMana = 7;
		mMaxCharges = 2;
		mCharges = 2;
		mLevel = 4;
		mDescription = "Dash forward and cleave the area around you, dealing %d%% Physical Damage to all nearby enemies.";
		// Index 0 of mSkillMultipliers is the one the cast mechanic reads, so inserting another
		// multiplier ahead of it would change the damage.
		mSkillMultipliers.add(new SkillMultiplier("Twirl Damage", 0.65, 2));

		mCastMechanics.add((SkillMechanicCast) () -> {
			boolean hit = false;
			// The search box reaches half a block past the attack range on each horizontal axis
			// and 3 blocks vertically, e.g. attack range 3 gives half-extents of 3.5 by 3 by 3.5.
			double range = mParameters.getAttackRange() + 0.5;

			for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity entity = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(entity)
						.attackParameters(mParameters)
						.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
						.skill(this));

					Location loc = entity.getLocation().add(0, 1, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.2f, 30, loc, 40);
					hit = true;
				}
			}

			// The dash is applied after the damage loop and whether or not anything was hit.
			// Forcing Y to 0.3 before normalizing keeps a fixed lift: a level look (1,0,0) becomes
			// about (0.72,0.22,0), while looking straight down leaves (0,0.75,0) with no forward
			// motion.
			Vector vel = mEntity.getLocation().getDirection().setY(0.3).normalize().multiply(0.75);
			Utils.setVelocity(mEntity, vel);

			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
		double range = mParameters.getAttackRange() + 0.5;

		if (mCastMechanics.get(0).execute()) {
			world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ITEM_AXE_SCRAPE, 1.25f, 0.9f);
		}

		Location loc = mEntity.getLocation().add(0, 1, 0);
		loc.setPitch(0);
		// The arc radius is the mechanic's range minus 1.75, so attack range 3 draws at 1.75
		// blocks. The pitch was zeroed just above, so the location passed here carries no up or
		// down tilt.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 185, 110, 460, isHandMirrored(), 8, -12, 0, 0.25, true, (l, rings) -> {
			// Each ring shifts the colour by rings/8 and grows the dust by 0.1, e.g. ring 4 uses
			// transition 0.5 and size 1.5. Rings 3 and up add magic crits, and rings 4 and up add
			// smoke and sparks.
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
				new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
				if (rings >= 4) {
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 2, l, 40);
				}
			}
		});
	}
}
