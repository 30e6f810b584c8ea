/*
 * Debuff that lowers the entity's movement speed by 20 while active and scales each ability damage
 * event it handles down to 90 percent. Speed is added in onApply and the same -20 is removed in
 * onExpire.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class ProvokeDemoralize extends TemporaryStatus {

   public ProvokeDemoralize(Core plugin) {
      super(plugin, "Demoralized");
      this.mLinkedStatus = TemporaryStatuses.PROVOKE_DEMORALIZE;
      // Marked as a DEBUFF type. The other statuses in this package leave the type at the
      // superclass default.
      this.mType = StatusType.DEBUFF;
   }

   public boolean onAbilityDamaged(AbilityDamageEvent event) {
      // Example: 100 damage becomes 90. The method returns true, as the other damage and heal
      // handlers here do.
      event.setDamage(event.getDamage() * 0.9);
      return true;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.addExtraStat(Stat.MOVEMENT_SPEED, -20.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.MOVEMENT_SPEED, -20.0D);
   }
}
