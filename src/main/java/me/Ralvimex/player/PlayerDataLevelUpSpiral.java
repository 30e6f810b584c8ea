/*
 * Level-up animation. Each run moves three particle points that rise and spiral inward around the
 * player. When the radius runs out, the task cancels itself and plays the final burst, the sounds
 * and the optional title. It also starts one PlayerDataLevelUpStatMarkers task for each attribute
 * in points and one PlayerDataLevelUpSparkles task, all on one-tick timers, and these child tasks
 * reach the player through this object's playerData field.
 */
package me.Ralvimex.player;

import java.util.Iterator;
import java.util.Map;

import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.ParticleEffect;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerDataLevelUpSpiral extends BukkitRunnable {
  /**
   * Starts at 2.0 and drops by 0.1 per run, so it nears zero around the 21st run, by which time y
   * has climbed to about 21 × 0.165 ≈ 3.47.
   */
  double radius;
  double rotation;
  double y;
  int r;
  int g;
  int b;
  final Map<AttributeStat, Integer> points;
  final PlayerData playerData;


  PlayerDataLevelUpSpiral(PlayerData playerData, Map<AttributeStat, Integer> points) {
     this.playerData = playerData;
     this.points = points;
     this.radius = 2.0D;
     this.rotation = 0.0D;
     this.y = 0.0D;
     this.r = 255;
     this.g = 255;
     this.b = 100;
  }


  // Three rising particle spirals close in on the player; once the radius reaches zero the level-up burst plays.
  public void run() {
     this.y += 0.165D;
     this.rotation += 10.0D;
     Location loc = this.playerData.mPlayer.getLocation();
     int i = 0;

     while(true) {
        if(i < 3) {
           // i = 0, 1 and 2 shift the angle by 0, 120 and 240 degrees, which gives three evenly
           // spaced arms.
           double radian = Math.toRadians(this.rotation + (double)(i * 120));
           loc.add(Math.cos(radian) * this.radius, this.y, Math.sin(radian) * this.radius);
           ParticleEffect.REDSTONE.display(this.playerData.mPlayer, new Particle.DustOptions(Color.fromRGB(this.r, this.g, this.b), 1.0F), 0.1F, 0.1F, 0.1F, 0.0F, 2, loc, 40.0D);
           ParticleEffect.SPELL_INSTANT.display(this.playerData.mPlayer, 0.1F, 0.1F, 0.1F, 0.0F, 3, loc, 40.0D);
           // Tested on the first arm, so the finishing run draws only that one point before the
           // burst.
           if(this.radius <= 0.0D) {
              cancel();
              World world = this.playerData.mPlayer.getWorld();
              Iterator<AttributeStat> iterator = points.keySet().iterator();

              while(iterator.hasNext()) {
                 AttributeStat attribute = iterator.next();
                 int totalPoints = points.get(attribute).intValue();
                 // The burst size scales with the points; for example, 3 points gives 24
                 // particles.
                 ParticleEffect.SPELL_INSTANT.display(this.playerData.mPlayer, 2.0F, 0.25F, 2.0F, 1.0F, totalPoints * 8, this.playerData.mPlayer.getLocation().add(0.0D, 0.4D, 0.0D), 40.0D);
                 (new PlayerDataLevelUpStatMarkers(this, attribute, totalPoints)).runTaskTimer(this.playerData.mPlugin, 0L, 1L);
              }

              // loc still carries the first arm's offset here because the break skips the
              // subtract, so the burst appears above the player at the spiral's final height.
              ParticleEffect.FIREWORKS_SPARK.display(this.playerData.mPlayer, 0.0F, 0.0F, 0.0F, 0.325F, 165, loc, 40.0D);
              ParticleEffect.CLOUD.display(this.playerData.mPlayer, 0.0F, 0.0F, 0.0F, 0.2F, 50, loc, 40.0D);
              (new PlayerDataLevelUpSparkles(this)).runTaskTimer(this.playerData.mPlugin, 0L, 1L);
              world.playSound(this.playerData.mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST, 2.0F, 1.25F);
              world.playSound(this.playerData.mPlayer.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 2.0F, 1.5F);
              world.playSound(this.playerData.mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 2.0F, 1.0F);
              world.playSound(this.playerData.mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2.0F, 1.0F);
              Boolean showTitle = (Boolean)this.playerData.mOptions.getOptionValue(RPGOption.LEVEL_UP_TITLE);
              if(showTitle.booleanValue()) {
                 // Assumes mLevel already holds the new level, so 5 shows [4 -> 5]; the values 10,
                 // 60 and 10 are the fade-in, stay and fade-out ticks.
                 this.playerData.mPlayer.sendTitle("" + ChatColor.GREEN + ChatColor.AQUA + "Level Up!" + ChatColor.GREEN, ChatColor.YELLOW + "[" + ChatColor.GREEN + (this.playerData.mClassData.mLevel - 1) + ChatColor.YELLOW + " -> " + ChatColor.GREEN + this.playerData.mClassData.mLevel + ChatColor.YELLOW + "]", 10, 60, 10);
              }
              break;
           }

           // Removes the offset so the next arm starts again from the player's position; without
           // it the offsets would accumulate.
           loc.subtract(Math.cos(radian) * this.radius, this.y, Math.sin(radian) * this.radius);
           ++i;
           continue;
        }

        break;
     }

     this.radius -= 0.1D;
  }
}
