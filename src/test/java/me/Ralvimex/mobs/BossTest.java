/*
 * Tests mob bosses end to end. Mob and ability JSON is written and loaded through the helpers
 * imported from MobManagerTest, a player and the mob are placed a few blocks apart, and the server
 * is ticked while the test records chat, sounds and health. Ability groups are looked up in the
 * boss manager by the mob's UUID. Their fields show the state the boss is in: the idle flag, the
 * next-active timer and the active spell manager. Each test places its player and mob at its own
 * coordinates.
 */
package me.Ralvimex.mobs;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.stonecrownisle.BukserBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.TrapweaverBoss;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.spell_managers.patterns.SpellPatternManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.Spell;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.mobs.MobManagerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Bosses built by RPGMob from their JSON, running their spells as the server ticks.
 */
class BossTest {

    static Boss boss(LivingEntity entity) {
        // Returns null for an entity that is not a registered boss.
        return TestServer.plugin().mBossManager.getBosses().get(entity.getUniqueId());
    }

    /** A mob that stands still and has no melee of its own, so only its spells act. */
    static String caster(String id, String extra) {
        // Turns a plain mob into a caster by text replacement on the JSON from mob(). If that JSON
        // stops holding exactly speed 0.25 or physical_damage 4, the replace changes nothing and
        // the mob keeps its movement or melee.
        return mob(id, "ZOMBIE", 500, extra).replace("\"speed\":0.25", "\"speed\":0").replace("\"physical_damage\":4", "\"physical_damage\":0");
    }

    /** Ticks until the player has come into the boss's sight and threatens it. */
    static void awaitThreat(BossAbilityGroup group) {
        // The loop waits at most 200 more ticks, so a boss that never notices the player fails the
        // assert instead of hanging.
        TestServer.tick(1);
        for (int i = 0; i < 200 && group.mIdle; i++) {
            TestServer.tick(1);
        }
        assertFalse(group.mIdle);
    }

    @Test
    void scriptedAoEAbilityHitsThePlayerNearTheBoss() throws Exception {
        // Radius 4 covers the player two blocks away. The fixed 20 physical damage is checked
        // loosely below, as a drop of more than 15.
        write("mob_abilities/bt_slam.json", "{\"id\":\"bt_slam\",\"template\":{\"ability_type\":\"aoe\",\"radius\":4,"
            + "\"duration\":10,\"cooldown\":200,\"charge_sound\":\"bt.charge\","
            + "\"damage_actions\":[{\"damage\":{\"physical_damage\":{\"min\":\"20\",\"max\":\"20\"}}}]}}");
        loadMob("bt_slammer", caster("bt_slammer", ",\"abilities\":[\"bt_slam\"]"));
        CraftPlayer player = fighter("BtSlam", 200, 200);
        LivingEntity slammer = spawn("bt_slammer", 202, 200);
        BossAbilityGroup group = boss(slammer).getAbilities().get(0);
        // The player comes into sight and threatens it; the boss waits its first 100 ticks.
        awaitThreat(group);
        double health = player.getHealth();
        List<String> got = new ArrayList<>();
        double lowest = health;
        // Keeps the lowest health seen on any tick, so the hit is caught whenever it lands.
        for (int i = 0; i < 130; i++) {
            got.addAll(TestServer.received("BtSlam", "tick 1"));
            lowest = Math.min(lowest, player.getHealth());
        }
        // The charge sound plays at volume 1.0 and pitch 0.5. On failure the message lists every
        // sound line seen.
        assertTrue(got.contains("sound: bt.charge 1.0 0.5"), got.stream().filter(l -> l.startsWith("sound")).toList().toString());
        assertTrue(lowest < health - 15, lowest + " of " + health);
        // The boss's own 500 health is untouched by its area hit.
        assertEquals(500, slammer.getHealth());
        // Its cooldown of 200 ticks follows.
        assertTrue(group.mNextActiveTimer > 150, "" + group.mNextActiveTimer);
    }

