/*
 * A dagger blink-and-slash skill. onSuccessfulCast runs the cast mechanics by index in a fixed
 * order. Mechanic 0 finds the landing spot mTo and the caster is teleported there. A trail point
 * mPoint then walks between the start and the landing spot, and at each step mechanic 1 collects
 * nearby enemies into mPathEntities. Mechanic 2 then slashes in front of mTo, and mechanic 3
 * damages the path enemies that remain. These three fields carry state between the steps and are
 * reset at the start of each cast.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Bolt;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class GhostTear extends Skill {
	/**
	 * Landing spot set by mechanic 0. It keeps the caster's yaw and pitch, and both the teleport
	 * and the slash's facing test rely on them.
	 */
	private Location mTo = null;
	/**
	 * Moving trail point that mechanic 1 samples; it is null until a blink starts.
	 */
	private Location mPoint = null;
	/**
	 * Enemies touched by the trail, held without duplicates. The slash removes its own targets
	 * from this list, so no enemy takes both hits.
	 */
	private final List<Entity> mPathEntities = new ArrayList<>();

	public GhostTear(Core plugin) {
		super(plugin);
		
		mId = "Ghost Tear";
		mName = "Ghost Tear";
		mShortName = "GhTe";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mMaxCharges = 2;
		mCharges = 2;
		mLevel = 6;
		mDescription = "Blink forward 5 blocks, dealing %d%% Physical Damage to all enemies in your path. Then slash your dagger upon reappearing, dealing %d%% Physical Damage to all enemies in front of you.";
		// Index 0 is the path multiplier and index 1 the slash multiplier; mechanics 3 and 2 look
		// them up by these positions.
		mSkillMultipliers.add(new SkillMultiplier("Blink Path Damage", 0.5, 2));
		mSkillMultipliers.add(new SkillMultiplier("Tear Slash Damage", 0.7, 2));
		
		mCastMechanics.add(() -> {
			Location loc = mEntity.getLocation().add(0, 0.1, 0);
			Vector dir = loc.getDirection();
			// to starts as a copy, so loc stays at the origin, and it carries the caster's facing
			// on into mTo.
			Location to = loc.clone();
			
			// Ten steps of 0.5 blocks give the 5-block blink. If a step puts the feet or head in a
			// solid block, the step is retried with the vertical part of the direction removed, so a
			// blink aimed into a slope slides along it.
			for (int i = 0; i < 10; i++) {
				to.add(dir.clone().multiply(0.5));
				
				if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
					to.subtract(dir.clone().multiply(0.5));
					// This flattens dir for every later step as well. Looking straight up or down
					// leaves a zero vector, and the blink stops there.
					dir.setY(0);
					if (dir.lengthSquared() == 0.0) {
						break;
					}
					dir.normalize();
					to.add(dir.clone().multiply(0.5));
					
					if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
						to.subtract(dir.clone().multiply(0.5));
						break;
					}
				}
			}
			
			mTo = to;
			return true;
		});
		
		mCastMechanics.add(() -> {
			// getNearbyEntities takes half-extents, so this scans a 2 by 2 by 2 box centred on
			// mPoint. It runs once per trail step, so the same enemy is seen many times and the
			// contains check keeps one entry.
			for (Entity e : mPoint.getWorld().getNearbyEntities(mPoint, 1, 1,1)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					if (!mPathEntities.contains(e)) {
						mPathEntities.add(e);
					}
				}
			}
			
			return true;
		});
		
		mCastMechanics.add(() -> {
			// This is the facing stored in mTo, including pitch, so looking up or down tilts the
			// cone as well.
			Vector dir = mTo.getDirection();
			double range = mParameters.getAttackRange() + 0.5;
			boolean hit = false;
			
			// The box reaches range to each side horizontally and 4 blocks up and down. With an
			// attack range of 3, for example, it spans 3.5 blocks each way.
			for (Entity e : mTo.getWorld().getNearbyEntities(mTo, range, 4, range)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(mTo.toVector()).normalize();
					
					// Both vectors are unit length, so a dot product above 0.33 keeps targets
					// within about 71 degrees of the facing; enemies to the side (dot 0) or behind
					// are skipped.
					if (dir.dot(toMobVector) > 0.33) {
						LivingEntity le = (LivingEntity) e;
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));
						hit = true;
						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
						ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7F, 20, l, 40);
						
						// prevent double-dipping
						mPathEntities.remove(e);
					}
				}
			}
			
			// Reports whether anyone was slashed; onSuccessfulCast plays the impact sounds only in
			// that case.
			return hit;
		});
		
		mCastMechanics.add(() -> {
			boolean hit = false;
			
			// Must run after mechanic 2, which has already removed the slashed enemies from this
			// list.
			for (Entity ent : mPathEntities) {
				LivingEntity le = (LivingEntity) ent;
				mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
				hit = true;
			}
			
			return hit;
		});
	}
	
	@Override protected void onSuccessfulCast() {
		// Clears what the previous cast left before mechanic 0 fills mTo again.
		mTo = null;
		mPathEntities.clear();
		mPoint = null;
		
		// Captured before the teleport; it is the start of the visual trail.
		Location loc = mEntity.getLocation().add(0, 0.1, 0);
		particleEffect(mEntity);
		World world = loc.getWorld();
		
		mCastMechanics.get(0).execute();
		
		if (mTo != null) {
			mEntity.teleport(mTo, true);
			particleEffect(mTo.clone().add(0, 0.9, 0));
			// Gives the caster a 0.5 push along the look direction after arriving.
			mEntity.setVelocity(mEntity.getLocation().getDirection().normalize().multiply(0.5));
			
			// Half-block steps, the same length as the blink's steps. With the 100-step cap below,
			// the trail can cover at most 50 blocks.
			Vector dir_to = Utils.getDirectionTo(mTo, loc).multiply(0.5);
			mPoint = loc.clone().add(0, 0.9, 0);
			
			for (int i = 0; i < 100; i++) {
				mPoint.add(dir_to);
				ParticleEffect.SWEEP_ATTACK.display(mEntity, 0.25F, 0.4F, 0.4F, 0, 2, mPoint, 40);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.2F, 0.4F, 0.2F, 0.1F, 4, mPoint, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.1F, 0.4F, 0.1F, 0, 1, mPoint, 40);
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(185,185, 185), 1.75F), 0.2F, 0.4F, 0.2F, 1, 30, mPoint, 40);
				
				// Stops once mPoint is within 1 block of mTo. This check comes before the scan, so
				// the last point near the landing is not checked for path enemies.
				if (mPoint.distance(mTo) < 1) {
					break;
				}
				
				mCastMechanics.get(1).execute();
			}
			
			// This moves mTo itself up, so the sounds, the arcs and the slash box in mechanic 2
			// are all measured from the raised point.
			mTo.add(0, 1.15, 0);
			world.playSound(mTo, Sound.ITEM_TRIDENT_THROW, 1, 1.2F);
			world.playSound(mTo, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.2F);
			
			double range = mParameters.getAttackRange() + 0.5;
			Utils.drawHalfArc(mPlugin, mTo.clone(), range - 1, 18, 30, 180, isHandMirrored(),5, 0, 0, 0.225, (l, rings) -> {
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4D), 0.75F + 0.1F * rings), 0, 0, 0, 1, 1, l, 40);
				
				if (rings >= 2) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
					ParticleEffect.WHITE_ASH.display(mEntity, 0.1F, 0.1F, 0.1F, 0.1F, 3, l, 40);
					
					if (rings >= 3) {
						ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1F, 0.1F, 0.1F, 0.1F, 1, l, 40);
					}
				}
			});
			
			// Dual wielding adds a second arc drawn on the other hand's side.
			if (mData.isDualWielding()) {
				Utils.drawHalfArc(mPlugin, mTo.clone(), range - 1, 18, 30, 190, !isHandMirrored(),5, 0, 0, 0.225, (l, rings) -> {
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5D), 0.75F + 0.1F * rings), 0, 0, 0, 1, 1, l, 40);
					
					if (rings >= 2) {
						ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
						ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
						ParticleEffect.WHITE_ASH.display(mEntity, 0.1F, 0.1F, 0.1F, 0.1F, 3, l, 40);
						
						if (rings >= 3) {
							ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1F, 0.1F, 0.1F, 0.1F, 1, l, 40);
						}
					}
				});
			}
			
			// The slash runs before the path damage, so the enemies it hits are already gone from
			// mPathEntities when mechanic 3 runs.
			if (mCastMechanics.get(2).execute()) {
				world.playSound(mTo, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 0.85F);
				world.playSound(mTo, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.25F);
				world.playSound(mTo, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.9F);
				world.playSound(mTo, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 1.4F);
			}
			
			if (mCastMechanics.get(3).execute()) {
				world.playSound(mTo, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 1.4F);
				world.playSound(mTo, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.25F);
			}
		}
	}
	
	private void particleEffect(LivingEntity entity) {
		particleEffect(entity.getLocation().add(0, 1, 0));
	}
	
	private void particleEffect(Location loc) {
		ParticleEffect.SMOKE_LARGE.display(mEntity, 0.4F, 0.4F, 0.4F, 0.075F, 10, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.1F, 30, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65F, 45, loc, 40);
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45F);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25F);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.2F);
	}
	
	/**
	 * Ranger players get a new Bolt instance on each call; any other entity, or a player of
	 * another class, keeps this skill.
	 */
	@Override public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);
		
		if (data instanceof PlayerData pData) {
			if (pData.getClassType() == ClassType.RANGER) {
				return new Bolt(mPlugin);
			}
		}
		
		return this;
	}
}
