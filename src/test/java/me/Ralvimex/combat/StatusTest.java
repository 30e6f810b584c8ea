/*
 * Tests status effects end to end through server commands. JSON definitions are written into the
 * data folder, /reloadeffects loads them, and /applyeffect puts them on a player or a tracked mob.
 * Ticking the server then drives each status's per-tick actions and its expiry. Player tests read
 * a stat before applying and assert offsets from it, while the dummy mob's armor is asserted from
 * zero. The shared MIGHT definition scales with level: level 2 gives 10 armor and 10 absorption,
 * and level 3 gives 15 of each.
 */
package me.Ralvimex.combat;

import java.io.File;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Statuses from statuses/*.json: /reloadeffects loads them, /applyeffect applies one with a level
 * and a duration in ticks, and it runs its actions and expires over the ticks.
 */
class StatusTest {

    /**
     * The stats map holds one key that matches no stat, so loading must tolerate it while armorRaw
     * still applies. The bell repeats every 10 ticks and the blaze sound plays once on expiry, so
     * the tests can count ticks from the sound lines.
     */
    static final String MIGHT = "{\"name\":\"t4_might\",\"displayName\":\"T4 Might\",\"absorption\":5,"
        + "\"stats\":{\"armorRaw\":5,\"noSuchStat\":3},\"on_apply\":[],"
        + "\"on_tick\":[{\"tick_rate\":10,\"actions\":[{\"sound\":{\"sound\":\"BLOCK_NOTE_BLOCK_BELL\",\"volume\":1,\"pitch\":1}}]}],"
        + "\"on_expire\":[{\"sound\":{\"sound\":\"ENTITY_BLAZE_DEATH\",\"volume\":1,\"pitch\":1}}]}";

    /**
     * Writes the definition into a subfolder and reloads, so a later /applyeffect can find it.
     */
    static void load() throws Exception {
        write("statuses/t4/t4_might.json", MIGHT);
        TestServer.run("/reloadeffects");
    }

    @Test
    void reloadedStatusAppliesItsLevelledStatsAndActionsAndExpires() throws Exception {
        PlayerData data = ClassMenuTest.login("T4StA");
        TestServer.run("op T4StA");
        // One copy goes at the top level and one under t4/, so the asserts below show both depths
        // load. The lookup with T4_Might shows names match regardless of case.
        write("statuses/t4_gone.json", MIGHT.replace("t4_might", "t4_gone"));
        write("statuses/t4/t4_might.json", MIGHT);
        List<String> lines = TestServer.received("T4StA", "/reloadeffects");
        assertTrue(has(lines, "All Status Effects reloaded!"), lines.toString());
        assertNotNull(TestServer.plugin().mStatusManager.getStatus("T4_Might"));
        assertNotNull(TestServer.plugin().mStatusManager.getStatus("t4_gone"));
        // After the file is deleted, a reload must drop t4_gone, so the status set is rebuilt from
        // disk rather than added to.
        new File(TestServer.dataFolder(), "statuses/t4_gone.json").delete();
        TestServer.run("/reloadeffects");
        assertNull(TestServer.plugin().mStatusManager.getStatus("t4_gone"));

        double armor = data.getStat(Stat.ARMOR_RAW);
        TestServer.run("T4StA /applyeffect t4_might 2 40 @s");
        assertEquals(1, data.mStatuses.size());
        // Level 2 shows as the Roman numeral II after the display name, and absorption is 5 per
        // level.
        assertEquals("T4 Might II", data.mStatuses.get(0).getStatusName());
        assertEquals(10, data.getAbsorption());
        // Over 30 of the 40 ticks the bell fires at ticks 10, 20 and 30, which gives the count of
        // 3, and the expiry sound has not played yet.
        lines = TestServer.received("T4StA", "tick 30");
        assertEquals(armor + 10, data.getStat(Stat.ARMOR_RAW));
        assertEquals(3, lines.stream().filter(l -> l.contains("sound: BLOCK_NOTE_BLOCK_BELL")).count(), lines.toString());
        assertFalse(has(lines, "ENTITY_BLAZE_DEATH"));

        // Twelve more ticks reach 42, past the 40-tick duration. The expiry actions run, and both
        // armor and absorption return to their starting values.
        lines = TestServer.received("T4StA", "tick 12");
        assertTrue(has(lines, "sound: ENTITY_BLAZE_DEATH"), lines.toString());
        assertTrue(data.mStatuses.isEmpty());
        assertEquals(0, data.getAbsorption());
        assertEquals(armor, data.getStat(Stat.ARMOR_RAW));
    }

