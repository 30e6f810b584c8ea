/*
 * Passive rogue skill that turns hits into stacks of a PersistencyBuff on the caster, accepting at
 * most one hit per 20 ticks. Each accepted hit adds the buff or one stack up to 5, sets its time
 * to 1200 ticks, and restarts the decay chain in resetDecay. That chain removes one stack every 60
 * ticks without an accepted hit until none remain. mCDRunnable is the hit gate and mDecayRunnable
 * the pending decay step.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.PersistencyBuff;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Persistency extends Skill {
    private BukkitRunnable mCDRunnable = null;
    private BukkitRunnable mDecayRunnable = null;
    public Persistency(Core plugin) {
        super(plugin);

        mId = "Persistency";
        mName = "Persistency";
        mClass = ClassType.ROGUE;
        mPassive = true;
        mLevel = 4;
        mRole = SkillRole.BUFF;

        mDescription = "Attacking an enemy will grant you 1 stack of Persistency. Each stack grants you 3%% Movement Speed and 2%% Damage Potency, and can stack up to 5 times. Persistency can only be triggered every 1 second, and 1 stack fades every 3 seconds you don't hit an enemy.";
    }

    @Override
    public void onSkillDamage(SkillDamageEvent event) {
        if (mCDRunnable == null) {
            // An existing buff gets its time reset to 1200 ticks (60 seconds) and one more stack,
            // but never more than 5. A new one is attached to the caster and started with run().
            TemporaryStatus status = mData.getStatus(PersistencyBuff.class);

            if (status == null) {
                status = mData.addTemporaryStatus(new PersistencyBuff(mPlugin, mData, mParameters, 0, this));
                status.mEntity = mEntity;
                status.mTime = 20 * 60;
                status.run();
            } else {
                status.mTime = 20 * 60;
                if (status.getStacks() < 5) {
                    status.changeStacks(1);
                }
            }

            if (mCDRunnable != null) {
                mCDRunnable.cancel();
            }

            // The sound is sent only to the caster, and only when the caster is a player.
            if (mEntity instanceof Player player) {
                player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 10, 1.5f);
            }

            mCDRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    mCDRunnable = null;
                }
            };
            // Clears the gate after 20 ticks, so hits in between gain nothing.
            mCDRunnable.runTaskLater(mPlugin, 20);

            resetDecay(status);
        }
    }

    /**
     * Cancelling the pending step makes each accepted hit restart the 60-tick countdown. With 3
     * stacks and no further hits, the buff drops to 2 after 3 seconds, 1 after 6 and 0 after 9,
     * and then the chain stops rescheduling itself.
     */
    private void resetDecay(TemporaryStatus buff) {
        if (mDecayRunnable != null) {
            mDecayRunnable.cancel();
        }

        mDecayRunnable = new BukkitRunnable() {

            @Override
            public void run() {
                buff.changeStacks(-1);

                if (buff.getStacks() > 0) {
                    resetDecay(buff);
                }
            }
        };
        mDecayRunnable.runTaskLater(mPlugin, 20 * 3);
    }
}
