/*
 * Sparkle effect started by the level-up spiral on a one-tick timer: each tick it draws
 * instant-spell and happy-villager particles one block above the player, reached through the
 * spiral's playerData, and it stops after 50 ticks.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataLevelUpSparkles extends BukkitRunnable {
  int t;
  final PlayerDataLevelUpSpiral parent;


  PlayerDataLevelUpSparkles(PlayerDataLevelUpSpiral parent) {
     this.parent = parent;
     this.t = 0;
  }


  public void run() {
     this.t++;
     Location loc = parent.playerData.mPlayer.getLocation().add(0.0D, 1.0D, 0.0D);
     ParticleEffect.SPELL_INSTANT.display(parent.playerData.mPlayer, 0.4F, 0.4F, 0.4F, 1.0F, 2, loc, 40.0D);
     ParticleEffect.VILLAGER_HAPPY.display(parent.playerData.mPlayer, 0.4F, 0.4F, 0.4F, 1.0F, 1, loc, 40.0D);
     if(this.t >= 50.0D) {
        cancel();
     }
  }
}
