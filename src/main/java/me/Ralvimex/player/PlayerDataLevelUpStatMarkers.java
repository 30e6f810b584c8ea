/*
 * Started by the level-up spiral, one task per attribute. Each tick it spawns that attribute's
 * stat marker at a random offset from the position the player held when the burst fired.
 */
package me.Ralvimex.player;

import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataLevelUpStatMarkers extends BukkitRunnable {
  Location loc;
  int t;
  final AttributeStat attribute;
  final int totalPoints;


  PlayerDataLevelUpStatMarkers(PlayerDataLevelUpSpiral parent, AttributeStat attribute, int totalPoints) {
     this.attribute = attribute;
     this.totalPoints = totalPoints;
     this.loc = parent.playerData.mPlayer.getLocation();
     this.t = 0;
  }


  public void run() {
     this.t++;
     Location l = this.loc.clone();
     l.add(PlayerData.RANDOM.nextDouble(-3.25D, 3.25D), PlayerData.RANDOM.nextDouble() * 0.75D, PlayerData.RANDOM.nextDouble(-3.25D, 3.25D));
     attribute.spawnStat(l);
     // Example: 4 points lasts round(6.0) = 6 ticks, 3 points lasts round(4.5) = 5 ticks, and 0
     // points ends after the first tick.
     if(this.t >= (int)Math.round(totalPoints * 1.5D)) {
        cancel();
     }
  }
}
