/*
 * Runs a healer boss that has no spells of its own: the constructor starts a timer every tick that
 * draws a turning three-point particle ring of radius 5 around her, and on every tenth tick checks
 * allies within 5 blocks. A player who enters is greeted and tracked in a list, tracked players
 * still in range are healed and given mana, and tracked players who left get a farewell and an
 * ELLIA_YOU_CAN_DO_IT status with time 100. The timer cancels itself once the boss is invalid or
 * mUnloaded is set.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import com.playmonumenta.scriptedquests.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ElliaHealerBoss extends BossAbilityGroup {

    /**
     * One shared generator picks both the greeting and the farewell lines uniformly.
     */
    private static final Random RANDOM = new Random();
    public static final String identityTag = "boss_ellia";
    public static final int detectionRange = 110;

    /**
     * Greeting lines, one chosen at random when a player first enters the healing range.
     */
    private static final String[] messages = new String[] {
            "Let's get you patched up!",
            "Don't worry, I'll take care of you.",
            "Rest a while, then get back out there. You can do it!",
            "Hang in there, you'll get through this!"
    };
    /**
     * Farewell lines, one chosen at random when a tracked player is no longer in range.
     */
    private static final String[] leaveMessages = new String[] {
            "A-Already leaving!? You might still be wounded!",
            "Ok then, now show them who you are!",
            "Go, you can beat them!",
            "I hope you feel better now! Go make those pirates feel worse!"
    };

    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new ElliaHealerBoss(plugin, boss);
    }

    public ElliaHealerBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up particle effects and healings
        new BukkitRunnable() {
            // Counts runs of the timer; with a period of one tick, t reaches a multiple of 10
            // every ten ticks.
            int t = 0;
            // Degrees added per tick: the ring turns 5 degrees each tick, a full turn every 72
            // ticks.
            double rotation = 0;
            double radius = 5;
            // Players currently tracked as inside the range; it lives across runs, so it decides
            // between greeting, healing and farewell.
            List<Player> healing = new ArrayList<>();

            @Override
            public void run() {
                // Stop once the boss is gone or unloaded
                if (!mBoss.isValid() || mUnloaded) {
                    this.cancel();
                    return;
                }

                t++;
                rotation += 5;
                Location loc = mBoss.getLocation();
                // Three points 120 degrees apart, e.g. with rotation 10 they sit at 10, 130 and
                // 250 degrees.
                for (int i = 0; i < 3; i++) {
                    double radian = FastMath.toRadians(i * 120 + rotation);
                    loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    ParticleEffect.SPELL_INSTANT.display(mBoss, 0.1f, 0.1f, 0.1f, 0, 3, loc, 40);
                    ParticleEffect.SPELL.display(mBoss, 0.1f, 0.1f, 0.1f, 0, 2, loc, 40);
                    // Location.add changes loc in place, so the same offset is taken back off to
                    // return loc to the boss position for the next point and the cloud below.
                    loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                }

                ParticleEffect.SPELL.display(mBoss, 2.5f, 2f, 2.5f, 0, 15, loc, 40);
                ParticleEffect.VILLAGER_HAPPY.display(mBoss, 2.5f, 2f, 2.5f, 0, 3, loc, 40);

                if (t % 10 == 0) {
                    // Allies within 5 blocks; the list is kept for the leave check below.
                    List<LivingEntity> inRange = Utils.alliesInRange(mBoss, mBoss.getLocation(), 5);

                    for (LivingEntity entity : inRange) {
                        if (entity instanceof Player player) {
                            // Only the first sighting greets; the player is then added to healing,
                            // so the loop below also heals them on this same pass.
                            if (!healing.contains(player)) {
                                healing.add(player);
                                String message = messages[RANDOM.nextInt(messages.length)];
                                MessagingUtils.sendNPCMessage(player, data.mName, message);
                                Location l = player.getLocation().add(0, 1, 0);
                                ParticleEffect.SPELL.display(player, 0.4f, 0.4f, 0.4f, 1, 35, l, 40);
                                ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 20, l, 40);
                                ParticleEffect.HEART.display(player, 0.5f, 0.5f, 0.5f, 0, 5, l, 40);
                                l.getWorld().playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.25f);
                                l.getWorld().playSound(l, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 2f);
                                l.getWorld().playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1, 1.35f);
                            }
                        }
                    }
                    // An explicit iterator lets players be dropped with it.remove() during the
                    // loop without a ConcurrentModificationException.
                    Iterator<Player> it = healing.iterator();
                    while (it.hasNext()) {
                        Player player = it.next();
                        PlayerData pData = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        if (!inRange.contains(player)) {
                            it.remove();
                            String message = leaveMessages[RANDOM.nextInt(leaveMessages.length)];
                            MessagingUtils.sendNPCMessage(player, data.mName, message);
                            // A status already running only has its time reset to 100, so leaving
                            // again does not add a second one.
                            TemporaryStatus status = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.ELLIA_YOU_CAN_DO_IT);
                            if (status != null) {
                                status.mTime = 100;
                            } else {
                                // A new status gets its time and entity set before run() is
                                // called.
                                status = pData.addTemporaryStatus(TemporaryStatuses.ELLIA_YOU_CAN_DO_IT);
                                status.mTime = 100;
                                status.mEntity = player;
                                status.run();
                            }
                            Location l = player.getLocation().add(0, 1, 0);
                            ParticleEffect.SPELL.display(player, 0.4f, 0.4f, 0.4f, 1, 35, l, 40);
                            ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 20, l, 40);
                            ParticleEffect.CLOUD.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 8, l, 40);
                            l.getWorld().playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.25f);
                            l.getWorld().playSound(l, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.2f);
                        } else {
                            // Each heal pass, every ten ticks, heals by 7 as REGEN, passes 6 to
                            // updateMana and passes -5 to the cooldown update.
                            Utils.healEntity(player, mBoss, 7, HealType.REGEN, true);
                            pData.updateMana(6);
                            mPlugin.mCooldowns.updateCooldowns(player, -5, false);
                            Location l = player.getLocation().add(0, 1, 0);
                            ParticleEffect.SPELL.display(player, 0.4f, 0.4f, 0.4f, 0, 6, l, 40);
                            ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 0, 4, l, 40);
                            ParticleEffect.HEART.display(player, 0.5f, 0.5f, 0.5f, 0, 2, l, 40);
                        }
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // Null spells and a null boss bar: all of this boss's behaviour lives in the timer above.
        super.constructBoss(plugin, identityTag, mBoss, null, null, detectionRange, null);
    }
}
