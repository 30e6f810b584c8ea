/*
 * A dagger buff started by cast, which runs a particle timer for 160 ticks, or 240 from upgrade
 * level 2. While mRunnable is non-null, every melee dagger damage event has its multiplier cut to
 * 40%, or 50% from level 3. From level 1 those events also gain 0.05 crit chance. mProc alternates
 * between qualifying events: the first one schedules an echo hit two ticks later. The next one,
 * normally that echo, clears the flag instead of spawning another echo. When the timer ends,
 * mRunnable is set back to null, which switches the buff off.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Afterimage extends Ability {

    /**
     * True while an echo is pending, so the following qualifying event does not start a new one.
     */
    public boolean mProc = false;
    /**
     * Timer handle, which also serves as the active flag; it is non-null only while the buff
     * lasts.
     */
    public BukkitRunnable mRunnable = null;

    public Afterimage(Core plugin, Player player) {
        super(plugin, player);
        mId = "Afterimage";
        mName = "Afterimage";
        mShortName = "AFTER";
        mCooldown = 400;
        mWeaponType = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 7;
        mDescription = "For the next 8 seconds all basic attacks done with a Dagger strike the target hit twice, but they deal 40% of their normal damage.";
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
    	if(mRunnable != null && event.isMelee() && event.getWeapon().mWeapon == WeaponType.DAGGER) {
	        // Captured before the cut. For example, a 1.0 multiplier makes this hit 0.4, and the
	        // echo is sent at 1.0 and becomes 0.4 on its own pass.
	        final double baseMultiplier = event.getDamageMultiplier();
	        event.setDamageMultiplier(event.getDamageMultiplier() * (mUpgradeLevel >= 3 ? 0.5d : 0.4d));
	        
	        event.setCritChance(event.getCritChance() + (mUpgradeLevel >= 1 ? 0.05d : 0d));
	        

    		if(!mProc) {
    			mProc = true;
    			Player player = mPlayer;
    			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    			// The echo uses the main weapon looked up now, not the weapon carried by the
    			// event.
    			RPGWeapon weapon = data.getMainWeapon();
    			new BukkitRunnable() {
    				@Override
    				public void run() {
						World world = player.getWorld();
						world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.175f);
						// The target's location is read two ticks after the hit, when the echo
						// fires.
						world.playSound(event.getDamagee().getLocation(), Sound.ENTITY_PLAYER_HURT, 1f, 1.65f);
						Location loc = player.getLocation().add(0, 1.1, 0);
						Vector dir = loc.getDirection();
						ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40);

			            // The echo starts from the event's unreduced multiplier and is sent as
			            // MELEE, so it passes through this handler again and is reduced there.
			            data.skillDamage(new DamageParameters(event.getDamagee()).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(baseMultiplier));
    				}
    			}.runTaskLater(mPlugin, 2);
    		} else {
    			mProc = false;
    		}
    	}
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
    	// Clears a flag that may be left over from an earlier activation, so the first hit of this
    	// one still echoes.
    	mProc = false;
    	Player player = mPlayer;
        World world = player.getWorld();
        Location loc = player.getLocation();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.2f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.25f);
        // That is 160 ticks normally and 240 from level 2.
        final int time = mUpgradeLevel >= 2 ? (8 * 30) : (8 * 20);
    	mRunnable = new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                t++;
                Location loc = player.getLocation().add(0, 1, 0);

                ParticleEffect.WHITE_ASH.display(player,0.4f, 0.4f, 0.4f, 0.05f, 4, loc, 40);
                ParticleEffect.SPELL.display(player,0.4f, 0.4f, 0.4f, 0.1f, 2, loc, 40);
                
                // Setting mRunnable to null is what stops the damage handler from modifying hits.
                if(t >= time) {
                	this.cancel();
                	mRunnable = null;
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();
        return null;
    }
}
