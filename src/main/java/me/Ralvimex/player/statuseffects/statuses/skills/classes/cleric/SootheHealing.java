/*
 * Heals a target once every 20 ticks by an amount generated from the caster's skill stats, the way
 * damage would be, and shows particles every tick. The full constructor records the caster's
 * EntityData, attack parameters, multiplier and skill through SkillStatus, and sets the applier to
 * the caster's entity. onTick then builds HEALING DamageParameters from those saved values, runs
 * them through generateDamage, and passes the resulting number to the heal.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

public class SootheHealing extends SkillStatus {

    public SootheHealing(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill) {
        super(plugin, data, parameters, multiplier, skill);
        // Uses the same linked status entry as RestoreHealing.
        mLinkedStatus = TemporaryStatuses.RESTORE_HEALING;
        mStatusName = "Soothe";
        // The caster becomes mApplier, so heals are credited to the entity whose data created this
        // status.
        mApplier = data.getEntity();
    }

    public SootheHealing(Core plugin) {
        // This constructor sets no skill, parameters, multiplier, name or linked status, which
        // onTick reads.
        super(plugin);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
        // Heal once per second, amount computed from the applier's skill stats
        if (tick % 20 == 0) {
            DamageParameters info = new DamageParameters(mEntity)
                    .attackType(AttackType.NONE)
                    .skill(getSkill())
                    .attackParameters(getAttackParameters())
                    .damageType(DamageType.HEALING)
                    .damageMultiplier(getMultiplier());
            // generateDamage fills info.mDamageResult, so the heal must be read after this call
            // and not before.
            getEntityData().generateDamage(info);
            Utils.healEntity(mEntity, mApplier, info.mDamageResult, HealType.SPELL, true);
        }
    }
}
