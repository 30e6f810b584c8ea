/*
 * Builds the boss_drandodockmaster boss, whose random spell manager holds one spell, tenacious
 * whacking, and registers it through constructBoss with a 110 detection range and no boss bar.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.stonecrownisle.drando.SpellTenaciousWhacking;

import org.bukkit.entity.LivingEntity;

public class DrandoDockmasterBoss extends BossAbilityGroup {

    public static final String identityTag = "boss_drandodockmaster";
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new DrandoDockmasterBoss(plugin, boss);
    }

    public DrandoDockmasterBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // The boss's entity data is fetched once and shared with the spell it builds.
        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up spells
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellTenaciousWhacking(mPlugin, mBoss, data)
        ));

        // Both null arguments are the fifth parameter and the boss bar.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, null);
    }
}
