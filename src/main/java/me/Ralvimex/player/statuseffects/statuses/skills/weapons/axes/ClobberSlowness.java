/*
 * Status that applies a -30 multiplicative movement speed modifier while active and shows crit
 * particles each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class ClobberSlowness extends TemporaryStatus {

   public ClobberSlowness(Core plugin) {
      super(plugin, "Clobbered");
      this.mLinkedStatus = TemporaryStatuses.CLOBBER_SLOWNESS;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      // Uses the multiplicative speed stat and not the flat MOVEMENT_SPEED stat. onExpire removes
      // the same -30 from the same stat.
      data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0D);
   }

   public void onTick(int ticks) {
      // Unlike the other particle calls here, this display call omits the entity as its first
      // argument.
      ParticleEffect.CRIT.display(0.4F, 0.4F, 0.4F, 0.2F, 3, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0D);
   }
}
