/*
 * Status that changes no stats. It multiplies each ability damage event it handles by 1.15 and
 * shows a damage indicator particle one block up each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class CrossSlashDamageBonus extends TemporaryStatus {

   public CrossSlashDamageBonus(Core plugin) {
      super(plugin, "Cross Crippled");
      this.mLinkedStatus = TemporaryStatuses.CROSS_SLASH_DAMAGE_BONUS;
   }

   public boolean onAbilityDamaged(AbilityDamageEvent event) {
      // Example: 200 damage becomes 230. The method returns true like the other handlers.
      event.setDamage(event.getDamage() * 1.15D);
      return true;
   }

   public void onTick(int ticks) {
      ParticleEffect.DAMAGE_INDICATOR.display(this.mEntity, 0.4F, 0.4F, 0.4F, 0.2F, 1, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }
}
