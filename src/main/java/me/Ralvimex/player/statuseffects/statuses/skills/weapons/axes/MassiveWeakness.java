/*
 * Status that lowers both physical and magical damage by 20 while active and shows gray powder
 * item-crack particles each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;

public class MassiveWeakness extends TemporaryStatus {
   public MassiveWeakness(Core plugin) {
      super(plugin, "Massive Weakness");
      this.mLinkedStatus = TemporaryStatuses.MASSIVE_WEAKNESS;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      // Both negatives are added here and removed with the same values in onExpire. Changing one
      // side without the other leaves a lasting stat shift.
      data.addExtraStat(Stat.PHYSICAL_DAMAGE, -20.0D);
      data.addExtraStat(Stat.MAGICAL_DAMAGE, -20.0D);
   }

   public void onTick(int ticks) {
      // Shows two particles per tick, one block above the feet.
      ParticleEffect.ITEM_CRACK.display(this.mEntity, new ParticleEffect.ItemData(Material.GRAY_CONCRETE_POWDER, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 2, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.PHYSICAL_DAMAGE, -20.0D);
      data.removeExtraStat(Stat.MAGICAL_DAMAGE, -20.0D);
   }
}
