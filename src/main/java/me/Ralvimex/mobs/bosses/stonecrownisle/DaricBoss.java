/*
 * Registers the boss_daric boss: its single ability, a slam, goes into a random spell manager, and
 * constructBoss receives no boss bar.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.stonecrownisle.daric.SpellSlam;

import org.bukkit.entity.LivingEntity;

public class DaricBoss extends BossAbilityGroup {

    public static final String identityTag = "boss_daric";
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;

    /**
     * Deserialization just builds a fresh instance from the plugin and entity; no saved state is
     * read.
     */
    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new DaricBoss(plugin, boss);
    }

    public DaricBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up spells
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellSlam(mPlugin, mBoss, data)
        ));

        // Unlike BukserBoss, this passes null for the boss bar and has no trailing long argument.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, null);
    }
}
