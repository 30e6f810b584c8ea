/*
 * Status that lowers an entity's armor by 10, or by 30 from level 2, and shows crit particles at
 * mid-height each tick. onApply adds the negative value and onExpire removes the same negative
 * value, and both recompute it from mLevel.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class GroundStompArmor extends TemporaryStatus {
   public GroundStompArmor(Core plugin) {
      super(plugin, "Ground Stomp: Shattered Armor");
      this.mLinkedStatus = TemporaryStatuses.GROUND_STOMP_ARMOR;
   }

   public void onApply() {
      double value = this.mLevel >= 2 ? 30.0D : 10.0D;
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      // Entities without EntityData are skipped here and in onExpire, so on them the status
      // changes no stats.
      if (data != null) {
         data.addExtraStat(Stat.ARMOR, -value);
      }

   }

   public void onTick(int ticks) {
      // Particles are centered at half the entity's height instead of at a fixed one-block offset.
      ParticleEffect.CRIT.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.0F, 1, this.mEntity.getLocation().add(0.0D, this.mEntity.getHeight() / 2.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      double value = this.mLevel >= 2 ? 30.0D : 10.0D;
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      if (data != null) {
         data.removeExtraStat(Stat.ARMOR, -value);
      }

   }
}