    @Test
    void scriptedChargeHitsThePlayerOnItsLine() throws Exception {
        // The player stands 6 blocks from the boss, inside the range of 10.
        write("mob_abilities/bt_dash.json", "{\"id\":\"bt_dash\",\"template\":{\"ability_type\":\"charge\",\"range\":10,"
            + "\"charge_ticks\":10,\"hit_actions\":[{\"damage\":{\"physical_damage\":{\"min\":\"20\",\"max\":\"20\"}}}]}}");
        loadMob("bt_dasher", caster("bt_dasher", ",\"abilities\":[\"bt_dash\"]"));
        CraftPlayer player = fighter("BtDash", 260, 200);
        LivingEntity dasher = spawn("bt_dasher", 254, 200);
        awaitThreat(boss(dasher).getAbilities().get(0));
        double health = player.getHealth();
        double lowest = health;
        for (int i = 0; i < 130; i++) {
            TestServer.tick(1);
            lowest = Math.min(lowest, player.getHealth());
        }
        // The dash carries the boss along the line to the player, who is hit on the way.
        assertNotEquals(254, dasher.getLocation().getX());
        assertTrue(lowest < health - 15, lowest + " of " + health);
        assertEquals(500, dasher.getHealth());
    }

    @Test
    void trapweaverTagGivesItsWebTrapThatCocoonsThePlayer() throws Exception {
        // The trap spawns cocoon_mob, so its definition is written before the boss is loaded.
        write("mobs/bt_cocoon.json", mob("cocoon_mob", "ZOMBIE", 30, ""));
        // The boss_trapweaver tag is what gives this boss its TrapweaverBoss group; its JSON lists
        // no abilities.
        loadMob("bt_weaver", caster("bt_weaver", "").replace("\"tags\":[]", "\"tags\":[\"boss_trapweaver\"]"));
        CraftPlayer player = fighter("BtWeaver", 320, 200);
        LivingEntity weaver = spawn("bt_weaver", 324, 200);
        assertTrue(weaver.getScoreboardTags().contains("boss_trapweaver"));
        BossAbilityGroup trap = boss(weaver).getAbilities().stream().filter(g -> g instanceof TrapweaverBoss).findFirst().orElseThrow();
        awaitThreat(trap);
        // The web is spun around the player for two seconds, then it catches them.
        List<String> got = new ArrayList<>();
        // Stops on the first tick a cocoon mob exists, or after 160 ticks.
        for (int i = 0; i < 160 && mobs("cocoon_mob").isEmpty(); i++) {
            got.addAll(TestServer.received("BtWeaver", "tick 1"));
        }
        assertTrue(got.contains("sound: ENTITY_SPIDER_STEP 1.5 0.75"), got.stream().filter(l -> l.startsWith("sound")).toList().toString());
        assertTrue(got.contains("sound: BLOCK_BEACON_ACTIVATE 1.5 0.75"));
        assertEquals(1, mobs("cocoon_mob").size());
        // The caught player also carries the cocoon-locked status.
        assertNotNull(TestServer.plugin().mStatusManager.getStatus(player, me.Ralvimex.player.statuseffects.TemporaryStatuses.COCOON_LOCKED));
        // The trap waits 15 seconds before it is spun again.
        assertTrue(trap.mNextActiveTimer > 200, "" + trap.mNextActiveTimer);
    }

    @Test
    void bukserShowsItsHealthBarAndSpeaksAtHalfHealth() throws Exception {
        loadMob("bt_bukser", caster("bt_bukser", "").replace("\"tags\":[]", "\"tags\":[\"boss_bukser\"]"));
        CraftPlayer player = fighter("BtBukser", 360, 200);
        LivingEntity bukser = spawn("bt_bukser", 365, 200);
        BossAbilityGroup group = boss(bukser).getAbilities().stream().filter(g -> g instanceof BukserBoss).findFirst().orElseThrow();
        // After 61 ticks the player, 5 blocks away, is on the boss bar's player list.
        TestServer.tick(61);
        org.bukkit.boss.BossBar bar = group.getBossBar().getBossBar();
        assertTrue(bar.getPlayers().contains(player));

        // 250 is half of the 500 health that caster gives. The line must appear in the first two
        // ticks and not in the next two.
        attack("BtBukser", bukser, 250);
        List<String> got = TestServer.received("BtBukser", "tick 2");
        assertTrue(got.stream().anyMatch(l -> l.startsWith("chat: ") && l.contains("a tough one")), got.toString());
        got = TestServer.received("BtBukser", "tick 2");
        assertFalse(got.stream().anyMatch(l -> l.contains("a tough one")), "said once");

        // Slain, the boss takes its bar away.
        attack("BtBukser", bukser, 0);
        assertTrue(bar.getPlayers().isEmpty());
    }

