/*
 * Runs a sword skill that damages and knocks back every damageable entity in a wide zone in front
 * of the caster. The single cast mechanic scans a box around the caster and keeps the entities
 * roughly ahead. It damages and knocks back each one and reports whether any was hit.
 * onSuccessfulCast draws the swing and half arc, runs the mechanic, and adds impact sounds only
 * when the mechanic returns true.
 */
package me.Ralvimex.abilities.refactor.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.VelocityChangeType;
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

public class BladeWhack extends Skill
{
	public BladeWhack(Core plugin) 
	{
		super(plugin);
		mId = "Blade Whack";
		mName = "Blade Whack";
		mShortName = "BlWh";
		mCooldown = 180;
		mWeaponType = WeaponType.SWORD;
		mMana = 9;
		mLevel = 3;
		
		mDescription = "Heaves your sword in a horizontal arc, dealing %d%% Physical Damage and knocking hit enemies back.";
		
		mSkillMultipliers.add(new SkillMultiplier("Swing Damage", 0.7200000000000001, 2));
		
		mCastMechanics.add(() -> 
		{
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = loc.getDirection();

			boolean hit = false;
			
			double range = mParameters.getAttackRange() + 0.5;
			double damage = getSkillMultiplier(mSkillMultipliers.get(0));

			// The box is centered on the caster's feet and reaches range sideways and 4 up and
			// down; the direction test below narrows it.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range))
			{
				if (Utils.canBeDamaged(mEntity, e))
				{
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					
					// A dot product above 0.2 keeps entities within about 78 degrees of the unit
					// facing vector, pitch included; an entity straight ahead gives 1.
					if (dir.dot(toMobVector) > 0.2)
					{
						LivingEntity le = (LivingEntity) e;
						
						mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.damageMultiplier(damage));
						
						hit = true;
						
						Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.125f, 12, l, 40);
						ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.7f, 20, l, 40);
						
						// Strength is the square root of the knockback stat plus 3; for example, a
						// stat of 4 gives 2 + 3 = 5.
						mData.knockbackTarget(le, Math.sqrt(mParameters.getKnockback()) + 3, 0, VelocityChangeType.MELEE);
					}
				}
			}
			
			// True if at least one entity was damaged; every entity that passes the test is hit,
			// not just the first.
			return hit;
		});
	}
	
	@Override
	protected void onSuccessfulCast()
	{
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 70, mEntity.getLocation(), 40);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.65F);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25F, 0.85F);
		
		boolean mirrored = isHandMirrored();
		
		Utils.drawHalfArc(
			mPlugin, 
			loc, 
			mParameters.getAttackRange() - 0.75, 
			5, 
			0, 
			150, 
			mirrored, 
			7, 
			0, 0, 0.25, 
			(l, rings) -> 
			{
				// The color shifts by rings / 7, and the dust grows from 0.9 by 0.1 per ring,
				// reaching size 1.6 at ring 7. Ash starts at ring 4, and a cloud appears only at
				// ring 7.
				ParticleEffect.DUST_COLOR_TRANSITION.display(
					mEntity, 
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 7D), 0.9F + 0.1F * rings), 
					0, 0, 0, 1, 1, l, 
					40
				);
				
				if (rings >= 4)
				{
					ParticleEffect.WHITE_ASH.display(mEntity, 0.015F, 0.015F, 0.015F, 0.1F, 2, l, 40);
					
					if (rings == 7)
						ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0, 1, l, 40);
				}
			});
		
		if (mCastMechanics.get(0).execute())
		{
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25F, 0.85F);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.9F);
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25F, 1.2F);
		}
	}
}
