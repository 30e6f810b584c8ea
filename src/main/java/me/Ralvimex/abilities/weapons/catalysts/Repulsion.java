/*
 * Implements a short channelled catalyst ability that strikes and knocks back living entities in a
 * forward cone. The channel hooks only play sounds and particles; onChannelFinish calls castWave,
 * which does the work. castWave picks targets in a cube sized from the weapon's attack range and
 * keeps those whose horizontal direction is close to the player's facing. It applies damage,
 * upgrade-dependent knockback and a one-time mana refund, then starts a repeating task that draws
 * a widening arc of particles. cast returns null, so the effect only comes from the channel.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Repulsion extends Ability {
	public Repulsion(Core plugin, Player player) {
		super(plugin, player);
		mId = "Repulsion";
		mName = "Repulsion";
		mShortName = "REPL";
		mCooldown = 180;
		mWeaponType = WeaponType.CATALYST;
		mCastable = true;
		mManaCost = 9;
		mChannelTime = 20;
		mDescription = "Expel a wave of mana in a cone before you, dealing 350% Magic Damage to all enemies in a cone and knocking them back.";
	}
	
	private void castWave(Player player, PlayerData data, RPGWeapon weapon) {
		Location loc = player.getLocation();
		World world = loc.getWorld();
		// Horizontal facing direction of the player
		Vector playerDir = mPlayer.getEyeLocation().getDirection().setY(0).normalize();
		
		// Extra mana change on cast (none)
		int mana = 0;
		data.updateMana(mana);
		
		// The cube's half-size is half the weapon's attack range; an attack range of 8 searches 4
		// blocks in every direction.
		double range = weapon.mAttackRange / 2;
		// Below upgrade level 1 the knockback magnitude is zero.
		float magnitude = mUpgradeLevel >= 1 ? 0.175f : 0;
		boolean hit = false;
		for (Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, (e) -> e instanceof LivingEntity)) {
			LivingEntity entity = (LivingEntity) ent;
			// Damage and knockback entities in front of player
			if (Utils.canBeDamaged(player, entity)) {
				// An entity straight above or below the player gives a zero vector here;
				// normalising it yields NaN, the dot test fails and the entity is skipped.
				Vector toMobVector = entity.getLocation().toVector().subtract(mPlayer.getLocation().toVector()).setY(0).normalize();
				// A dot product above 0.33 keeps entities within about 70.7 degrees either side of
				// the facing direction.
				if (playerDir.dot(toMobVector) > 0.33) {
					Utils.KnockAway(loc, entity, magnitude);
					data.skillDamage(new DamageParameters(entity).weapon(weapon).damageType(DamageType.MAGICAL)
							.ability(this).damageMultiplier(3.5));
					
					// Upgrade level 3 gives mana when hitting entities
					if (!hit && mUpgradeLevel >= 3) {
						hit = true;
						data.updateMana(4);
					}
				}
				
			}
		}
		// Sounds
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.6f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.85f);
		
		// Visuals
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.175f, 35, loc, range);
		new BukkitRunnable() {
			Location loc = mPlayer.getLocation();
			double radius = 0;
			
			@Override
			public void run() {
				// Direction is fixed on the first run, when radius is still zero, so the arc keeps
				// its initial heading if the player turns mid-animation.
				if (radius == 0) {
					loc.setDirection(mPlayer.getLocation().getDirection().setY(0).normalize());
				}
				radius += 1.25;
				double degree = 30;
				// Each tick draws 13 points from 30 to 150 degrees in 10-degree steps, then
				// rotates them by the captured pitch and yaw.
				while (degree <= 150) {
					double radian1 = Math.toRadians(degree);
					Vector vec = new Vector(Math.cos(radian1) * radius, 0.1,
							Math.sin(radian1) * radius);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					Location l = loc.clone().add(0, 0.1, 0).add(vec);
					ParticleEffect.CRIT_MAGIC.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 3, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.03f, 1, l, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.175f, 0.175f, 0.175f, 1f, 12, l, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.175f, 0.175f, 0.175f, 1f, 12, l, 40);
					degree += 10;
				}
				// The arc grows 1.25 per tick until it passes range plus one; with range 4 it
				// stops after four ticks at radius 5.
				if (radius >= range + 1) {
					this.cancel();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		return null;
	}
	
	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		World world = mPlayer.getWorld();
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.1f);
	}
	
	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		// Visuals
		Location loc = mPlayer.getLocation();
		// Two tints of the same particle are drawn each tick, one block above the player's feet.
		Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
		Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
	}
	
	@Override
	protected void onChannelFinish(RPGWeapon weapon) {
		// PlayerData is fetched by UUID when the channel ends and passed to castWave for mana and
		// damage calls.
		castWave(mPlayer, mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()), weapon);
	}
}
