/*
 * Status that applies -30 multiplicative movement speed while active and shows one crit particle
 * one block up each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class HeavySwingSlow extends TemporaryStatus {
   public HeavySwingSlow(Core plugin) {
      super(plugin, "Crushing Blow");
      this.mLinkedStatus = TemporaryStatuses.HEAVY_SWING_SLOW;
   }

   public void onApply() {
      // Gets the entity manager through Core.getInstance() instead of mPlugin, as onExpire also
      // does. The entity must have EntityData, because the result is used without a null check.
      EntityData data = Core.getInstance().mEntityManager.getEntityData(this.mEntity);
      data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0D);
   }

   public void onTick(int ticks) {
      ParticleEffect.CRIT.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.2F, 1, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = Core.getInstance().mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0D);
   }
}
