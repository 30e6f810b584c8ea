/*
 * On each run it spawns the attribute's stat marker at a random offset from the player's position
 * when the task was built, and it stops after about 1.5 runs per point.
 */
package me.Ralvimex.player;

import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataClosure18x1 extends BukkitRunnable {
  Location loc;
  int t;
  final AttributeStat attribute;
  final int totalPoints;


  PlayerDataClosure18x1(PlayerData playerData, AttributeStat attribute, int totalPoints) {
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
     // E.g. 6 points needs round(9.0) = 9 runs and 1 point needs round(1.5) = 2; with 0 points the
     // first run already meets the limit.
     if(this.t >= (int)Math.round(totalPoints * 1.5D)) {
        cancel();
     }
  }
}
