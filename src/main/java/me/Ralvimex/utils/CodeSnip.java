/*
 * Base of callback snippets, subclassed anonymously with only the needed hook overridden, as
 * DictionaryPage does; every void hook does nothing and checkBool returns false.
 */
package me.Ralvimex.utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;

public class CodeSnip {

    public void tick() {

    }

    public void run() {

    }

    public void run(ClickType click) {

    }

    public void run(Player player, ClickType click) {

    }

    public void runOnTarget(Entity entity) {

    }

    public void runAtLocation(Location loc) {

    }

    public boolean checkBool(Player player) { return false; }

    public void onDamaged(EntityDamageByEntityEvent event, LivingEntity damaged) {

    }
}
