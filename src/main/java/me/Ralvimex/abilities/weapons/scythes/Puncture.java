/*
 * Implements a two-stage scythe skill. cast ray-traces forward for one damageable entity, deals 2x
 * skill damage, slows both caster and target with PunctureSlow for 20 ticks and stores the entity
 * in mTarget. The second stage, pullScythe, deals 7x damage with 0.5 penetration, ends both slows
 * and clears mTarget. It runs from whichever comes first: onAutoAttack, which also cancels that
 * normal attack, or a task scheduled 20 ticks after the hit. mTarget is the shared state that
 * links the two stages.
 */
package me.Ralvimex.abilities.weapons.scythes;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.PunctureSlow;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.util.RayTraceResult;

public class Puncture extends Ability {
	
	/**
	 * The entity the scythe is lodged in, or null when nothing is lodged; both pull triggers check
	 * it before calling pullScythe.
	 */
	private LivingEntity mTarget = null;
	
	public Puncture(Core plugin, Player player) {
		super(plugin, player);

		mId = "Puncture";
		mName = "Puncture";
		mShortName = "PUN";
		mCooldown = 180;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 9;
		mDescription = "Extend your scythe outward to lodge it in a single enemy in front of you, dealing 200% Physical Damage and slowing yourself and the enemy by 80% for 1 second. You may Normal Attack within 1 second of hitting an enemy with Puncture to pull your scythe out, dealing 700% Physical Damage that ignores 50% armor and removing the slowness debuff.";
		mNote = "Using Puncture against enemies who are immune to Slowness effects will cause you to pull your Scythe out immediately after casting it. Switching slots will cause Puncture to cancel.";
	}
	
	@Override
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		
		if (mTarget != null) {
			pullScythe(event.getWeapon());
			event.setCancelled(true);
		}
		
