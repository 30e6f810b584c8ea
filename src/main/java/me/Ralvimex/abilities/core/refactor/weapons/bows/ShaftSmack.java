/*
 * Performs a short melee bow swing. onSuccessfulCast always plays the swing sounds and arc, then
 * runs the cast mechanic, which ray-traces up to 3 blocks from chest height for a damageable
 * entity. On a hit the mechanic deals damage, knocks the target away from the caster and stores
 * the hit point in mHitLocation. The impact effects then read that stored point.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ShaftSmack extends Skill {
	/**
	 * Fixed trace length in blocks, independent of the weapon's attack range.
	 */
	private static final double RANGE = 3;
	/**
	 * Written only by a successful trace, so it is read only after the mechanic returns true.
	 */
	private Location mHitLocation = null;
	public ShaftSmack(Core plugin) {
		super(plugin);
		mId = "Shaft Smack";
		mName = "Shaft Smack";
		mShortName = "Smack";
		
		mCooldown = 120;
		mWeaponType = WeaponType.BOW;
		mMana = 6;
		mLevel = 3;
		mDescription = "Swings your bow to shaft smack the target, dealing %d%% physical damage and knocking the enemy away. " +
				"This skill has a static range of 3 blocks.";
		
		mSkillMultipliers.add(new SkillMultiplier("Smackin' Power", 0.8, 1));
		
		mCastMechanics.add(() -> {
			boolean success = false;
			World world = mEntity.getWorld();
			Location loc = mEntity.getLocation().add(0, 1.15,0);
			Vector dir = loc.getDirection();
			// The ray of size 0.5 is cast along the look direction. The filter skips anything the
			// caster cannot damage, so the trace returns the first valid target.
			RayTraceResult result = world.rayTraceEntities(loc, dir, RANGE, 0.5, (entity1) -> Utils.canBeDamaged(mEntity, entity1));
			if(result != null) {
				LivingEntity entity = (LivingEntity)result.getHitEntity();
				if(entity != null) {
					mData.skillDamage(new DamageParameters(entity).skill(this)
							.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
							.attackParameters(mParameters));
					success = true;
					// Knockback is taken relative to the caster's location.
					Utils.KnockAway(mEntity.getLocation(), entity, 0.425f, 0.3f);
					mHitLocation = result.getHitPosition().toLocation(mEntity.getWorld());
				}
			}
			return success;
		});
	}
	
	@Override
	protected void onSuccessfulCast() {
		Location loc = mEntity.getLocation().add(0, 1.5, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0,0,0, 0.75f, 70, mEntity.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 1.35f);
		world.playSound(loc, Sound.ITEM_CROSSBOW_LOADING_END, 1, 1.35f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1.5f);
		// Each arc ring passes rings/6 to getTransition and grows the particle size by 0.1. Ring
		// 3, for example, gives a fraction of 0.5 and a size of 1.3. From ring 3 onward, sparks
		// and ash are added as well.
		Utils.drawHalfArc(mPlugin, loc, 2.25, 115,0,190,isHandMirrored(), 6, 0, 10, 0.25, (Location l, int rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1 + 0.1f * rings),
					0, 0, 0, 1, 1, l, 40);
			if (rings >= 3) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40);
				ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f, 0.1f, 3, l, 40);
			}
		});

		// On a miss the swing effects above still show, but no impact effects play and
		// mHitLocation is not used.
		if(mCastMechanics.get(0).execute()) {
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.85f, 75, mHitLocation, 40);
			ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 16, mHitLocation, 40);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.SPRUCE_PLANKS, (byte) 0), 0, 0, 0, 0.25f, 65, mHitLocation, 40);
			world.playSound(mHitLocation, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.75f, 1.25f);
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 0.85f);
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.1f);
		}
	}
}
