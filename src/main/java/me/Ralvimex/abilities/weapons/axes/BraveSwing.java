/*
 * Implements a channelled axe slam whose work happens in the channel hooks, not in cast. During
 * the channel, incoming ability damage is reduced, mHit records that the player was struck, and a
 * recast ends the channel early. onChannelFinish draws a particle arc and steps along a horizontal
 * line in front of the player, damaging each damageable entity once. The multiplier rises from 4.9
 * to 5.6 when mHit is set. mHit is cleared after both a finish and a failed channel, so it never
 * carries into the next cast.
 */
package me.Ralvimex.abilities.weapons.axes;

import com.destroystokyo.paper.ClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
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
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class BraveSwing extends Ability {

	// Set when the player takes ability damage while channeling
	private boolean mHit = false;


	public BraveSwing(Core plugin, Player player) {
		super(plugin, player);
		mId = "Brave Swing";
		mName = mId;
		mShortName = "BrS";
		mWeaponType = WeaponType.AXE;
		mCooldown = 280;
		mManaCost = 14;
		mCastable = true;
		mChannelTime = 30;
		this.mDescription = "Slam your axe towards the ground, dealing 490% Physical Damage to all enemies in a line. " +
				"Reduce incoming Physical Damage by 40% and incoming Magic Damage by 20% while channeling. " +
				"Deal 70% bonus Physical Damage if you get hit during channel time. " +
				"You may recast Brave Swing to skip the channel time.";
	}

	@Override
	public boolean onAbilityRecast() {
		// Returns true only when a running channel was finished early; otherwise it does nothing
		// and returns false.
		if (this.isChanneling()) {
			finishChannel(this.getChannelWeapon());
			return true;
		}

		return false;
	}

	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		if (this.isChanneling()) {
			// Cuts physical ability damage taken while channeling by 40% and magic damage by 20%.
			event.setDamage((event.isMagical() ? 0.8 : 0.6) * event.getDamage());
			// Any ability damage taken while channeling sets mHit, whatever the amount.
			mHit = true;
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		// Does nothing and returns null; the damage is dealt in onChannelFinish.
		return null;
	}

	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		World world = mPlayer.getWorld();
		Location loc = mPlayer.getLocation();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 0.85f);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 0.85f);

		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the circle effects do not depend on where the player is
		// looking.
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0f, 0f, 0f, .15f, 15, mPlayer.getLocation(), 40);
	}

	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		Location loc = mPlayer.getLocation().add(0, 1, 0);
		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 1, loc, 40);
	}

	@Override
	protected void onChannelFinish(RPGWeapon weapon) {
		World world = mPlayer.getWorld();
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 0.85f);

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

		Location loc = mPlayer.getLocation().add(0, 1.4, 0);
		// With pitch zeroed, the arc and the damage line both run horizontally along the player's
		// yaw, whatever their vertical aim.
		loc.setPitch(0);

		double range = weapon.mAttackRange;
		// Passes whether the client's main hand is set to left. The lambda picks particles per
		// point by ring index, adding sparks and crits from ring 3 and flame from ring 4.
		Utils.drawHalfArc(mPlugin, loc, range - 1.25, 245, -80, 120,
				mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, 0, 0, 0.30, 
				(l, rings) -> {
					ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(
							Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 7.0), 1.3f + 0.1f * rings), 0f, 0f, 0f, 1, 1, l, 40);
					if (rings >= 3) {
						ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0f, 0f, 0f, 0.15f, 3, l, 40);
						ParticleEffect.CRIT.display(mPlayer, 0f, 0f, 0f, .3f, 1, l, 40);
						if (rings >= 4) {
							ParticleEffect.FLAME.display(mPlayer, 0.015f, 0.015f, 0.015f, 0, 1, l, 40);
						}
					}
				});

		Vector dir = loc.getDirection();
		List<UUID> hits = new ArrayList<>();
		// 4.9 is the 490% base multiplier; being hit during the channel adds the 70% bonus, giving
		// 5.6.
		double damage = mHit ? 5.6 : 4.9;
		
		// The line advances a third of a block per step for range * 3 steps, covering about the
		// weapon range. For example, range 4 gives 12 steps reaching about 4 blocks ahead, 1.4
		// above the feet.
		for (int i = 0; i < (range * 3); i++) {
			loc.add(dir.clone().multiply(0.3333));

			// Each step checks a 1x1x1 box around the point; the list of UUIDs stops an entity
			// that overlaps several steps from being damaged more than once.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (!hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mPlayer, e)) {
					LivingEntity entity = (LivingEntity) e;
                    // The impact sounds play only for the first entity hit.
                    if (hits.size() <= 0) {
                        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
                        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.0f, 1.0f);
                        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.0f, 0.8f);
                        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 0.8f);
                        loc.getWorld().playSound(loc, Sound.BLOCK_DEEPSLATE_BREAK, 1.0f, 0.8f);
                    }

                    Location l = entity.getLocation().add(0, 1, 0);

					data.skillDamage(new DamageParameters(entity).ability(this).weapon(weapon).damageMultiplier(damage));
					ParticleEffect.CRIT.display(mPlayer, 0f, 0f, 0f, .75f, 35, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0f, 0f, 0f, .125f, 12, l, 40);
					ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0),
							0f, 0f, 0f, 0.2f, 20, l, 40);

					hits.add(entity.getUniqueId());
				}
			}
		}

		// Clearing mHit here keeps a hit during this channel from boosting the next cast.
		mHit = false;
	}

	@Override
	protected String onChannelFail() {
		mHit = false;
		return null;
	}

}
