/*
 * Status that adds 15 threat generation to the entity's EntityData on apply and removes the same
 * 15 on expire. It does nothing per tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class BattleCryThreat extends TemporaryStatus {
   public BattleCryThreat(Core plugin) {
      super(plugin, "Battle Attentive");
      this.mLinkedStatus = TemporaryStatuses.BATTLE_CRY_THREAT;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      // This value must match the amount removed in onExpire, or the entity keeps a leftover
      // threat bonus.
      data.addExtraStat(Stat.THREAT_GENERATION, 15.0D);
   }

   public void onTick(int ticks) {
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.THREAT_GENERATION, 15.0D);
   }
}
