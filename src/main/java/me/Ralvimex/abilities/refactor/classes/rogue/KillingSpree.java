/*
 * Passive rogue skill that tags each damaged entity reported to onSkillDamage with a
 * KillingSpreeTag lasting 200 ticks. If the entity already carries one for this caster, the tag's
 * timer is restarted instead.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.KillingSpreeTag;

import org.bukkit.entity.LivingEntity;

public class KillingSpree extends Skill {
    public KillingSpree(Core plugin) {
        super(plugin);

        mId = "Killing Spree";
        mName = "Killing Spree";
        mClass = ClassType.ROGUE;
        mPassive = true;
        mLevel = 7;
        mRole = SkillRole.BUFF;

        mDescription = "Attacking an enemy will tag them for 10 seconds. If the enemy dies while tagged, gain 10%% Damage Potency and 20%% Attack Speed for 8 seconds.";
    }

    @Override
    public void onSkillDamage(SkillDamageEvent event) {
        // No skill-type check is made, so any damage event passed in tags the damagee. Entities
        // without EntityData are ignored.
        LivingEntity le = event.getDamagee();
        final EntityData eData = mPlugin.mEntityManager.getEntityData(le);

        if (eData != null) {

            //Apply the tag or refresh its duration
            TemporaryStatus status = eData.getStatus(mEntity, KillingSpreeTag.class);

            // A new tag gets the damagee as its entity and is started with run(). An existing one
            // only has its remaining time reset to 200 ticks (10 seconds at 20 ticks per second),
            // so it is never started twice.
            if (status == null) {
                status = eData.addTemporaryStatus(new KillingSpreeTag(mPlugin, mData, mParameters, 0, this));
                status.mEntity = le;
                status.mTime = 20 * 10;
                status.run();
            } else {
                status.mTime = 20 * 10;
            }
        }
    }
}