    @Test
    void phaseAtHalfHealthSwitchesToItsSpellPattern() throws Exception {
        write("mob_abilities/bt_stomp.json", "{\"id\":\"bt_stomp\",\"template\":{\"ability_type\":\"aoe\",\"radius\":3,"
            + "\"duration\":5,\"cooldown\":40}}");
        // A single phase at 50 percent replaces random spell choice with a pattern whose script
        // only waits.
        loadMob("bt_phaser", caster("bt_phaser", ",\"abilities\":[\"bt_stomp\"],\"phases\":[{\"percentage\":50,"
            + "\"ability_pattern\":{\"starting_script\":[],\"script\":[{\"wait\":1}]}}]"));
        fighter("BtPhase", 380, 260);
        LivingEntity phaser = spawn("bt_phaser", 383, 260);
        BossAbilityGroup group = boss(phaser).getAbilities().get(0);
        Spell stomp = group.mActiveSpells.getSpells().get(0);
        assertInstanceOf(SpellRandomManager.class, group.mActiveSpells);

        // 300 of 500 is 60 percent, above the phase, so the random manager stays; 200 is 40
        // percent and triggers the switch.
        attack("BtPhase", phaser, 300);
        TestServer.tick(2);
        assertInstanceOf(SpellRandomManager.class, group.mActiveSpells);
        attack("BtPhase", phaser, 200);
        TestServer.tick(2);
        assertInstanceOf(SpellPatternManager.class, group.mActiveSpells);
        // The pattern manager holds the same Spell instance as before, not a rebuilt one.
        assertEquals(List.of(stomp), group.mActiveSpells.getSpells());
    }

    @Test
    void phaseWithABrokenQuestComponentStillSwitches() throws Exception {
        write("mob_abilities/bt_thump.json", "{\"id\":\"bt_thump\",\"template\":{\"ability_type\":\"aoe\",\"radius\":3,"
            + "\"duration\":5,\"cooldown\":40}}");
        // The phase's quest component has empty prerequisites, and the switch must happen anyway.
        loadMob("bt_broken", caster("bt_broken", ",\"abilities\":[\"bt_thump\"],\"phases\":[{\"percentage\":50,"
            + "\"quest_components\":[{\"prerequisites\":{}}],\"ability_pattern\":{\"starting_script\":[],\"script\":[{\"wait\":1}]}}]"));
        fighter("BtBroken", 380, 380);
        LivingEntity broken = spawn("bt_broken", 383, 380);
        BossAbilityGroup group = boss(broken).getAbilities().get(0);
        TestServer.tick(2);
        attack("BtBroken", broken, 200);
        TestServer.tick(2);
        assertInstanceOf(SpellPatternManager.class, group.mActiveSpells);
    }

    @Test
    void patternCastsItsScriptedSpellsInItsOrderAtStartAndInAPhase() throws Exception {
        for (String id : new String[] {"first", "second"}) {
            // Each spell has no cooldown and its own charge sound, so the order of the sounds
            // shows the order of the casts.
            write("mob_abilities/bt_" + id + ".json", "{\"id\":\"bt_" + id + "\",\"template\":{\"ability_type\":\"aoe\",\"radius\":3,"
                + "\"duration\":2,\"cooldown\":0,\"charge_sound\":\"bt." + id + "\"}}");
        }
        // Closes each starting script and adds a main script that waits 400 ticks, longer than
        // either tick window below. Only the starting scripts can cast in those windows.
        String wait = "],\"script\":[{\"wait\":400}]}";
        loadMob("bt_pattern", caster("bt_pattern", ",\"abilities\":[\"bt_first\",\"bt_second\"],\"ability_pattern\":{\"starting_script\":["
            + "{\"cast_spell\":\"bt_first\"},{\"cast_spell\":\"bt_second\"}" + wait + ",\"phases\":[{\"percentage\":50,"
            + "\"ability_pattern\":{\"starting_script\":[{\"cast_spell\":\"bt_second\"},{\"cast_spell\":\"bt_first\"}" + wait + "}]"));
        // Spawned beside the player, the boss casts its starting script once, when engaged.
        fighter("BtPattern", 380, 320);
        LivingEntity boss = spawn("bt_pattern", 383, 320);
        List<String> got = TestServer.received("BtPattern", "tick 200");
        // Takes the second space-separated word of each sound line, the sound name, and compares
        // the order.
        assertEquals(List.of("bt.first", "bt.second"), got.stream().filter(l -> l.startsWith("sound: bt.")).map(l -> l.split(" ")[1]).toList());
        // Dropping to 250 of 500 enters the phase, whose starting script casts the two spells in
        // reverse order.
        attack("BtPattern", boss, 250);
        got = TestServer.received("BtPattern", "tick 60");
        assertEquals(List.of("bt.second", "bt.first"), got.stream().filter(l -> l.startsWith("sound: bt.")).map(l -> l.split(" ")[1]).toList());
    }

