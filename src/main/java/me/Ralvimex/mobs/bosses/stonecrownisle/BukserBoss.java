/*
 * Sets up the Bukser boss on an existing living entity. The constructor reads the boss's entity
 * data, gives three attack spells to a random spell manager, and builds a segmented red boss bar
 * carrying two actions keyed 50 and 25. Both actions message players within 50 blocks and cut the
 * current target's threat on the boss by 10000; the 25 action also gives that target a NO_THREAT
 * status first. Everything is then handed to constructBoss, and engage and reset only switch the
 * glow.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.stonecrownisle.bukser.SpellBukserCharge;
import me.Ralvimex.mobs.spells.stonecrownisle.bukser.SpellEchoingCleave;
import me.Ralvimex.mobs.spells.stonecrownisle.bukser.SpellWildAdvance;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class BukserBoss extends BossAbilityGroup {

    /**
     * Tag string naming this boss type; it is handed to constructBoss below.
     */
    public static final String identityTag = "boss_bukser";
    /**
     * Used both as the boss bar's range and as the range given to constructBoss.
     */
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new BukserBoss(plugin, boss);
    }

    public BukserBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // The boss must already have entity data, since data.mName is read for the boss bar title.
        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up spells
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellBukserCharge(mPlugin, mBoss, data),
                new SpellWildAdvance(mPlugin, mBoss, data),
                new SpellEchoingCleave(mPlugin, mBoss, data)
        ));

        // Set up events map
        Map<Integer, BossBarManager.BossHealthAction> events = new HashMap<>();
        // Inside each action, mBoss is the lambda's own parameter, which hides the field of the
        // same name.
        events.put(50, mBoss -> {
            for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 50)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6Bukser&e: &fHeh, you're a tough one alright... But let's see how you fare without your friend!"));
            }
            // The cast requires the boss entity to be a Creature; any other entity type throws
            // ClassCastException here.
            LivingEntity target = ((Creature) mBoss).getTarget();
            if (target != null) {
                EntityData eData = mPlugin.mEntityManager.getEntityData(target);
                // The target's data generates the threat towards the boss, so the target's threat
                // on the boss drops; a target without entity data is skipped.
                if (eData != null) {
                    eData.generateThreat(mBoss, -10000);
                }
            }
        });
        events.put(25, mBoss -> {
            for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 50)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6Bukser&e: &fAgh, you're strong too? Who are you folks!?"));
            }
            LivingEntity target = ((Creature) mBoss).getTarget();
            if (target != null) {
                EntityData eData = mPlugin.mEntityManager.getEntityData(target);
                if (eData != null) {
                    // The status is added to the target's data, and its entity and time are filled
                    // in before run() is called; the threat cut follows, so this action does both.
                    TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.NO_THREAT);
                    status.mEntity = target;
                    status.mTime = 1200;
                    status.run();
                    eData.generateThreat(mBoss, -10000);
                }
            }
        });

        // Set up boss bar
        BossBarManager bossBar = new BossBarManager(plugin, boss, data.mName, detectionRange, BarColor.RED, BarStyle.SEGMENTED_10, events);

        // The fifth argument is null, and 60L is a trailing argument that the other bosses in this
        // package do not pass.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, bossBar, 60L);
    }

    @Override
    public void engage() {
        // Glow is switched on when the fight engages and switched off again in reset.
        mBoss.setGlowing(true);
    }

    @Override
    public void reset() {
        mBoss.setGlowing(false);
    }
}
