/*
 * Places the attribute's stat marker at a random point around the spot the player occupied at
 * construction, once per run, for roughly one and a half runs per point.
 */
package me.Ralvimex.player;

import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataClosure17x1 extends BukkitRunnable {
  Location loc;
  int t;
  final AttributeStat attribute;
  final int totalPoints;


  PlayerDataClosure17x1(PlayerData playerData, AttributeStat attribute, int totalPoints) {
     this.attribute = attribute;
     this.totalPoints = totalPoints;
     this.loc = playerData.mPlayer.getLocation();
     this.t = 0;
  }


  public void run() {
     this.t++;
     Location l = this.loc.clone();
     l.add(PlayerData.RANDOM.nextDouble(-3.25D, 3.25D), PlayerData.RANDOM.nextDouble() * 0.75D, PlayerData.RANDOM.nextDouble(-3.25D, 3.25D));
     attribute.spawnStat(l);
     // Example: 2 points gives round(3.0) = 3 runs, 5 points gives round(7.5) = 8, and 0 points
     // cancels on the first run.
     if(this.t >= (int)Math.round(totalPoints * 1.5D)) {
        cancel();
     }
  }
}
