/*
 * Runs a spear skill that launches the caster forward and, three ticks later, thrusts along the
 * look direction. The thrust damages each entity at most once and uses a higher multiplier for the
 * first one hit. The constructor registers the stats, two multipliers and the thrust mechanic.
 * onSuccessfulCast sets the leap velocity and schedules one delayed task. That task draws the stab
 * particles, runs the mechanic from the caster's new position, and plays hit sounds if anything
 * was damaged.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RecklessPursuit extends Skill {

	public RecklessPursuit(Core plugin) {
		super(plugin); 
		mId = "Reckless Pursuit";
		mName = "Reckless Pursuit";
		mShortName = "RECK";
		mCooldown = 200;
		mWeaponType = WeaponType.SPEAR;
		mMana = 10;
		mLevel = 2;
		mDescription = "Leap forward a small distance and thrust your spear forward, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line.";
		
		// Index 0 applies to the first entity hit and index 1 to every later one.
		mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.8, 1.0));
		mSkillMultipliers.add(new SkillMultiplier("Thrust Pierce Damage", 0.2, 1.0));
		
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 1, 0);
			Vector dir = loc.getDirection().normalize();
			double range = mParameters.getAttackRange() + 0.5;
			List<UUID> hit = new ArrayList<>();
			
			// Steps a third of a block at a time, so the line covers about the range. For range
			// 4.5 the loop runs 14 times and reaches about 4.67 blocks, and each step checks a
			// one-block cube around the point.
			for (int i = 0; i < range * 3; i++) {
				loc.add(dir.clone().multiply(0.3333));
				
				for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
					// The UUID list stops an entity from being hit again at later, overlapping
					// steps. The list is checked for emptiness before the add, so only the first
					// damaged entity gets the larger multiplier.
					if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
						LivingEntity entity = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).
								damageMultiplier(mSkillMultipliers.get(hit.isEmpty() ? 0 : 1).multiplyBasePotency(getSkillPotency(), mCooldown)));
						
						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
						hit.add(entity.getUniqueId());
					}
				}
			}
			
			return hit.size() > 0;
		});
	}
	
	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0, 0, 0);
		Vector dir = loc.getDirection().normalize();
		ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.125f, 30, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 60, loc, 40);
		
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65f);
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
		
		// Y is forced to 0.325 before normalizing, so the leap has speed 1 with an upward part.
		// Looking level along x gives about (0.95, 0.31, 0).
		Vector vel = dir.clone().setY(0.325).normalize().multiply(1);
		Utils.setVelocity(mEntity, vel);
		
		double range = mParameters.getAttackRange() + 0.5;
		// Start angles of the two curved stabs, half a turn apart.
		int[] i = {-45, 135};
		
		new BukkitRunnable() {
			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);				
				world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
				world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
				// Recomputed inside the task, so the stabs start from where the leap has carried
				// the caster after the delay.
				Location loc = mEntity.getLocation().add(0, 1.1, 0);
			
				for (int angle : i) {
					// The ring index scales the dust size, and sparks are added from ring 1 on.
					Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, 
								new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), 1.1f + (0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
					
						if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
					});
				}
				
				// The thrust also starts from the caster's position after the delay, not from
				// where the cast began.
				if(mCastMechanics.get(0).execute()) {
					loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75f);
					loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1f);
				}
			}
		}.runTaskLater(mPlugin, 3);
	}
	
}
