/*
 * Carries the context of a skill hit as a temporary status named "Skill Status": the attacker's
 * entity data, the attack parameters, a damage multiplier and the skill itself, all read back
 * through plain getters.
 */
package me.Ralvimex.player.statuseffects.statuses;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

public class SkillStatus extends TemporaryStatus {

    protected EntityData mData;
    protected AttackParameters mParameters;
    protected double mMultiplier;
    protected Skill mSkill;

    public SkillStatus(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill) {
        // Runs the plugin-only constructor first so the base status name is set before the skill
        // fields are filled.
        this(plugin);
        mData = data;
        mParameters = parameters;
        mMultiplier = multiplier;
        mSkill = skill;

        // The applier comes from the given data's entity, so data must not be null here.
        mApplier = data.getEntity();
    }

    /**
     * Leaves all four fields null or zero, so the getters return nothing useful for instances
     * built this way.
     */
    public SkillStatus(Core plugin) {
        super(plugin, "Skill Status");
    }

    public EntityData getEntityData() {
        return mData;
    }

    public AttackParameters getAttackParameters() {
        return mParameters;
    }

    public double getMultiplier() {
        return mMultiplier;
    }

    public Skill getSkill() {
        return mSkill;
    }

}