		return true;
	}
	
	/**
	 * Precondition: mTarget must be non-null, because its location and entity data are read
	 * without a check, and both callers test it first. Clearing mTarget at the end turns the later
	 * trigger into a no-op, so the pull happens once per hit.
	 */
	public void pullScythe(RPGWeapon weapon) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		
		// The caster's slow is ended first, so the caster regains speed as soon as the scythe
		// comes out, even before the full second has passed.
		TemporaryStatus status = data.getStatus(PunctureSlow.class);
		if (status != null) {
			status.cancel();
		}
		
		Location loc = mPlayer.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0F, 0F, 0F, 0.15F, 18, mPlayer.getLocation(), 40D);
		ParticleEffect.CRIT_MAGIC.display(mPlayer, 0F, 0F, 0F, 0.75F, 70, mPlayer.getLocation(), 40D);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.65F);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25F, 0.8F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 0.75F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 0.85F);
		
		// The arc radius below is range minus 2.25; with an attack range of 3, range is 3.5 and
		// the arc radius is 1.25.
		double range = weapon.mAttackRange + 0.5;
		// The side flag is true unless the client reports a left main hand.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 60, 40, 210, mPlayer.getClientOption(ClientOption.MAIN_HAND) != MainHand.LEFT, 8, 0, 0, 0.25, (Location l, Integer rings) -> {
			// Both ends of the colour transition are the same constant, so the colour stays fixed
			// while the dust size grows by 0.1 per ring, from 1.1 at ring 0 to 1.5 at ring 4.
			// Rings 3 and up add crits, and rings 4 and up add sparks and ash.
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1.1F + 0.1F * rings), 0F, 0F, 0F, 1, 1, l, 40D);
			
			ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0F, 0F, 0F, 0.035F, 1, l, 40D);
			
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0F, 0F, 0F, 0.3F, 1, l, 40D);	
				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0F, 0F, 0F, 0.15F, 3, l, 40D);
					ParticleEffect.ASH.display(mPlayer, 0.15F, 0.15F, 0.15F, 0F, 3, l, 40D);	
				}
			}
		});

		// The pull hit is 7x skill damage against mTarget with 0.5 armour penetration, the 700%
		// ignoring 50% armour from the description.
		data.skillDamage(new DamageParameters().damageMultiplier(7).target(mTarget).weapon(weapon).penetration(0.5).ability(this));
		
		Location eLoc = mTarget.getLocation().add(0, 1.0, 0);

		ParticleEffect.CRIT.display(0F, 0F, 0F, 0.7F, 50, eLoc, 40D);
		ParticleEffect.CRIT_MAGIC.display(0F, 0F, 0F, 0.7F, 50, eLoc, 40D);
		ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 20, eLoc, 40D);
		ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 20, eLoc, 40D);
		
		world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 1.4F);
		world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 0.8F);
		world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25F, 0.85F);
		world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 0.75F);
		world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.85F);
		
		EntityData eData = mPlugin.mEntityManager.getEntityData(mTarget);
		if (eData != null) {
			// The target's slow can only be found when the entity has data, which matches how cast
			// adds it only in that case.
			TemporaryStatus eStatus = eData.getStatus(PunctureSlow.class);
			if (eStatus != null) {
				eStatus.cancel();
			}
		}
		
		mTarget = null;
	}

	@Override
	public String cast(RPGWeapon weapon) {

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		Location loc = mPlayer.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0F, 0F, 0F, 0.15F, 18, mPlayer.getLocation(), 40D);
		ParticleEffect.CRIT_MAGIC.display(mPlayer, 0F, 0F, 0F, 0.75F, 70, mPlayer.getLocation(), 40D);
		
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.65F);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25F, 0.8F);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 0.7F);
		
		double range = weapon.mAttackRange + 0.5;
		// Same arc effect as the pull, drawn with different angle arguments and an extra true
		// argument.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -60, -60, 150, mPlayer.getClientOption(ClientOption.MAIN_HAND) != MainHand.LEFT, 8, 0, 0, 0.25, true, (Location l, Integer rings) -> {
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1.1F + 0.1F * rings), 0F, 0F, 0F, 1, 1, l, 40D);
			
			ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0F, 0F, 0F, 0.035F, 1, l, 40D);
			
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0F, 0F, 0F, 0.3F, 1, l, 40D);	
				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0F, 0F, 0F, 0.15F, 3, l, 40D);
					ParticleEffect.ASH.display(mPlayer, 0.15F, 0.15F, 0.15F, 0F, 3, l, 40D);	
				}
			}
		});

		// The ray starts at chest height along the player's facing and reaches range blocks with a
		// ray size of 0.5. It ignores fluids and passable blocks and stops only on entities that
		// canBeDamaged accepts. A solid block in the way gives a result with no entity, which
		// counts as a miss.
		RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true,
				0.5D, entity -> {
					return Utils.canBeDamaged(mPlayer, entity);
				});
		// A miss still goes on cooldown but sets no target and schedules no pull.
		if (result != null && result.getHitEntity() != null) {
			LivingEntity entity = (LivingEntity) result.getHitEntity();
			
			data.skillDamage(new DamageParameters().damageMultiplier(2).target(entity).weapon(weapon).ability(this));
			
			Location eLoc = entity.getLocation().add(0, 1.0, 0);
			
			ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 20, eLoc, 40D);
			ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4F, 0.4F, 0.4F, 0.135F, 20, eLoc, 40D);
			ParticleEffect.CRIT.display(0F, 0F, 0F, 0.7F, 50, eLoc, 40D);
			ParticleEffect.CRIT_MAGIC.display(0F, 0F, 0F, 0.7F, 50, eLoc, 40D);
			
			world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 1.4F);
			world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25F, 0.8F);
			world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25F, 0.85F);
			world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 1.1F);
			world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.85F);
			
			// Both slows last 20 ticks, the same as the pull delay below, so they run out about
			// when the automatic pull fires.
			TemporaryStatus status = data.addTemporaryStatus(new PunctureSlow(mPlugin));
			status.mTime = 20;
			status.mEntity = mPlayer;
			status.run();
			
			EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
			if (eData != null) {
				// An entity without data gets no slow but still becomes the lodged target.
				TemporaryStatus status1 = eData.addTemporaryStatus(new PunctureSlow(mPlugin));
				status1.mTime = 20;
				status1.mEntity = entity;
				status1.run();
			}
			
			// Remember the lodged target so a normal attack or the delayed task can pull the scythe out
			mTarget = entity;
			
			// Automatic pull after 20 ticks, using this cast's weapon; if a normal attack already
			// pulled, mTarget is null and nothing happens.
			Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
				if (mTarget != null) {
					pullScythe(weapon);
				}
			}, 20);
		}
		
		putOnCooldown();
		return null;
	}
	
}
