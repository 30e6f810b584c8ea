/*
 * Displays instant-spell and happy-villager particles one block above the player on each run and
 * stops itself once the 50th run has finished.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataClosure18x2 extends BukkitRunnable {
  int t;
  final PlayerData playerData;


  PlayerDataClosure18x2(PlayerData playerData) {
     this.playerData = playerData;
     this.t = 0;
  }


  public void run() {
     this.t++;
     // Because the position is looked up on every run, the particles keep following the player as
     // they move.
     Location loc = playerData.mPlayer.getLocation().add(0.0D, 1.0D, 0.0D);
     ParticleEffect.SPELL_INSTANT.display(playerData.mPlayer, 0.4F, 0.4F, 0.4F, 1.0F, 2, loc, 40.0D);
     ParticleEffect.VILLAGER_HAPPY.display(playerData.mPlayer, 0.4F, 0.4F, 0.4F, 1.0F, 1, loc, 40.0D);
     if(this.t >= 50.0D) {
        cancel();
     }
  }
}
