/*
 * Starts the normal dagger's basic attack by capturing the player's position and facing, then
 * handing them with a third of the damage to a task that performs three timed slashes.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/** Basic attack for normal daggers */
class DaggerNormalEnhancedAttack implements AbilityBasicAttack {
        final DaggerNormal dagger;

        DaggerNormalEnhancedAttack(DaggerNormal dagger) {
            this.dagger = dagger;
        }

        @Override
        public void attack(Core plugin, Player player, PlayerData data,
                           RPGWeapon weapon, double damage, boolean mirrored) {

            // With damage 30, each slash uses about 10 before the combo multiplier.
            damage *= 0.3333; // damage per slash (3 slashes per combo attack)

            // The task reuses this origin for every slash, so later slashes do not follow the
            // player.
            Location loc = player.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();

            DaggerNormalBasicAttackTask t = new DaggerNormalBasicAttackTask(this, weapon, world, player, plugin, loc,
                    mirrored, dir, data, damage);
            // Zero delay and a 2-tick period put the slashes on ticks 0, 2 and 4.
            t.runTaskTimer(plugin, 0, 2);
        }
    }
