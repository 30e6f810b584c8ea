/*
 * Sword skill in which a one-tick repeating task performs three slashes: two quick ones four ticks
 * apart, then a final cleave. Each slash runs the single cast mechanic, which damages entities in
 * a cone in front of the caster, and then plays sounds and draws a particle arc. prepareUser must
 * run before cast, because it sets the entity data and attack parameters that both read. The
 * shared mSlashes count picks the final-slash multiplier and wider cone once it reaches 3.
 */
package me.Ralvimex.abilities.core.refactor;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Multislash extends Skill {

	private BukkitRunnable mRunnable = null;
	private EntityData mData = null;
	private AttackParameters mParameters;
	private int mSlashes = 0;
	
	public Multislash(Core plugin) {
		super(plugin);
		
		mId = "Multislash";
		mName = "Multislash";
		mShortName = "MlSl";
		mCooldown = 100;
		mWeaponType = WeaponType.SWORD;
		mMana = 5;
		mBasePotency = 1.02;
		
		mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.30));
		mSkillMultipliers.add(new SkillMultiplier("Final Slash Damage", 0.40));
		
		mDescription = "Slashes your sword twice in rapid succession, dealing %d%% physical damage per slash in front of you. Then, cleaves horizontally, dealing %d%% physical damage to all enemies hit.";

		mCastMechanics.add((SkillMechanicCast) () -> {
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();
			
			boolean hit = false;
			
			// slash() increments mSlashes before running the mechanic, so the first two slashes
			// see 1 and 2 and use multiplier 0, and the third sees 3 and uses multiplier 1.
			double damage = mSlashes >= 3 ? mSkillMultipliers.get(1).multiplyBasePotency(getBasePotency(), mCooldown) : mSkillMultipliers.get(0).multiplyBasePotency(getBasePotency(), mCooldown);
			// Both vectors are unit length, so the dot product is the cosine of the angle off the
			// look direction: 0.66 allows about 49 degrees and 0.5 allows 60.
			double angle = (mSlashes >= 3 ? 0.5 : 0.66);
			
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), mParameters.getAttackRange(), 5, mParameters.getAttackRange())) {
				if (Utils.canBeDamaged(mEntity, e)) {
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
					if (dir.dot(toMobVector) > angle) {
						LivingEntity le = (LivingEntity) e;
						// Damage is only dealt when prepareUser found entity data.
						if (mData != null) {
							mData.abilityDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage));
						}
						hit = true;
					}
				}
			}
			
			// Plays once per slash however many were hit, even when mData is null and no damage
			// was dealt.
			if (hit) {
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1f, 0.75f);
			}
		});
	}
	
	@Override
	public Skill prepareUser(LivingEntity entity, Location loc) {
		super.prepareUser(entity, loc);
		// Without entity data the defaults still let cast compute a range, but mData stays null,
		// so the mechanic deals no damage.
		mData = mPlugin.mEntityManager.getEntityData(entity);
		if (mData != null) {
			mParameters = mData.getAttackParameters();
		} else {
			mParameters = new AttackParameters(1, 1.0, 3.0, 1, null);
		}
		
		return this;
	}
	
	public void cast() {
		// Resets the shared counter so each cast starts from the first slash.
		mSlashes = 0;
		double range = mParameters.getAttackRange() + 0.5;
		
		// Mirrors the arcs for left-handed players; other entities are never mirrored.
		boolean mirrored = mEntity != null && mEntity instanceof Player && ((Player) mEntity).getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;
		
		mRunnable = new BukkitRunnable() {
			// t counts ticks since the task started; mirror flips after each slash, switching the
			// quick arc's first angle argument between 50 and 120.
			int t = 0;
			boolean mirror = false;
			
			private void slash() {
				mSlashes++;
				
				mCastMechanics.get(0).execute();
				
				Location loc = mEntity.getLocation().add(0, 1.15, 0);
				World world = loc.getWorld();
				
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
				ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
				
				if (mSlashes >= 3) {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
					world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.4f);
					world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.45f);
					world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
				} else {
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
					world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
					world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
				}
				
				double baseSize = 0.8;
				
				// The final cleave uses fixed arc arguments and adds white ash particles, plus an
				// explosion particle when rings equals 6.
				if (mSlashes >= 3) {
					Utils.drawCleaveArc(mPlugin, loc, (range - 1), -10, -30, 160, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
						ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 5.0), (float) (baseSize + 0.1f * rings)), 
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
							if (rings >= 4) {
								ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40);
								ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 4, l, 40);
								if (rings == 6) {
									ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0, 1, l, 40);
								}
							}
						}
					});
				} else {
					Utils.drawCleaveArc(mPlugin, loc, (range - 1), (mirror ? 120 : 50), 0, 150, mirrored, 6, 0, 0, 0.25, (l, rings) -> {
						ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 5.0), (float) (baseSize + 0.1f * rings)), 
								0, 0, 0, 1, 1, l, 40);
						if (rings >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
							if (rings >= 4) {
								ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.015f, 0.015f, 0.015f, 0, 1, l, 40);
							}
						}
					});
				}
				
				mirror = !mirror;
				
				// Stops the timer after the third slash and clears the skill's reference to it.
				if (mSlashes >= 3) {
					cancel();
					mRunnable = null;
				}
			}
			
			@Override
			public void run() {
				// With the task running every tick from tick 0, slashes fire at t = 0 and t = 4;
				// the third then waits until t = 13.
				if (mSlashes < 2 && t % 4 == 0) {
					slash();
				} else if (mSlashes >= 2 && t >= 13) {
					slash();
				}
				
				t++;
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String getDescription() {
		// Fills the two %d placeholders in order, with the per-slash value first and then the
		// final-slash value.
		return String.format(mDescription, mSkillMultipliers.get(0).toInteger(getBasePotency(), mCooldown), mSkillMultipliers.get(1).toInteger(getBasePotency(), mCooldown));
	}
	
}
