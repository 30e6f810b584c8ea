/*
 * A scythe skill whose cast mechanic damages every entity that passes Utils.canBeDamaged inside a
 * box around the caster, then launches the caster forward. onSuccessfulCast plays opening sounds
 * and runs that mechanic once. It adds hit sounds only when the mechanic reports a hit, then draws
 * a particle half-arc at chest height.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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
		// Starts with both charges available, matching mMaxCharges.
		mCharges = 2;
		mLevel = 4;
		mDescription = "Dash forward and cleave the area around you, dealing %d%% Physical Damage to all nearby enemies.";

		// Index 0 of mSkillMultipliers; the cast mechanic reads it by that index, so it must stay
		// first.
		mSkillMultipliers.add(new SkillMultiplier("Twirl Damage", 0.65, 2));

		mCastMechanics.add((SkillMechanicCast) () -> {
			boolean hit = false;

			// Entity.getNearbyEntities takes half-sizes, so an attack range of 3 gives 3.5 here
			// and a box 7 blocks wide and 6 tall centred on the caster.
			double range = mParameters.getAttackRange() + 0.5;

			for (Entity e : mEntity.getNearbyEntities(range, 3, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					// The cast relies on every entity passing canBeDamaged being a LivingEntity;
					// any other type would throw ClassCastException.
					LivingEntity entity = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).skill(Twirl.this));

					Location loc = entity.getLocation().add(0, 1, 0);

					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.2f, 30, loc, 40);
					hit = true;
				}
			}

			// The vertical part is forced to 0.3 before normalising, which keeps a small upward
			// lift: facing along +x, (1, 0.3, 0) becomes about (0.72, 0.22, 0) after scaling by
			// 0.75. Facing straight down leaves (0, 0.3, 0), so the dash goes straight up.
			Vector vel = mEntity.getLocation().getDirection().setY(0.3).normalize().multiply(0.75);

			// The dash is applied whether or not anything was hit.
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

		// Same range as in the mechanic; the arc radius below is range - 1.75, so an attack range
		// of 3 draws at 1.75.
		double range = mParameters.getAttackRange() + 0.5;

		// Damage and the dash happen here, after the three opening sounds.
		if (mCastMechanics.get(0).execute() == true) {
			world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ITEM_AXE_SCRAPE, 1.25f, 0.9f);
		}

		Location loc = mEntity.getLocation();
		loc.add(0, 1, 0);
		// Pitch is cleared so the location handed to drawHalfArc carries only the caster's yaw.
		loc.setPitch(0);
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 185, 110, 460, isHandMirrored(), 8, -12, 0, 0.25, true, (l, rings) -> {
			// Ring number sets the colour step and the dust size: ring 4 gives a transition of 0.5
			// and size 1.5. Rings 3 and up add magic crits, and rings 4 and up also add smoke and
			// sparks.
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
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
