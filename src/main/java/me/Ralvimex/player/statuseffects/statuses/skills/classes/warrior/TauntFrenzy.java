/*
 * Status that adds 30 movement speed and makes each ability damage event it handles 10 percent
 * larger. At level 3 or higher, it also raises the event's threat multiplier when the damager is
 * the entity that applied the status. Each tick it shows red dust and angry villager particles at
 * one shared location.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;

public class TauntFrenzy extends TemporaryStatus {

   public TauntFrenzy(Core plugin) {
      super(plugin, "Taunt Frenzied");
      this.mLinkedStatus = TemporaryStatuses.TAUNT_FRENZY;
   }

   public boolean onAbilityDamaged(AbilityDamageEvent event) {
      event.setDamage(event.getDamage() * 1.1D);
      // The null check covers statuses that have no applier, and the damager and applier are
      // compared by UUID. Example: a threat multiplier of 1.0 becomes 1.5.
      if (this.mLevel >= 3 && this.mApplier != null && event.getDamager().getUniqueId().equals(this.mApplier.getUniqueId())) {
         event.setThreatMultiplier(event.getThreatMultiplier() + 0.5D);
      }

      return true;
   }

   public void onApply() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.addExtraStat(Stat.MOVEMENT_SPEED, 30.0D);
   }

   public void onTick(int ticks) {
      // One location, one block above the feet, serves both particle calls.
      Location l = this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D);
      ParticleEffect.REDSTONE.display(this.mEntity, new Particle.DustOptions(Color.fromRGB(150, 0, 0), 1.1F), 0.4F, 0.4F, 0.4F, 1.0F, 3, l, 40.0D);
      ParticleEffect.VILLAGER_ANGRY.display(this.mEntity, 0.4F, 0.4F, 0.4F, 1.0F, 1, l, 40.0D);
   }

   public void onExpire() {
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.MOVEMENT_SPEED, 30.0D);
   }
}
