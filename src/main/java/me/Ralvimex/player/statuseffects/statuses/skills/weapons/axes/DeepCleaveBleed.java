/*
 * Bleed status built on SkillStatus, which carries the applier's attack parameters, a damage
 * multiplier and the skill. It uses these to deal skill damage to its holder on every tick count
 * divisible by 20. While active it also cuts each heal event to 80 percent. Each damage pulse
 * comes with item-crack particles and three sounds at the entity's mid-height.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

public class DeepCleaveBleed extends SkillStatus {
   /**
    * Stores the entity of the applier's EntityData as mApplier. Only this constructor sets the
    * link, the name and the WOUND type.
    */
   public DeepCleaveBleed(Core plugin, EntityData applier, AttackParameters attackParams, double multiplier, Skill skill) {
      super(plugin, applier, attackParams, multiplier, skill);
      this.mLinkedStatus = TemporaryStatuses.DEEP_CLEAVE_BLEED;
      this.mStatusName = "Deep Wound";
      this.mType = StatusType.WOUND;
      this.mApplier = applier.getEntity();
   }

   /**
    * Leaves the link, name, type and applier at whatever the superclass sets.
    */
   public DeepCleaveBleed(Core plugin) {
      super(plugin);
   }

   public boolean onHeal(EntityHealEvent event) {
      // The result is cast to int after scaling, so the fraction is dropped. Example: 7 becomes 5,
      // since 5.6 is truncated.
      event.setAmount((int)(event.getAmount() * 0.8D));
      return true;
   }

   public void onTick(int ticks) {
      // Runs only when ticks is a multiple of 20, such as 0, 20 or 40. The other ticks do nothing.
      if (ticks % 20 == 0) {
         LivingEntity entity = this.mEntity;
         Location loc = entity.getLocation().add(0.0D, entity.getHeight() / 2.0D, 0.0D);
         World world = loc.getWorld();
         ParticleEffect.ITEM_CRACK.display(this.mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 30, loc, 40.0D);
         ParticleEffect.ITEM_CRACK.display(this.mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0.4F, 0.4F, 0.4F, 0.1F, 50, loc, 40.0D);
         world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75F, 1.4F);
         world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75F, 0.85F);
         world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75F, 1.5F);
         // Damage is dealt through getEntityData() using the stored attack parameters, skill and
         // multiplier. If that returns null, the particles and sounds still play but no damage is
         // dealt.
         if (this.getEntityData() != null) {
            this.getEntityData().skillDamage(new DamageParameters(entity).attackParameters(this.getAttackParameters()).skill(this.getSkill()).damageMultiplier(this.getMultiplier()));
         }
      }

   }
}
