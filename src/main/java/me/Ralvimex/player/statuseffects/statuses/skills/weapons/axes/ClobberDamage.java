/*
 * Status that adds a flat 10 attack damage on apply, removes it on expire, and shows three magic
 * crit particles one block up each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class ClobberDamage extends TemporaryStatus {

   public ClobberDamage(Core plugin) {
      super(plugin, "Clobber Time");
      this.mLinkedStatus = TemporaryStatuses.CLOBBER_DAMAGE;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      // This amount and the one in onExpire must stay equal, because removal subtracts a fixed
      // number and not a stored one.
      data.addExtraStat(Stat.ATTACK_DAMAGE, 10.0D);
   }

   public void onTick(int ticks) {
      ParticleEffect.CRIT_MAGIC.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.2F, 3, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.ATTACK_DAMAGE, 10.0D);
   }
}
