/*
 * Channeled spear thrust. Starting the channel resets the damage multiplier and plays wind-up
 * effects, and each channel tick raises that multiplier. Finishing the channel, which a recast can
 * force early, lunges the player, draws the strike and damages entities along a straight line. The
 * hooks share state only through mDamage, so onChannelStart must run before the ticks for the
 * bonus to build from the base value.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Impale extends Ability {

	/**
	 * Multiplier given to skillDamage for the first target before any channel bonus; it matches
	 * the 1275% in the description.
	 */
	private static final double BASE_DAMAGE = 12.75;
	/**
	 * onChannelTick adds a twentieth of this bonus on each call.
	 */
	private static final double DAMAGE_PER_SECOND = 1.00;

	/**
	 * Reset by onChannelStart, grown by onChannelTick and read once by onChannelFinish.
	 */
	private double mDamage = BASE_DAMAGE;

	public Impale(Core plugin, Player player) {
		super(plugin, player);
		mId = "Impale";
		mName = "Impale";
		mShortName = "IMP";
		mCooldown = 300;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 15;
		mChannelTime = 40;
		mDescription = "Perform a powerful thrust, dealing 1275% Physical Damage to the first enemy you hit, and 80% less for all remaining enemies in a straight line. Deal 100% bonus Physical Damage per second of channel time. You may recast Impale to skip the channel time.";
	}

	@Override
	public boolean onAbilityRecast() {
		// A recast during the channel ends it early with the weapon the channel started with, so
		// the strike uses whatever bonus has built up so far.
		if (isChanneling()) {
			finishChannel(getChannelWeapon());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String cast(RPGWeapon weapon) {
		// All of the work is done by the channel hooks; cast itself has no effect and returns
		// null.
		return null;
	}

	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		// Reset here so bonus from an earlier channel never carries into this one.
		mDamage = BASE_DAMAGE;

		World world = mPlayer.getWorld();
		Location loc = mPlayer.getLocation();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 0.85f);

		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the circle bursts use a fixed, level orientation instead of
		// the player's facing.
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.15f, 15, mPlayer.getLocation(), 40);
	}

	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		// Adds 0.05 per call: twenty calls add the full 1.0, so forty calls take 12.75 to 14.75.
		mDamage += DAMAGE_PER_SECOND / 20;

		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 1, mPlayer.getLocation().add(0, 1, 0), 40);

		// Every twentieth tick value adds a larger puff and a sound, marking each second of the
		// channel.
		if (time % 20 == 0) {
			World world = mPlayer.getWorld();
			ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 5, mPlayer.getLocation().add(0, 1, 0), 40);
			world.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
		}
	}

	@Override
	protected void onChannelFinish(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		World world = player.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.0f);
		world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 1.0f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 0.85f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.0f, 1.0f);
		world.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);

		// The strike starts 1.1 blocks above the feet. The impale loop below moves this same
		// Location forward as it walks.
		Location loc = player.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();
		// Lunge vector: the look direction with its vertical part forced to 0.25, renormalized and
		// scaled, so it always has length 0.65 and lifts upward.
		Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);
		// Sprinting decides both the player's lunge and the knockback given to each entity hit.
		boolean push = player.isSprinting();
		if (push) {
			Utils.setVelocity(player, vel);
		}

		// Draw attack arc animations
		double baseSize = 0.8;
		// One block beyond the weapon's reach, used for both the arcs and the damage line.
		double range = weapon.mAttackRange + 1;
		// Four mirrored arcs at 45, -45, 135 and -135 degrees. Both colour endpoints are the same,
		// so only the dust size grows with ring.
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5D), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5D), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5D), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5D), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 1, l, 40);
			}
		});

		// Attack linear 'impaling' portion
		double penetration = mUpgradeLevel >= 3 ? 0.15 : 0;
		List<UUID> hit = new ArrayList<>();
		// range * 3 steps of 0.3333 walk about range blocks: an attack range of 4 gives range 5,
		// 15 steps and roughly 5 blocks.
		for (int i = 0; i < range * 3; i++) {
			loc.add(dir.clone().multiply(0.3333));

			ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
			ParticleEffect.CRIT.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
			ParticleEffect.FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 1, loc, 40);
			ParticleEffect.SMOKE_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.075f, 3, loc, 40);

			// Damage all mobs hit
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				// The UUID list stops an entity from being hit twice when the 0.5-block boxes of
				// neighbouring steps overlap.
				if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity) e;
					// Only the first entity struck in walk order takes the full multiplier and the
					// heavy impact effects.
					if (hit.size() <= 0) {
						data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(mDamage));

						ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 20, loc, 40);
						ParticleEffect.FLAME.display(player, 0, 0, 0, 0.175f, 45, loc, 40);
						ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0.0f, 1, loc, 40);

						loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
						loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 0.85f);
						loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);
						loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);
						loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.4f);
					} else {
						// Later targets take a fifth; with 14.75 built up, that is 2.95.
						data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(mDamage * 0.2));
					}
					if (push) {
						// Knockback reuses the lunge vector at 1.75 times its strength, plus 0.15
						// extra lift.
						Utils.setVelocity(entity, vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));
					}
					hit.add(entity.getUniqueId());
				}
			}
		}

		// The cooldown starts when the thrust lands, not when the channel begins.
		putOnCooldown();
	}
}
