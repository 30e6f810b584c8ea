/*
 * Spawns the attribute's stat marker at a random spot near the player's creation-time position on
 * each run, stopping after about 1.5 runs per point.
 */
package me.Ralvimex.player;

import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataClosure16x1 extends BukkitRunnable {
  Location loc;
  int t;
  final AttributeStat attribute;
  final int totalPoints;


  PlayerDataClosure16x1(PlayerData playerData, AttributeStat attribute, int totalPoints) {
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
     // E.g. 4 points gives round(6.0) = 6 runs, 3 points gives round(4.5) = 5, and 0 points stops
     // after the first run.
     if(this.t >= (int)Math.round(totalPoints * 1.5D)) {
        cancel();
     }
  }
}
