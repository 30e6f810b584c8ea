/*
 * A bleeding wound inflicted by a skill. It cuts the healing the entity receives to 80%. Once a
 * second, the applying player deals skill damage to the bleeding entity, using the attack
 * parameters, skill and multiplier held by SkillStatus. Two kinds of item-crack particles mark it
 * at mid-body every tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class GashBleed extends SkillStatus {

    /**
     * Used when a skill inflicts the wound. It records the attacker as the applier, and
     * SkillStatus keeps the damage inputs that onTick reuses.
     */
    public GashBleed(Core plugin, EntityData data, AttackParameters parameters, double damageMult, Skill skill) {
        super(plugin, data, parameters, damageMult, skill);
        mStatusName = "Gashed";
        mType = StatusType.WOUND;
        mApplier = data.getEntity();
    }

    /**
     * This class sets no name, type or applier here. onTick deals damage only if mApplier holds a
     * Player.
     */
    public GashBleed(Core plugin) {
        super(plugin);
    }

    @Override
    public boolean onHeal(EntityHealEvent event) {
        // The heal is truncated to an int, so an 11-point heal becomes 8 (11 × 0.8 = 8.8).
        event.setAmount((int) (event.getAmount() * 0.8));
        return true;
    }

    @Override
    public void onTick(int tick) {
        LivingEntity entity = mEntity;
        Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
        // once a second
        if (tick % 20 == 0 && mApplier != null && mApplier instanceof Player) {
            // Each pulse builds a new DamageParameters aimed at this entity from the stored attack
            // parameters, skill and multiplier. A missing PlayerData skips the pulse.
            Player player = (Player) mApplier;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            if (data != null) data.skillDamage(new DamageParameters(entity).attackParameters(getAttackParameters()).skill(getSkill()).damageMultiplier(getMultiplier()));
        }
    }

}
