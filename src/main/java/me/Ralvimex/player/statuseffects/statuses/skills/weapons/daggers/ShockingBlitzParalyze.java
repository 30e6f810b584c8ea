/*
 * A paralyze crowd-control status applied by a skill. If the skill's "paralyzed_movement" upgrade
 * is active when the status is constructed, it also lowers the target's MOVEMENT_SPEED by 15 on
 * apply and restores it on expire. Lightning-colored dust marks the target every tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusCC;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;

public class ShockingBlitzParalyze extends SkillStatus {

    /**
     * Fixed at construction, so onApply and onExpire always agree on whether the slow applies,
     * even if the upgrade changes in between.
     */
    private final boolean mSlowness;

    public ShockingBlitzParalyze(Core plugin, EntityData data, AttackParameters parameters, double damageMult, Skill skill) {
        super(plugin, data, parameters, damageMult, skill);
        mStatusName = "Shocked";
        mType = StatusType.CC;
        mStatusCC = StatusCC.PARALYZE;
        mApplier = data.getEntity();
        mSlowness = skill.isUpgradeActive("paralyzed_movement");
    }

    @Override
    public void onApply() {
        if (mSlowness) {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.addExtraStat(Stat.MOVEMENT_SPEED, -15);
        }
    }

    @Override
    public void onTick(int tick) {
        LivingEntity entity = mEntity;
        Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
        // Each tick, a random factor in [0.3, 0.8) goes with the lightning element color to
        // Utils.getTransition. This makes the dust color argument vary from tick to tick, and
        // three particles are spawned.
        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.3 + (Math.random() * 0.5)), 1f), 0.4f, 0.4f, 0.4f, 1, 3, loc, 40);
    }

    // reverse slowness
    @Override
    public void onExpire() {
        // Uses the same flag and the same -15 as onApply, so the stat nets out only when both
        // hooks run.
        if (mSlowness) {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -15);
        }
    }

}