    @Test
    void rangedMobShootsOnlyAtTargetsInItsBand() throws Exception {
        // The mob shoots only at targets between the melee radius of 3 and the ranged radius of
        // 15, every 20 ticks with no charge time.
        loadMob("bt_archer", caster("bt_archer", ",\"ranged\":{\"ability\":\"arrow_shoot\",\"melee_radius\":3,\"ranged_radius\":15,"
            + "\"ability_parameters\":{\"rate\":20,\"charge_time\":0},\"damage_values\":{\"physical_damage\":5}}"));
        // Two blocks away is inside the melee radius, so no arrow is shot over 60 ticks.
        CraftPlayer near = fighter("BtNear", 420, 260);
        spawn("bt_archer", 422, 260);
        List<String> got = TestServer.received("BtNear", "tick 60");
        assertFalse(got.contains("sound: ENTITY_ARROW_SHOOT 1.0 1.0"), "too close to shoot");

        // Eight blocks away is inside the band, so arrows are shot, they hit, and the player's
        // health drops.
        CraftPlayer far = fighter("BtFar", 460, 260);
        spawn("bt_archer", 468, 260);
        double health = far.getHealth();
        double lowest = health;
        got = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            got.addAll(TestServer.received("BtFar", "tick 1"));
            lowest = Math.min(lowest, far.getHealth());
        }
        assertTrue(got.contains("sound: ENTITY_ARROW_SHOOT 1.0 1.0"), got.stream().filter(l -> l.startsWith("sound")).toList().toString());
        assertTrue(got.contains("sound: ENTITY_ARROW_HIT 1.0 1.0"));
        assertTrue(lowest < health, lowest + " of " + health);
    }

    @Test
    void cannonMobLobsABallThatLandsAndHurtsThePlayerWhereItFalls() throws Exception {
        // Vision is raised from 12 to 25 so the boss sees the player 19 blocks away, which the
        // ranged radius of 25 also covers.
        loadMob("bt_cannon", caster("bt_cannon", ",\"ranged\":{\"ability\":\"cannon_shoot\",\"melee_radius\":3,\"ranged_radius\":25,"
            + "\"ability_parameters\":{\"rate\":40,\"charge_time\":0},\"damage_values\":{\"physical_damage\":5}}").replace("\"vision\":12", "\"vision\":25"));
        TestServer.login("BtCannon", 10);
        TestServer.console("op BtCannon");
        TestServer.run("BtCannon tp 520 64 300");
        // The mob spawns where the player stands, and then the player steps 19 blocks along z, to
        // where the ball comes down.
        TestServer.run("BtCannon /spawnrpgmob bt_cannon");
        // The ball flies about 19 blocks before it comes down.
        TestServer.run("BtCannon tp 520 64 281");
        CraftPlayer player = TestServer.player("BtCannon");
        double health = player.getHealth();
        List<String> got = TestServer.received("BtCannon", "tick 100");
        assertTrue(got.contains("sound: ENTITY_FIREWORK_ROCKET_BLAST 3.0 0.755"), got.stream().filter(l -> l.startsWith("sound")).toList().toString());
        assertTrue(player.getHealth() < health, player.getHealth() + " of " + health);
    }
}