    @Test
    void sameStatusStacksAsSeparateInstancesThatExpireOnTheirOwn() throws Exception {
        load();
        PlayerData data = ClassMenuTest.login("T4StB");
        TestServer.run("op T4StB");
        double armor = data.getStat(Stat.ARMOR_RAW);

        // The same status applied twice stays as separate instances. At level 1, the 20-tick and
        // 60-tick ones give 5 armor each, so 10 together.
        TestServer.run("T4StB /applyeffect t4_might 1 20 @s");
        TestServer.run("T4StB /applyeffect t4_might 1 60 @s");
        // An unknown status name adds nothing, which the size of 2 below confirms.
        TestServer.run("T4StB /applyeffect t4_unknown 1 60 @s");
        TestServer.tick(2);
        assertEquals(2, data.mStatuses.size());
        assertEquals(armor + 10, data.getStat(Stat.ARMOR_RAW));
        // After 27 ticks the 20-tick instance is gone and only the 60-tick one's 5 armor remains;
        // after 67 ticks both are gone.
        TestServer.tick(25);
        assertEquals(1, data.mStatuses.size());
        assertEquals(armor + 5, data.getStat(Stat.ARMOR_RAW));
        TestServer.tick(40);
        assertTrue(data.mStatuses.isEmpty());
        assertEquals(armor, data.getStat(Stat.ARMOR_RAW));

        // Absorption soaks damage after the defenses and before health.
        TestServer.run("T4StB /applyeffect t4_might 2 100 @s");
        TestServer.tick(2);
        double health = TestServer.player("T4StB").getHealth();
        TestServer.run("/damage T4StB 0 30");
        assertEquals(0, data.getAbsorption());
        // Of the damage left after defenses, 29 here, the 10 absorption from level 2 is spent
        // first. Health therefore falls by 19 and absorption ends at 0.
        assertEquals(29 - 10, health - TestServer.player("T4StB").getHealth(), 1e-9);
    }

    @Test
    void effectWithoutATargetGoesOnThePlayerWhoTypedIt() throws Exception {
        load();
        PlayerData data = ClassMenuTest.login("T4StE");
        TestServer.run("op T4StE");
        // With no selector the command targets its sender.
        TestServer.run("T4StE /applyeffect t4_might 1 20");
        assertEquals(1, data.mStatuses.size());
    }

    @Test
    void consoleAppliesToSelectedMobsWithDataOnly() throws Exception {
        load();
        LivingEntity tracked = DamageTest.dummy("T4StMob", 420, 300);
        LivingEntity untracked = DamageTest.dummy("T4StMob", 420, 304);
        EntityData data = DamageTest.data(tracked);

        // From the console the selector matches both dummies by name, but only the one with entity
        // data takes the status. The other must stay without data rather than have some created
        // for it.
        TestServer.run("/applyeffect t4_might 3 20 @e[name=T4StMob]");
        assertEquals(15, data.getStat(Stat.ARMOR_RAW));
        assertEquals(15, data.getAbsorption());
        assertNull(TestServer.plugin().mEntityManager.getEntityData(untracked));
        // 21 ticks pass the 20-tick duration, so the status and its armor are gone.
        TestServer.tick(21);
        assertEquals(0, data.getStat(Stat.ARMOR_RAW));
        assertTrue(data.mStatuses.isEmpty());
    }

