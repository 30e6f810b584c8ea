/*
 * A skill status that applies the DISTRACT crowd control. It is built from the attacker's
 * EntityData, attack parameters, damage multiplier and skill, which are handed to SkillStatus.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.StatusCC;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class BackstabDistract extends SkillStatus {

    public BackstabDistract(Core plugin, EntityData data, AttackParameters parameters, double damageMult, Skill skill) {
        super(plugin, data, parameters, damageMult, skill);
        mStatusName = "Distracted (Backstab)";
        mType = StatusType.CC;
        mStatusCC = StatusCC.DISTRACT;
        // Records the entity behind the supplied EntityData as the applier.
        mApplier = data.getEntity();
    }

}
