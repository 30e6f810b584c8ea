/*
 * Status whose speed bonus grows while it lasts: every 10 ticks it adds 10 movement speed until
 * the running total reaches mMaxSpeed. On expire it removes the whole accumulated total at once.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

public class RushdownSpeed extends TemporaryStatus {

   /**
    * Running total of the speed that was actually added. onExpire removes exactly this amount.
    */
   private int mSpeed = 0;
   private final int mMaxSpeed;

   public RushdownSpeed(Core plugin, int maxSpeed) {
      super(plugin, "Rushdown");
      this.mMaxSpeed = maxSpeed;
   }

   public void onApply() {
   }

   public void onTick(int ticks) {
      // The check runs before each step, so the total can pass a cap that is not a multiple of 10.
      // Example with maxSpeed 25: the total goes to 10, then 20, then 30, and then stops.
      if (ticks % 10 == 0 && this.mSpeed < this.mMaxSpeed) {
         EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
         // Without EntityData no step is counted, so mSpeed always matches what was actually
         // applied.
         if (data != null) {
            data.addExtraStat(Stat.MOVEMENT_SPEED, 10.0D);
            this.mSpeed += 10;
         }
      }

      ParticleEffect.CRIT.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.2F, 3, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
      ParticleEffect.SMOKE_NORMAL.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.2F, 3, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      if (data != null) {
         data.removeExtraStat(Stat.MOVEMENT_SPEED, this.mSpeed);
      }

   }
}
