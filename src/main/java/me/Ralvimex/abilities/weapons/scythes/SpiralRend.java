/*
 * Performs a channelled scythe sweep around the player. While channelling, onChannelStart and
 * onChannelTick only draw particles and play sounds. onChannelFinish calls rend, which damages
 * each qualifying entity in a box around the player at a 2.4 multiplier and draws a half-arc. If
 * that first sweep hits four or more entities, a task 14 ticks later calls rend again at a 0.8
 * multiplier and draws the arc in the opposite direction.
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
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;

public class SpiralRend extends Ability {

    public SpiralRend(Core plugin, Player player) {
        super(plugin, player);
        mId = "Spiral Rend";
        mName = "Spiral Rend";
        mShortName = "SRen";
        mCooldown = 160;
        mWeaponType = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 8;
        mChannelTime = 20;
        mDescription = "Sweep your scythe around you, dealing 240% Physical Damage to all nearby enemies. Hitting at least 4 enemies will automatically recast Spiral Rend, dealing 80% Physical Damage.";
    }
    
    @Override
    public String cast(RPGWeapon weapon) {
        // Nothing happens on a direct cast; all damage and visuals come from the channel hooks
        // below.
        return null;
    }

	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		// The location is raised 0.15 above the feet and given zero pitch and yaw, so both start
		// circles use the same level orientation whichever way the player faces.
		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		World world = l.getWorld();
		world.playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 0.85f);
		world.playSound(l, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.75f);
	}
	
	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		// Runs on each channel tick, keeping an ash and smoke cloud about one block above the
		// player's feet for the whole channel.
		ParticleEffect.ASH.display(mPlayer, 0.4f, 0.4f, 0.4f, 0, 10, mPlayer.getLocation().add(0, 1, 0), 40);
		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 5, mPlayer.getLocation().add(0, 1, 0), 40);
	}

    @Override
    protected void onChannelFinish(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getLocation().add(0, 1, 0);
        loc.setPitch(0);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.9f);
        // This is the same range rend computes for itself; here it only sizes the arc. For
        // example, an attack range of 3 gives 3.5, so the arc radius is 3.5 - 1.75 = 1.75.
        double range = weapon.mAttackRange + 0.5;
        // Damage is dealt before the arc is drawn, because the hit count it returns decides
        // whether the recast is scheduled.
        int hits = this.rend(player, data, 2.4, weapon);
        // The hand flag is true for left-handed clients; the recast inverts this flag so the
        // second arc sweeps the other way.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 190, 130, 480, mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 8, -12, 0, 0.25, (Location l, int rings) -> {
			// Both transition colours are the same, so only the dust size changes with the ring:
			// 1.1 + 0.1 × rings, so ring 4 gives size 1.5. Rings 3 and up add magic crits, and
			// rings 4 and up also add smoke, sparks and ash.
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 6.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
				if (rings >= 4) {
					ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
					ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
					ParticleEffect.ASH.display(mPlayer, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
				}
			}
        });
        // The threshold is the count from the first rend only. The recast's own return value is
        // ignored, so it can never chain into a third sweep.
        if (hits >= 4) {
        	Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
				// Positions are re-read when the delayed task runs, so the second sweep centres on
				// wherever the player has moved during the 14-tick delay.
				Location particleLoc = mPlayer.getLocation().add(0, 0.15, 0);
				particleLoc.setPitch(0);
				particleLoc.setYaw(0);
				Utils.drawParticleCircleExplosion(mPlayer, particleLoc, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.9f, false, ParticleEffect.CRIT);
				Utils.drawParticleCircleExplosion(mPlayer, particleLoc, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
            	Location newLoc = mPlayer.getLocation().add(0, 1, 0);
            	newLoc.setPitch(0);
            	newLoc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.75f);
        		this.rend(player, data, 0.8, weapon);
                Utils.drawHalfArc(mPlugin, newLoc.clone(), range - 1.75, 190, 130, 480, mPlayer.getClientOption(ClientOption.MAIN_HAND) != MainHand.LEFT, 8, -12, 0, 0.25, (Location l, int rings) -> {
        			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 149, 138), Color.fromRGB(255, 149, 138), rings / 6.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
        			if (rings >= 3) {
        				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
        				if (rings >= 4) {
        					ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40);
        					ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
        					ParticleEffect.ASH.display(mPlayer, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
        				}
        			}
                });
        	}, 14);
        }
    }
    
    /**
     * Plays the swing effects, then damages every entity in the box that Utils.canBeDamaged
     * accepts, using the given multiplier, and returns how many were hit. Both the first sweep and
     * the recast use it.
     */
    private int rend(Player player, PlayerData data, double damage, RPGWeapon weapon) {
        Location loc = player.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);
		double range = weapon.mAttackRange + 0.5;
		int hits = 0;
        // getNearbyEntities takes half-extents, so the box reaches range blocks each way
        // horizontally and 4 blocks up and down from the feet.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                // The cast relies on canBeDamaged accepting only living entities; any other entity
                // here would throw ClassCastException.
                LivingEntity le = (LivingEntity) e;
                data.skillDamage(new DamageParameters().weapon(weapon).ability(this).target(le).damageMultiplier(damage));
                hits++;
                // Hit particles are placed at the target's mid-height, using half of its bounding
                // height.
                Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
				ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.55f, 35, l, 40);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.55f, 35, l, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 8, l, 40);
            }
        }
    	// The impact sounds play once per sweep, not once per target, and only if at least one
    	// target was hit.
    	if (hits > 0) {
    		world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
    		world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
    		world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
    		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
        }
        return hits;
    }
}
