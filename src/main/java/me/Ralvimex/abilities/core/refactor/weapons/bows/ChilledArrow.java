/*
 * Fires a skill arrow whose projectile callback plays a frost burst at the arrow's position and
 * then runs cast mechanic 0 there, damaging and slowing enemies within 3 blocks. onSuccessfulCast
 * spawns the arrow and wraps it in a SpecializedProjectile with a snowflake trail.
 * executeMechanicWithLocation supplies the point that getMechanicLocation returns inside the
 * mechanic. Each entity keeps one ChilledArrowSlow instance, and its timer is reset on every hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.ChilledArrowSlow;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class ChilledArrow extends Skill {

	private static final double RADIUS = 3.0D;
	
	public ChilledArrow(Core plugin) {
		super(plugin);
		
		mId = "Chilled Arrow";
		mName = "Chilled Arrow";
		mShortName = "ChAr";
		mCooldown = 200;
		mWeaponType = WeaponType.BOW;
		mMana = 10;
		mLevel = 7;
		
		mDescription = "Fires an arrow that creates a burst of chilled air on impact, "
				+ "dealing %d%% Physical Damage to all nearby enemies and reducing their Movement Speed by 25%% for 5 seconds.";
		
		mSkillMultipliers.add(new SkillMultiplier("Chilled Blast Damage", 0.6d, 2d));
		
		// Mechanic 0 scans a box reaching RADIUS (3) blocks each way from the supplied location.
		// The cast to LivingEntity assumes canBeDamaged accepts only living entities.
		mCastMechanics.add(() -> {
			Location loc = getMechanicLocation();
			
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity le = (LivingEntity) e;

					mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
							.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)));

					// Damage is dealt before this lookup, so an entity without EntityData is still
					// hurt but gets no slow.
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);

					// Ensures a slow effect is applied
					if (eData != null) {
						TemporaryStatus status = eData.getStatus(ChilledArrowSlow.class);
						// A new status gets its entity and a 100-tick timer before run() starts
						// it; 100 ticks is the 5 seconds in the description at 20 ticks per
						// second.
						if (status == null) {

							status = eData.addTemporaryStatus(new ChilledArrowSlow(plugin));
							status.mEntity = le;
							status.mTime = 100;
							status.run();
						} else {
							status.mTime = 100; // instead of re-adding another instance, reset the time
						}
					}
				}
			}
			return true;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// Spawns the arrow one block ahead of the eyes along the look direction, so it starts
		// clear of the caster.
		Vector dir = mEntity.getLocation().getDirection().normalize();
		Location loc = mEntity.getEyeLocation().add(dir);
		
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40);
		
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.25f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 1.2f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.0f, 1.65f);
		
		Arrow arrow = (Arrow) loc.getWorld().spawn(loc, Arrow.class);
		arrow.setShooter(mEntity);
		// Velocity is twice the unit look vector.
		arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));
		
		// The projectile gets the weapon's attack range. The trail subclass adds a snowflake ring
		// and white ash on top of the base trail particles each time it draws.
		SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
			@Override
			public void playParticles(Location loc, int ticks) {
				super.playParticles(loc, ticks);
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.25, 90, 2, 4, 0.5f, true, ParticleEffect.SNOWFLAKE);
				ParticleEffect.WHITE_ASH.display(mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 10, loc, 40);
			}
		});
		
		// The callback reads the arrow's location when it runs rather than at launch, so the burst
		// and the damage follow wherever the arrow is at that moment.
		sProj.setFunctions(new CodeSnip() {
			@Override
			public void run() {
				Location loc = arrow.getLocation();
				World world = mEntity.getWorld();
				
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.6f);
				world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 0.9f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
				world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.25f, 0.65f);
				
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0,  0.35f, 65, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0,  1.25f, 120, loc, 40);
				ParticleEffect.SNOWFLAKE.display(mEntity, 0, 0, 0,  0.30f, 75, loc, 40);
				
				ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0f, 1, loc, 40);
				
				
				ParticleEffect.WHITE_ASH.display(mEntity, 2.0f, 1, 2.0f, 0f, 600, loc.clone().add(0, 1, 0), 40);
				
				ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.5), 1.35f), 
						2.0f, 2.0f, 2.0f, 1f, 100, loc.clone().add(0, 1, 0), 40);
						
				// Passes loc to mechanic 0 so that getMechanicLocation returns it; the damage and
				// slow come after all the effects above.
				executeMechanicWithLocation(mCastMechanics.get(0), loc);
			}
		});
		
	}
	
}
