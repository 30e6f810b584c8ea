/*
 * Death countdown. Each run keeps the player's fly speed at zero and moves the name stand to hover
 * 1.25 above the corpse body. It warns once at run 600, and from run 1200 on it respawns the
 * player at the nearest safe spot or at the world spawn. Once mBody is null, the task cancels and
 * removes the stand.
 */
package me.Ralvimex.player;

import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataRespawnTimer extends BukkitRunnable {
  int t;
  final PlayerData playerData;
  final Entity nameStand;
  final PlayerData data;


  PlayerDataRespawnTimer(PlayerData playerData, Entity nameStand, PlayerData data) {
     this.playerData = playerData;
     this.nameStand = nameStand;
     this.data = data;
     this.t = 0;
  }


  public void run() {
     if(playerData.mBody == null) {
        cancel();
        nameStand.remove();
     } else {
        ++this.t;
        playerData.mPlayer.setFlySpeed(0.0F);
        // Equality makes the warning fire exactly once, with 600 runs left before the 1200 limit.
        if(this.t == 600) {
           playerData.mPlayer.playSound(playerData.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 2.0F);
           FormattedMessage.sendMessage(playerData.mPlayer, MessageFormat.WARNING, ChatColor.RED + "You will naturally respawn in 30 seconds...");
        }

        if(playerData.mBody != null) {
           Location loc = playerData.mBody.getEntity().getLocation();
           nameStand.teleport(loc.clone().add(0.0D, 1.25D, 0.0D));
        }

        if(this.t >= 1200 && playerData.mBody != null) {
           DeathSafeSpot safeSpot = playerData.mPlugin.mDeathManager.findNearestSafeSpot(data, playerData.mPlayer.getLocation());
           // If no safe spot is found, the world's spawn location is used instead.
           if(safeSpot != null) {
              playerData.respawn(safeSpot.mLoc);
           } else {
              playerData.respawn(playerData.mPlayer.getWorld().getSpawnLocation());
           }
        }

     }
  }
}