    @Test
    void opposingStatusesCancelOutAndLeaveNothingBehindWhenTheyExpire() throws Exception {
        // The opposite of might: the same JSON with armorRaw negated. It is written before load()
        // reloads, so both statuses are known.
        write("statuses/t4/t4_sunder.json", MIGHT.replace("t4_might", "t4_sunder").replace("\"armorRaw\":5", "\"armorRaw\":-5"));
        load();
        PlayerData data = ClassMenuTest.login("T4StC");
        TestServer.run("op T4StC");
        double armor = data.getStat(Stat.ARMOR_RAW);

        TestServer.run("T4StC /applyeffect t4_might 1 20 @s");
        TestServer.run("T4StC /applyeffect t4_sunder 1 40 @s");
        // With both active, +5 and -5 cancel. After 22 ticks the 20-tick might has expired,
        // leaving -5; after 42 the 40-tick sunder has gone too and nothing remains.
        TestServer.tick(2);
        assertEquals(armor, data.getStat(Stat.ARMOR_RAW));
        TestServer.tick(20);
        assertEquals(armor - 5, data.getStat(Stat.ARMOR_RAW));
        TestServer.tick(20);
        assertTrue(data.mStatuses.isEmpty());
        assertEquals(armor, data.getStat(Stat.ARMOR_RAW));
    }

    @Test
    void drinkingAConsumableAppliesItsStatsAndOneOfTheSameKindIsRefusedAndKept() throws Exception {
        // The classification groups consumables: while one of a classification is active, a second
        // of the same classification is refused.
        write("items/t4/t4_tonic.json", "{\"name\":\"t4_tonic\",\"displayName\":\"T4 Tonic\",\"material\":\"potion\",\"type\":\"consumable\","
            + "\"stats\":{\"armorRaw\":4},\"potionMeta\":{\"action\":\"DRINK\",\"classification\":\"t4_tonic\",\"duration\":40}}");
        PlayerData data = ClassMenuTest.login("T4StD");
        CraftPlayer player = TestServer.player("T4StD");
        player.setOp(true);
        TestServer.run("/reloaditems");
        double armor = data.getStat(Stat.ARMOR_RAW);
        TestServer.run("T4StD /getitem T4 Tonic");
        // Selects the slot holding the potion, so consume takes it from the main hand.
        TestServer.run("T4StD slot " + player.getInventory().first(Material.POTION));

        List<String> lines = TestServer.received("T4StD", "T4StD consume");
        assertTrue(has(lines, "sound: ENTITY_GENERIC_DRINK"), lines.toString());
        assertTrue(player.getInventory().getItemInMainHand().getType().isAir());
        // The stats are checked one tick after drinking, not at once.
        TestServer.tick(1);
        assertEquals(armor + 4, data.getStat(Stat.ARMOR_RAW));

        TestServer.run("T4StD /getitem T4 Tonic");
        TestServer.run("T4StD slot " + player.getInventory().first(Material.POTION));
        lines = TestServer.received("T4StD", "T4StD consume");
        assertTrue(has(lines, "You already have a consumable similar to this active!"), lines.toString());
        // The refused potion stays in hand, unconsumed.
        assertEquals(Material.POTION, player.getInventory().getItemInMainHand().getType());
        // 41 more ticks take the total past the 40-tick duration, so the first tonic's armor is
        // gone.
        TestServer.tick(41);
        assertEquals(armor, data.getStat(Stat.ARMOR_RAW));
    }

    @Test
    void aCloneOfARunningStatusLeavesTheOriginalToExpire() {
        EntityData data = DamageTest.data(DamageTest.dummy("T4StClone", 428, 300));
        // Adds a status that no file defines straight to a dummy's data, without any command; the
        // returned instance is the one the asserts track.
        TemporaryStatus status = data.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "t4_clone"));
        // An mTime of 5 followed by run() starts it for 5 ticks, so 7 ticks end it. Cloning it
        // midway must not keep the original in the entity's list or in the status manager.
        status.mTime = 5;
        status.run();
        assertNotNull(status.clone());
        TestServer.tick(7);
        assertFalse(data.mStatuses.contains(status));
        assertFalse(TestServer.plugin().mStatusManager.getStatuses(data.mEntity).contains(status));
    }
}
