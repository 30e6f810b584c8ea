/*
 * Battle Cry status that raises an entity's physical damage and healing received while active,
 * adds defense from level 2, and shows a dark red dust particle each tick. onApply adds the
 * bonuses through the entity's EntityData and onExpire subtracts the same amounts. Both methods
 * must compute the amounts from the same mLevel so that nothing is left behind.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class BattleCryBuff extends TemporaryStatus {

   public BattleCryBuff(Core plugin) {
      super(plugin, "Battle Cry");
      this.mLinkedStatus = TemporaryStatuses.BATTLE_CRY_BUFF;
   }

   public void onApply() {
      // Level 3 or higher gives 30 healing received and lower levels give 10. onExpire repeats
      // this choice so that the amount it removes matches.
      double healingMult = this.mLevel >= 3 ? 30.0D : 10.0D;
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.addExtraStat(Stat.PHYSICAL_DAMAGE, 10.0D);
      data.addExtraStat(Stat.HEALING_RECEIVED, healingMult);
      if (this.mLevel >= 2) {
         data.addExtraStat(Stat.DEFENSE, 10.0D);
      }

   }

   public void onTick(int ticks) {
      ParticleEffect.REDSTONE.display(this.mEntity, new Particle.DustOptions(Color.fromRGB(185, 0, 0), 1.4F), 0.4F, 0.4F, 0.4F, 1.0F, 1, this.mEntity.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
   }

   public void onExpire() {
      double healingMult = this.mLevel >= 3 ? 30.0D : 10.0D;
      EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mEntity);
      data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 10.0D);
      data.removeExtraStat(Stat.HEALING_RECEIVED, healingMult);
      if (this.mLevel >= 2) {
         data.removeExtraStat(Stat.DEFENSE, 10.0D);
      }

   }
}
