/*
 * Sets up the boss_knightcaptaineric boss, the largest spell pool in this package: a random spell
 * manager chooses among four abilities (a rally, a double slash, a cyclonic strike and a ground
 * stomp), all built from the same plugin, entity and entity data.
 */
package me.Ralvimex.mobs.bosses.stonecrownisle;

import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric.SpellCyclonicStrike;
import me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric.SpellEricDoubleSlash;
import me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric.SpellGroundStomp;
import me.Ralvimex.mobs.spells.stonecrownisle.knightcaptaineric.SpellRally;

import org.bukkit.entity.LivingEntity;

public class KnightCaptainEricBoss extends BossAbilityGroup {

    public static final String identityTag = "boss_knightcaptaineric";
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new KnightCaptainEricBoss(plugin, boss);
    }

    public KnightCaptainEricBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // All four spells share this one data object.
        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        // Set up spells
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellRally(mPlugin, mBoss, data),
                new SpellEricDoubleSlash(mPlugin, mBoss, data),
                new SpellCyclonicStrike(mPlugin, mBoss, data),
                new SpellGroundStomp(mPlugin, mBoss, data)
        ));

        // As with Cerin, Daric and Drando, no boss bar is built and null fills the fifth argument.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, null);
    }
}
