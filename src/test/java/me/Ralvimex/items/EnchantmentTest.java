package me.Ralvimex.items;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerData;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static me.Ralvimex.items.ItemManagerTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** Enchantments given by /enchantrpgitem at work in combat: on auto attacks, on kills, on low health. */
class EnchantmentTest {

    /**
     * A zombie mob file with the given id and health, level 1, speed 0 and no physical damage.
     */
    static String mob(String id, int health) {
        return "{'id':'" + id + "','entityType':'ZOMBIE','chestLoc':'','name':'" + id + "','health':" + health + ",'vision':0,'speed':0.0,"
                + "'level':1,'defense_values':{},'damage_values':{'physical_damage':0},'tags':[],"
                + "'sounds':{'soundAmbient':[],'soundHurt':[],'soundDeath':[]},'quest_components':[]}";
    }

    @BeforeAll
    static void load() throws Exception {
        write("items/en/blade.json", "{'name':'en_blade','displayName':'EnxBlade','material':'iron_sword','type':'weapon'}");
        write("items/en/boots.json", "{'name':'en_boots','displayName':'EnxBoots','material':'iron_boots','type':'equipment'}");
        // Mob files get double quotes here. en_dummy, at 1 health, dies in one hit; en_post, at
        // 500, takes many.
        write("mobs/en_dummy.json", mob("en_dummy", 1).replace('\'', '"'));
        write("mobs/en_post.json", mob("en_post", 500).replace('\'', '"'));
        TestServer.join("EnOp");
        TestServer.run("op EnOp");
        TestServer.run("/reloaditems");
        TestServer.run("/reloadmobs");
    }

    /** A new Warrior, an operator, gets the item, enchants it and holds or wears the enchanted copy (inventory slot 1). */
    static CraftPlayer enchanted(String name, String item, String enchantment) {
        // The second argument is passed to TestServer.login as it stands.
        CraftPlayer player = TestServer.login(name, 10);
        TestServer.run("op " + name);
        TestServer.run(name + " /getitem " + item);
        // The enchantment name is quoted because it may contain spaces. Level 1.
        TestServer.run(name + " /enchantrpgitem \"" + enchantment + "\" 1");
        // A hundred ticks pass before the enchanted copy in slot 1 is selected.
        TestServer.tick(100);
        TestServer.run(name + " slot 1");
        return player;
    }

    /** The player spawns the mob where it stands at x, 64, z, steps 2 blocks back and returns the mob's entity id. */
    static String spawn(String name, String mob, int x, int z) {
        TestServer.run(name + " tp " + x + " 64 " + z);
        TestServer.run(name + " /spawnrpgmob " + mob);
        TestServer.run(name + " tp " + (x - 2) + " 64 " + z);
        // Only zombies at exactly the spawn point match. The last match is taken as the newest
        // one.
        List<String> zombies = TestServer.console("entities").stream().filter(l -> l.contains("ZOMBIE") && l.contains(" at world " + x + ".0 64.0 " + z + ".0")).toList();
        String line = zombies.get(zombies.size() - 1);
        // The entity id runs from the second character to the first space of the listing line.
        return line.substring(1, line.indexOf(' '));
    }

    @Test
    void corpseExplosionMayBlowUpWhatTheEnchantedBladeKills() {
        enchanted("EnKiller", "EnxBlade", "Corpse Explosion");
        // One kill in five explodes; sixty kills all without one would take a 1 in 600000 chance.
        boolean blast = false;
        for (int i = 0; i < 60 && !blast; i++) {
            // Each try spawns 10 blocks further along x, so an earlier mob at another spot is
            // never picked.
            String id = spawn("EnKiller", "en_dummy", 2600 + 10 * i, 2600);
            blast = has(TestServer.received("EnKiller", "EnKiller attack " + id), "sound: ENTITY_FIREWORK_ROCKET_BLAST");
            TestServer.tick(20);
        }
        assertTrue(blast);
    }

    @Test
    void waveSlashMaySendAWaveOnAnAutoAttack() {
        enchanted("EnSlasher", "EnxBlade", "Wave Slash");
        String id = spawn("EnSlasher", "en_post", 2600, 2700);
        // Three auto attacks in ten send a wave; forty without one would take a 1 in 1.5 million chance.
        boolean wave = false;
        for (int i = 0; i < 40 && !wave; i++) {
            wave = has(TestServer.received("EnSlasher", "EnSlasher attack " + id), "sound: ITEM_BUCKET_EMPTY");
            // Fifteen ticks pass between auto attacks.
            TestServer.tick(15);
        }
        assertTrue(wave);
    }

    @Test
    void hardenedBonesHardensBelowHalfHealth() {
        CraftPlayer player = enchanted("EnBones", "EnxBoots", "Hardened Bones");
        // The character menu item, then Manage Equipment; a shift-click puts the enchanted boots (raw slot 54 + 1) on.
        for (String line : new String[]{"click 13", "click 21", "click 55 shift_left", "close", "close"}) {
            TestServer.run("EnBones " + line);
        }
        PlayerData data = TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
        // Threat generation starts at 0 and is raised only once health falls below half.
        assertEquals(0, data.getStat(Stat.THREAT_GENERATION));
        TestServer.run("EnBones /damage EnBones 35 0");
        // Two ticks pass after the damage before health and threat are read.
        TestServer.tick(2);
        assertTrue(player.getHealth() < player.getMaxHealth() / 2, player.getHealth() + "/" + player.getMaxHealth());
        assertEquals(12, data.getStat(Stat.THREAT_GENERATION));
    }
}
