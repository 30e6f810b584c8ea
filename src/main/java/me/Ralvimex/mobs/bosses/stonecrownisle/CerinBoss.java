/*
 * Wraps an entity tagged boss_cerin as a boss whose only active spell is a double slash, picked by
 * a random spell manager, with no boss bar.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.stonecrownisle.cerin.SpellDoubleSlash;

import org.bukkit.entity.LivingEntity;

public class CerinBoss extends BossAbilityGroup {

    public static final String identityTag = "boss_cerin";
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new CerinBoss(plugin, boss);
    }

    public CerinBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // The entity data is only passed on to the spell; nothing here reads it.
        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up spells
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellDoubleSlash(mPlugin, mBoss, data)
        ));

        // Null is passed for the fifth argument and for the boss bar.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, null);
    }
}
