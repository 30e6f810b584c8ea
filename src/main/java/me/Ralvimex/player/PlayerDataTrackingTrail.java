/*
 * Draws a short particle trail that only the player sees, starting one block above them and
 * stepping along a fixed direction computed once from the two players' positions. It stops when
 * the tracked player is cleared or after 18 runs.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class PlayerDataTrackingTrail extends BukkitRunnable {
  Vector dir;
  Location loc;
  int t;
  final PlayerData playerData;


  PlayerDataTrackingTrail(PlayerData playerData) {
     this.playerData = playerData;
     // The constructor reads mTrackedPlayer, so it must be non-null at creation; each step is the
     // Utils direction multiplied by 0.33.
     this.dir = Utils.getDirectionTo(playerData.mTrackedPlayer.getLocation(), playerData.mPlayer.getLocation()).multiply(0.33D);
     this.loc = playerData.mPlayer.getLocation().add(0.0D, 1.0D, 0.0D);
     this.t = 0;
  }


  public void run() {
     this.t++;
     if(this.playerData.mTrackedPlayer == null) {
        cancel();
     } else {
        for(int i = 0; i < 2; ++i) {
           this.loc.add(this.dir);
           ParticleEffect.SPELL_INSTANT.display(this.playerData.mPlayer, 0.225F, 0.225F, 0.225F, 0.0F, 3, this.loc, new Player[]{this.playerData.mPlayer});
           ParticleEffect.VILLAGER_HAPPY.display(this.playerData.mPlayer, 0.225F, 0.225F, 0.225F, 0.0F, 3, this.loc, new Player[]{this.playerData.mPlayer});
        }

        if(this.t >= 18) {
           cancel();
        }
     }

  }
}
