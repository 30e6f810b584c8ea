/*
 * Catalyst skill that, on a successful cast, sends a line of particle points along the ground in
 * the caster's horizontal facing direction, damaging and knocking up each damageable entity the
 * line touches. Each tick the wave moves, a box spanning the line is stored in mBox, and the
 * single cast mechanic is run at the box centre to search that box. mHits is cleared per cast, so
 * an entity is hit at most once per wave. The channel itself only plays sounds and particles.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Rise extends Skill {
	
	/**
	 * Set only while the mechanic runs during each wave tick and null otherwise; the mechanic
	 * searches it, so the mechanic only works when called from the wave task.
	 */
	private BoundingBox mBox;
	/**
	 * Origin that the knock-up pushes entities away from.
	 */
	private Location mCastLocation;
	/**
	 * UUIDs already hit by the current wave; add returning false skips an entity on later ticks.
	 */
	private final Set<UUID> mHits;
	
	public Rise(Core plugin) {
		super(plugin);
		
		mHits = new HashSet<UUID>();
		
		mId = "Rise";
		mName = "Rise";
		mShortName = "RISE";
		mCooldown = 240;
		mWeaponType = WeaponType.CATALYST;
		mMana = 12;
		mChannelTime = 30;
		mLevel = 3;
		mRole = SkillRole.MAGICAL;
		mDescription = "Expel a wave of mana that travels along the ground, dealing %d%% Magic Damage to all enemies in a line and knocking them up.";

		mSkillMultipliers.add(new SkillMultiplier("Rise Damage", 0.65d, 2d, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
		
		mCastMechanics.add((SkillMechanicCast) () -> {
			Location l = getMechanicLocation();
			
			for(Entity entity : l.getWorld().getNearbyEntities(mBox)) {
				if(Utils.canBeDamaged(mEntity, entity)) {
					LivingEntity le = (LivingEntity) entity;
					
					if(mHits.add(le.getUniqueId())) {
						Utils.KnockAway(mCastLocation, le, 0, 0.85f);
						mData.skillDamage(new DamageParameters(le).damageType(DamageType.MAGICAL).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					}
				}
			}
			
			return false;
		});
	}
	
	@Override
	protected void onBeginCast() {
		World world = mEntity.getWorld();
		Location loc = mEntity.getEyeLocation();
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.1f);
	}
	
	@Override
	protected void onTickCast(int ticks) {
		// Two shades of blue spell particles around the caster's body while channelling.
		Location loc = mEntity.getLocation().add(0, 1, 0);
		Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
		Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);
	}
	
	@Override
	protected void onSuccessfulCast() {
		mHits.clear();
		
		Location loc =  mEntity.getLocation();
		mCastLocation = loc;
		World world = loc.getWorld();
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.25f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 0.9f);
		
		List<Location> locs = new ArrayList<Location>();
		
		// Points of the wave front, laid out perpendicular to the facing direction
		for(double i = -2; i < 2; i += 0.5) {
			// Eight points, i from -2 to 1.5, lie along the diagonal (i, 0, i), about 4.95 blocks
			// end to end; the yaw offset of 135 turns that diagonal across the facing direction.
			Vector point = new Vector(i, 0, i);
			point = VectorUtils.rotateYAxis(point, loc.getYaw() + 135);
			locs.add(loc.clone().add(point).add(0, 0.1, 0));
		}
		
		new BukkitRunnable() {
			// Horizontal facing direction scaled to 0.85, the distance the wave moves each tick.
			final Vector dir = loc.getDirection().setY(0).normalize().multiply(0.85);
			int t = 0;
			
			@Override
			public void run() {
				t++;
				
				for(Location loc : locs) {
					loc.add(dir);
					
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0.15f, 0.1f, 0.15f, 0.45f, 3, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.15f, 0.1f, 0.15f, 0.03f, 1, loc, 40);
					Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.6, 0.3, loc, 3);
					Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.6, 0.3, loc, 3);
					
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40);
					ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40);
				}
				
				// Box between the two end points, expanded by 1.25 up and down, then shifted one
				// step ahead so it covers where the wave goes next.
				BoundingBox box = BoundingBox.of(locs.get(0), locs.get(locs.size() - 1)).expand(0, 1.25, 0);
				box.shift(dir);
				Location l = box.getCenter().toLocation(loc.getWorld());
				
				mBox = box;
				
				executeMechanicWithLocation(mCastMechanics.get(0), l);
				
				mBox = null;
				
				// With an attack range of 20, the wave runs 15 ticks and covers 12.75 blocks.
				if(t >= mParameters.getAttackRange() * 0.75) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
}
