/*
 * Grants a timed buff on cast: sounds and particles play, then a per-tick particle task runs for
 * 200 ticks, or 300 at upgrade level 2 or more. While that task is held in mRunnable, the two
 * damage hooks add a damage multiplier bonus and extra penetration to the ability damage events
 * passed to them.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CrushingBlows extends Ability {
    /**
     * Set by cast and reset to null by the task's last run; both damage hooks treat a non-null
     * value as the buff being active.
     */
    private BukkitRunnable mRunnable = null;
    public CrushingBlows(Core plugin, Player player) {
        super(plugin, player);

        mId = "Crushing Blows";
        mName = "Crushing Blows";
        mShortName = "CRU";
        mCooldown = 500;
        mWeaponType = WeaponType.AXE;
        mCastable = true;
        mManaCost = 8;
        mDescription = "For the next 10 seconds all basic attacks have 10% physical defense penetration while wielding an axe.";
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        // Adds a flat 0.15 at upgrade level 3 or more, so a multiplier of 1.0 becomes 1.15.
        if(mRunnable != null && mUpgradeLevel >= 3)
            event.setDamageMultiplier(event.getDamageMultiplier() + 0.15);
        return true;
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        if(mRunnable != null) {
            // Added to the existing value, so it stacks with other penetration: 0.1 normally, or
            // 0.2 from upgrade level 1.
            double penetration = mUpgradeLevel >= 1 ? 0.2 : 0.1;
            event.setPenetration(event.getPenetration() + penetration);
        }
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        Location loc = player.getLocation().add(0,1,0);
        World world = player.getWorld();
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.35f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.25f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1f, 1.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.2f);
        ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.2f, 25, loc, 40);
        ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
        ParticleEffect.WARPED_SPORE.display(player, 0.4f, 0.4f, 0.4f, 1f, 50, loc, 40);

        // Counted in task runs at one run per tick, so 200 is 10 seconds and 300 is 15 seconds at
        // 20 ticks per second.
        int timer = mUpgradeLevel >= 2 ? 300 : 200;
        mRunnable = new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                t++;
                ParticleEffect.WARPED_SPORE.display(player, 0.4f, 0.4f, 0.4f, 1f, 4, player.getLocation().add(0, 1, 0), 40);
                ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 3, player.getLocation().add(0, 1, 0), 40);
                // Clearing mRunnable ends the hook bonuses on the same tick that the particles
                // stop.
                if(t >= timer) {
                    cancel();
                    mRunnable = null;
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();
        return null;
    }
}
