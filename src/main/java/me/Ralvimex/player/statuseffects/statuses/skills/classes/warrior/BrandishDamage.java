/*
 * Status that grants attack damage scaled by level and shows an orange dust particle each tick.
 * onApply stores the chosen amount in mDamage so that onExpire removes exactly what was added.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Particle;

public class BrandishDamage extends TemporaryStatus {

   /**
    * Holds the bonus that was actually added. onExpire reads it, and it stays 0 until onApply
    * runs.
    */
   public double mDamage = 0;

   public BrandishDamage(Core plugin) {
      super(plugin, "Brandished Attacks");
      this.mLinkedStatus = TemporaryStatuses.BRANDISH_DAMAGE;
   }

   public void onApply() {
      // Level 1 gives 20. Any other level, including 0 or anything above 2, gives 35.
      if (this.mLevel == 1) {
         this.mDamage = 20.0D;
      } else {
         this.mDamage = 35.0D;
      }

      // Appends a space and Utils.toRoman of the level to the status name, so the name changes
      // each time onApply runs.
      this.mStatusName += " " + Utils.toRoman(this.mLevel);
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.addExtraStat(Stat.ATTACK_DAMAGE, this.mDamage);
   }

   public void onTick(int ticks) {
      ParticleEffect.REDSTONE.display(this.mEntity, new Particle.DustOptions(Color.fromRGB(227, 106, 0), 1.4F), 0.4F, 0.4F, 0.4F, 1.0F, 1, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.ATTACK_DAMAGE, this.mDamage);
   }
}
