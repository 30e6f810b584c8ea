/*
 * Casts a scythe cone strike. It plays opening particles and sounds around the caster, then
 * damages every damageable entity in a box around the player whose direction falls inside a
 * forward cone. Each entity it hits gets a DebilitatingSlashSlow status, either new or refreshed.
 * A particle half-arc is drawn after the hit loop. Per-hit state stays local to one call; what
 * lasts is the damage requests, the status objects held by each target's EntityData, and the
 * cooldown set at the end.
 */
package me.Ralvimex.abilities.weapons.scythes;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.DebilitatingSlashSlow;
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
import org.bukkit.util.Vector;

public class DebilitatingSlash extends Ability {
    public DebilitatingSlash(Core plugin, Player player) {
		super(plugin, player);

		mId = "Debilitating Slash";
		mName = "Debilitating Slash";
		mShortName = "DebSl";
		mCooldown = 200;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 10;
		mDescription = "Slashes your Scythe at a low angle, dealing 350% Physical Damage to all enemies in a cone and and reducing their Movement Speed by 25% for 3 seconds.";
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// Chest-height origin (feet plus 1.15), used for the sounds, the cone test and the arc.
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40.0f);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40.0f);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f);

		Vector dir = player.getEyeLocation().getDirection().normalize();
		// Half a block beyond the weapon's reach. With mAttackRange 3, the search box reaches 3.5
		// each way horizontally and 4 vertically around the feet, and the arc radius below becomes
		// 3.5 - 1.75 - 0.5 = 1.25.
		double range = weapon.mAttackRange + 0.5;

		boolean hit = false;
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				// Measured from the raised origin to the target's feet, so a target well above or
				// below the caster tilts this vector and can fall out of the cone.
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// Both vectors are unit length, so the dot product is the cosine of the angle
				// between aim and target; 0.35 admits targets within about 69.5 degrees of the
				// look direction.
				if (dir.dot(toMobVector) > 0.35D) {
					// The cast assumes every entity passing canBeDamaged is a LivingEntity.
					LivingEntity le = (LivingEntity)e;
					data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(3.5));
					EntityData eData = mPlugin.mEntityManager.getEntityData(le);
					if (eData != null) {
						TemporaryStatus status = eData.getStatus(DebilitatingSlashSlow.class);
						// One slow per target: a fresh status is run once, while an existing one
						// only has mTime set back to 60 and its applier switched to this caster,
						// so repeat hits never add a second status.
						if (status == null) {
							status = eData.addTemporaryStatus(new DebilitatingSlashSlow(mPlugin));
							status.mEntity = le;
							status.mTime = 60;
							status.mApplier = mPlayer;
							status.run();
						} else {
							status.mTime = 60;
							status.mApplier = mPlayer;
						}
					}
					hit = true;
				}
			}
		}

		if (hit) {
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_SKELETON_CONVERTED_TO_STRAY, 1.25f, 1.25f);
		}

		// The boolean is true only when the player's client reports a left main hand.
		Utils.drawHalfArc(mPlugin, loc, range - 1.75 - 0.5, -10, -30, 210, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, 0, -10, 0.25, (l, rings) -> {
			// Dust size grows as 1.1 + 0.1 * rings, so ring 4 draws 1.5. From ring 3, sparks and
			// crits join in; from ring 4, white ash; ring 6 alone adds one more ash particle.
			ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 5.0), 1.1f + 0.1f * rings), 0, 0, 0, 1.0f, 1, l, 40.0f);
			if (rings >= 3) {
				ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40.0f);
				ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, l, 40.0f);
				if (rings >= 4) {
					ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0, 4, l, 40.0f);
					if (rings == 6) {
						ParticleEffect.ASH.display(player, 0, 0, 0, 0, 1, l, 40.0f);
					}
				}
			}
		});

		// Set after the hit loop and the arc have been scheduled.
		putOnCooldown();
		return null;
	}
}
