/*
 * Implements a wound that weakens healing on its target and deals repeated skill damage to it. The
 * full constructor hands the attacker's EntityData, attack parameters, multiplier and skill to
 * SkillStatus, and records the attacker's entity as the applier. Each tick it sprays redstone
 * item-crack particles at the target's mid-height. On ticks divisible by 20 it deals skill damage
 * built from those stored values.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;

public class BarbedShotWound extends SkillStatus {


    public BarbedShotWound(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill) {
        super(plugin, data, parameters, multiplier, skill);

        mStatusName = "Barbed Wound";
        this.mType = StatusType.WOUND;
        this.mApplier = data.getEntity();
    }

    public BarbedShotWound(Core plugin) {
        super(plugin);
    }

    @Override
    public boolean onHeal(EntityHealEvent e) {
        // Cuts each heal to 80% and truncates toward zero: a heal of 7 becomes (int) 5.6 = 5.
        e.setAmount((int) (0.8 * e.getAmount()));
        return true;
    }

    @Override
    public void onTick(int tick) {
        LivingEntity entity = mEntity;
        Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), (float) 0.4, (float) 0.4, (float) 0.4, 0, 1, loc, 40);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), (float) 0.4, (float) 0.4, (float) 0.4, 0, 1, loc, 40);

        // Damage fires only when tick is a multiple of 20, for example at 20 and 40 but not at 19,
        // and only while both the applier and the stored attacker data are non-null.
        if (tick % 20 == 0 && mApplier != null && getEntityData() != null) {
            getEntityData().skillDamage(new DamageParameters(entity).attackParameters(getAttackParameters()).skill(getSkill()).damageMultiplier(getMultiplier()));
        }
    }
}
