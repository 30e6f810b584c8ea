/*
 * Implements a channelled scythe skill. The channel hooks play start effects and then smoke and
 * crit particles on each tick. On finish they ray-trace straight ahead for one damageable target.
 * A hit deals a 6.6 damage multiplier to it and schedules a follow-up cleave 8 server ticks later,
 * which hits every damageable entity around the player at 2.2. Both swings draw a particle
 * half-arc whose side is mirrored by the player's main-hand client option, and cast itself does
 * nothing.
 */
package me.Ralvimex.abilities.weapons.scythes;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class Rupture extends Ability {
	private BukkitRunnable mRunnable;

	/**
	 * Sets the fields the base class reads: a cooldown of 220, a mana cost of 11 and a channel
	 * time of 10. It also marks the ability castable and limited to scythes.
	 */
	public Rupture(Core plugin, Player player) {
		super(plugin, player);
		mId = "Rupture";
		mName = "Rupture";
		mShortName = "RUP";
		mCooldown = 220;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 11;
		mChannelTime = 10;
		mDescription = "Slams your scythe downward at the target you're looking at, dealing 660% Physical Damage to a single enemy. Hitting an enemy will cause you to swing your scythe around you, dealing 220% Physical Damage to all nearby enemies.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		return null;
	}

	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		Player player = mPlayer;
		World world = player.getWorld();
		Location loc = player.getLocation();
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 1.35f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 0.9f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
		// Pitch and yaw are zeroed so that anything the particle helpers derive from this
		// location's direction does not depend on where the player is looking.
		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
	}

	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		Location loc = mPlayer.getLocation().add(0, 1, 0);
		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);
	}

	@Override
	protected void onChannelFinish(RPGWeapon weapon) {
		// The origin sits 1.15 above the feet and keeps the player's yaw and pitch, so
		// loc.getDirection() below is the player's look direction.
		Location loc = mPlayer.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.15f, 18, mPlayer.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.75f, 70, mPlayer.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.7f);
		// Reach is the weapon's attack range plus 0.5. For example, range 3 gives a 3.5 ray, and
		// the arc radius below becomes 3.5 - 1.75 - 0.5 = 1.25.
		double range = weapon.mAttackRange + 0.5;
		// The handedness flag is true unless the client reports a LEFT main hand, and extraCleave
		// passes the inverse test so its arc mirrors this one. The lambda adds more particle
		// layers once rings reaches 3 and again at 4.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -140, -60, 150,
				mPlayer.getClientOption(ClientOption.MAIN_HAND) != MainHand.LEFT, 8, 0, 0, 0.25, true,
				(l, rings) -> {
					ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
					ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0, 0, 0, 0.035f, 1, l, 40);
					if (rings >= 3) {
						ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
						if (rings >= 4) {
							ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
							ParticleEffect.ASH.display(mPlayer, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
						}
					}
				});
		// The trace ignores fluids, skips passable blocks and widens the ray by 0.5, so
		// near-misses still connect. Only entities passing canBeDamaged count. A solid block
		// closer than any target yields a block hit, and then getHitEntity() is null and nothing
		// happens.
		RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true,
				0.5, entity -> Utils.canBeDamaged(mPlayer, entity));
		if (result != null && result.getHitEntity() != null) {
			// The cast relies on canBeDamaged letting through only living entities.
			LivingEntity entity = (LivingEntity) result.getHitEntity();
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			// The 6.6 multiplier is the 660% slam, and it goes through the player's skillDamage
			// like other skill hits.
			data.skillDamage(new DamageParameters().damageMultiplier(6.6).target(entity).weapon(weapon).ability(this));
			Location eLoc = entity.getLocation().add(0, 1, 0);
			ParticleEffect.SMOKE_LARGE.display(0, 0, 0, 0.1f, 15, eLoc, 40);
			ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40);
			ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40);
			world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
			world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
			world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
			world.playSound(eLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
			world.playSound(eLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
			world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			// The cleave only happens when the slam hit an entity. It runs 8 server ticks later
			// with the weapon and player data captured here.
			Bukkit.getScheduler().runTaskLater(mPlugin, () -> extraCleave(weapon, data), 8);
		}
	}

	/**
	 * The player's position is read again when this runs, so the cleave centres on where the
	 * player stands 8 ticks after the slam, not where the slam started.
	 */
	private void extraCleave(RPGWeapon weapon, PlayerData data) {
		Location loc = mPlayer.getLocation().add(0, 1, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.15f, 18, mPlayer.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.75f, 70, mPlayer.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.7f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.8f);
		double range = weapon.mAttackRange + 0.5;
		boolean hit = false;
		// The box half-sizes are range horizontally and 4 vertically around the feet, so range 3.5
		// gives a 7 by 8 by 7 box. The slam target is hit again if it is still inside, so it can
		// take both 6.6 and 2.2.
		for (Entity e : loc.getWorld().getNearbyEntities(mPlayer.getLocation(), range, 4.0, range)) {
			if (Utils.canBeDamaged(mPlayer, e)) {
				LivingEntity le = (LivingEntity) e;
				data.skillDamage(new DamageParameters().weapon(weapon).ability(this).target(le).damageMultiplier(2.2));
				Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.55f, 35, l, 40);
				ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.55f, 35, l, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.125f, 8, l, 40);
				hit = true;
			}
		}
		// The hit flag makes the impact sounds play once, however many entities were struck, and
		// not at all on a miss.
		if (hit) {
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
		}
		// The radius is range - 1.75, which is 0.5 wider than the slam arc, and the handedness
		// test is the inverse of the one in onChannelFinish.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 190, 130, 480,
				mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, -12, 0, 0.25, (l, rings) -> {
					ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
					if (rings >= 3) {
						ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
						if (rings >= 4) {
							ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0, 0, 0, 0.035f, 1, l, 40);
							ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
							ParticleEffect.ASH.display(mPlayer, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
						}
					}
				});
	}
}
