/*
 * Plays the sleep animation on the Citizens NPC's entity, cast to Player, each time the task runs,
 * so the corpse appears lying down.
 */
package me.Ralvimex.player;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.util.PlayerAnimation;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataCorpseSleep extends BukkitRunnable {
  final NPC npc;


  PlayerDataCorpseSleep(NPC npc) {
     this.npc = npc;
  }


  public void run() {
     Player playerNPC = (Player)npc.getEntity();
     PlayerAnimation.SLEEP.play(playerNPC);
  }
}
