/*
 * Tests a spawned mob's EntityData in fights with a player: skill damage and the threat it makes,
 * the kill, armor and resistance against physical and magical damage, and the sounds and actions
 * of spawning, being hurt and dying. Mobs and players come from MobManagerTest's helpers, and
 * rpgBoss reads the boss object held in the mob's metadata, whose damage and threat tables the
 * tests check.
 */
package me.Ralvimex.mobs;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.player.PlayerData;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.mobs.MobManagerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A mob's EntityData (made by the EntityManager when RPGMob spawns it) in fights with a player.
 */
class MobCombatTest {

    static RPGMobBoss rpgBoss(LivingEntity entity) {
        // Takes the first value stored under the key; the cast or lookup fails if the entity has
        // none.
        return (RPGMobBoss) entity.getMetadata("MobRPGBossMetakey").get(0).value();
    }

    @Test
    void playerSkillDamageTakesTheMobsHealthAndMakesThreat() throws Exception {
        loadMob("mct_dummy", BossTest.caster("mct_dummy", ""));
        CraftPlayer player = fighter("MctHero", 400, 200);
        LivingEntity dummy = spawn("mct_dummy", 403, 200);
        EntityData mobData = TestServer.plugin().mEntityManager.getEntityData(dummy);
        // The EntityData refers to the very RPGMob the manager loaded.
        assertSame(TestServer.plugin().mMobManager.getMob("mct_dummy"), mobData.mRPGMob);
        PlayerData hero = TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());

        DamageParameters info = new DamageParameters(dummy).attackParameters(new AttackParameters(20, 1, 3, 5, null))
            .attackType(AttackType.SKILL);
        hero.skillDamage(info);
        assertTrue(info.mDamageResult > 0);
        // The dummy starts at 500 health and loses exactly the damage the skill hit reports.
        assertEquals(500 - info.mDamageResult, dummy.getHealth());
        RPGMobBoss boss = rpgBoss(dummy);
        // The boss's damage table records the same amount for this player.
        assertEquals(info.mDamageResult, boss.mDamageTable.get(player));
        assertTrue(boss.getThreatTable().get(player) > 0);
        assertTrue(mobData.isInCombat());

        // A killing blow: the mob dies and its boss is dropped.
        attack("MctHero", dummy, 0);
        assertTrue(dummy.isDead());
        assertSame(hero, mobData.mKillerData);
        // Once dead, the mob's boss is no longer held by the boss manager.
        assertFalse(TestServer.plugin().mBossManager.getBosses().containsKey(dummy.getUniqueId()));
    }

    @Test
    void armorStopsPhysicalAndResistanceMagicalDamage() throws Exception {
        // Each mob gets 300 of one defence by replacing the empty defense_values in the template.
        loadMob("mct_knight", mob("mct_knight", "ZOMBIE", 1000, "").replace("\"defense_values\":{}", "\"defense_values\":{\"armor\":300}"));
        loadMob("mct_mage", mob("mct_mage", "ZOMBIE", 1000, "").replace("\"defense_values\":{}", "\"defense_values\":{\"resistance\":300}"));
        CraftPlayer player = fighter("MctArmor", 440, 200);
        PlayerData hero = TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
        LivingEntity knight = spawn("mct_knight", 443, 200);
        LivingEntity mage = spawn("mct_mage", 443, 203);

        // The first call deals 100 physical and the second 100 magical: armor lowers physical
        // damage only, so the mage takes the whole first 100 and the knight the whole second 100.
        hero.damage(knight, 100, 0, false);
        hero.damage(mage, 100, 0, false);
        assertTrue(knight.getHealth() > 900, "" + knight.getHealth());
        assertEquals(900, mage.getHealth());
        double knightHealth = knight.getHealth();
        hero.damage(knight, 0, 100, false);
        hero.damage(mage, 0, 100, false);
        assertEquals(knightHealth - 100, knight.getHealth());
        assertTrue(mage.getHealth() > 800, "" + mage.getHealth());
    }

    @Test
    void spawnHurtAndDeathPlayTheirSoundsAndActions() throws Exception {
        // Sound template filled in with each sound name.
        String sound = "{\"sound\":\"%s\",\"volume\":1,\"pitch\":1}";
        loadMob("mct_crier", mob("mct_crier", "ZOMBIE", 100, ",\"on_spawn\":[{\"sound\":" + sound.formatted("mct.spawn") + "}],"
            + "\"on_death\":[{\"sound\":" + sound.formatted("mct.dead") + "}]")
            .replace("\"soundHurt\":[]", "\"soundHurt\":[" + sound.formatted("mct.hurt") + "]")
            .replace("\"soundDeath\":[]", "\"soundDeath\":[" + sound.formatted("mct.death") + "]"));
        CraftPlayer player = fighter("MctEar", 480, 200);
        // Only messages received after this count mark the spawn's messages.
        int before = player.getReceived().size();
        LivingEntity crier = spawn("mct_crier", 483, 200);
        assertTrue(player.getReceived().subList(before, player.getReceived().size()).contains("sound: mct.spawn 1.0 1.0"));

        before = player.getReceived().size();
        // A single hit down to 99 or less plays the hurt sound but not the death sound.
        attack("MctEar", crier, 99);
        List<String> got = player.getReceived().subList(before, player.getReceived().size());
        assertTrue(got.contains("sound: mct.hurt 1.0 1.0"), got.toString());
        assertFalse(got.contains("sound: mct.death 1.0 1.0"));

        before = player.getReceived().size();
        // The kill plays both the soundDeath entry and the on_death action's sound.
        attack("MctEar", crier, 0);
        got = player.getReceived().subList(before, player.getReceived().size());
        assertTrue(got.contains("sound: mct.death 1.0 1.0"), got.toString());
        assertTrue(got.contains("sound: mct.dead 1.0 1.0"), got.toString());
    }
}
