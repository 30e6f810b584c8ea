/*
 * Implements a castable spear skill that hits targets in a forward cone around the caster and
 * draws a sweeping particle arc. cast plays the opening effects, damages each qualifying entity,
 * starts a four-tick particle task and puts the skill on cooldown. Upgrades add reach, knockback
 * and cooldown refunds.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ArcSwing extends Ability {

	public ArcSwing(Core plugin, Player player) {
		super(plugin, player);
		mId = "Arc Swing";
		mName = "Arc Swing";
		mShortName = "ARC";
		mCooldown = 140;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Sweeps your spear horizontally in a 180 degree arc, dealing 100% physical damage "
				+ "to enemies.";
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// From upgrade level 2, any critical hit passed to this handler takes 40 off the remaining
		// cooldown.
		if (mUpgradeLevel >= 2 && event.isCrit()) {
			mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 18, player.getLocation(), 40.0);
		ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, player.getLocation(), 40.0);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25f);

		Vector dir = player.getEyeLocation().getDirection().normalize();
		// Reach is the weapon's attack range plus 0.5, plus 1 more at upgrade 3; e.g. range 3
		// gives 3.5, or 4.5 when upgraded. The same value bounds the search box and the arc
		// radius.
		final double range = weapon.mAttackRange + (mUpgradeLevel >= 3 ? 1 : 0) + 0.5;
		boolean hit = false;

		// The box is centred on the feet with half-height 4, while aim vectors below start from
		// the raised point loc.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

				// Both vectors are unit length, so the dot product is the cosine of the angle to
				// the target; above 0.2 means within about 78 degrees either side of the aim.
				if (dir.dot(toMobVector) > 0.2) {
					LivingEntity le = (LivingEntity) e;
					data.skillDamage(
							new DamageParameters(le)
							.weapon(weapon)
							.ability(this)
							.damageMultiplier(1.0)
							);
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.7F, 20, l, 40.0);
					if (mUpgradeLevel >= 1) {
						Utils.KnockAway(loc, le, 0.30f, 0.425f);
						if (mUpgradeLevel >= 2) {
							// Each target hit refunds 10 cooldown, so three targets give 30.
							mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
						}
					}
				}
			}
		}
		
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}

		// d starts at 30, grows by 30 per tick and cancels at 150, so the ticks draw 30-85,
		// 60-115, 90-145 and 120-175 degrees: four frames.
		new BukkitRunnable() {
			double d = 30;
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat arc is tilted 15 degrees about Z, then turned by the pitch and
						// yaw stored in loc at cast time, so it ignores later movement.
						vec = VectorUtils.rotateZAxis(vec, 15);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0);

						// Sweep particles mark only the outer 1-block band of the arc.
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0);
						}
					}
				}

				d += 30;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);

		putOnCooldown();

		return null;
	}

}
