/*
 * Tests /reloadmobs and /spawnrpgmob on a simulated server and holds the helpers the other mob
 * tests share. The mob helper builds a complete mob JSON whose default fragments tests alter with
 * String.replace, and loadMob writes it and reloads. fighter puts a player at a spot, spawn
 * creates a mob there, attack hits it until its health falls, and mobs finds the living ones of an
 * id. Other tests cover skin packs, composed skin images, models and attack values.
 */
package me.Ralvimex.mobs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import me.Ralvimex.TestServer;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static org.junit.jupiter.api.Assertions.*;

/**
 * /reloadmobs (mobs, abilities, skin packs, skins) and /spawnrpgmob. Also holds the helpers the
 * other tests of this package share.
 */
class MobManagerTest {

    /** Writes a data file under the plug-in's data folder. */

    /** A mob JSON with the required fields; extra is spliced in as more fields (",\"k\":v"). */
    static String mob(String id, String type, int health, String extra) {
        // Vision 12, speed 0.25 and level 5 are fixed; the empty defense_values,
        // "physical_damage":4 and the empty sound lists are the exact text other tests replace,
        // and if a spelling changed those replaces would quietly do nothing.
        return "{\"id\":\"" + id + "\",\"entityType\":\"" + type + "\",\"chestLoc\":\"\",\"name\":\"" + id + "\","
            + "\"health\":" + health + ",\"vision\":12,\"speed\":0.25,\"level\":5,\"defense_values\":{},"
            + "\"damage_values\":{\"physical_damage\":4},\"tags\":[],"
            + "\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[]"
            + extra + "}";
    }

    /** Writes the mob file under mobs/ and reloads the mobs as an operator would. */
    static void loadMob(String id, String json) throws Exception {
        write("mobs/" + id + ".json", json);
        TestServer.run("/reloadmobs");
    }

    /**
     * A player who, once loaded, swings, creates a Warrior and plays it (out of the login camera),
     * then is sent to x, 80, z: one the mobs can target.
     */
    static CraftPlayer fighter(String name, double x, double z) {
        // After logging in, the player is moved to y 80 at the given x and z.
        CraftPlayer player = TestServer.login(name, 10);
        TestServer.run(name + " tp " + x + " 80 " + z);
        return player;
    }

    /**
     * The player steps up to the mob (2 blocks off, in reach of a bare-handed swing) and hits it,
     * until its health is at most health; 10 ticks pass between hits, as long as a hit leaves the
     * mob invulnerable.
     */
    static void attack(String name, LivingEntity mob, double health) {
        // At most 200 hits; if the health is never reached it returns without failing.
        for (int i = 0; i < 200; i++) {
            Location at = mob.getLocation();
            // The player stands 2 blocks west of the mob each time, since the mob may have moved.
            TestServer.run(name + " tp " + (at.getX() - 2) + " " + at.getY() + " " + at.getZ());
            TestServer.run(name + " attack " + mob.getEntityId());
            if (mob.isDead() || mob.getHealth() <= health) {
                return;
            }
            TestServer.tick(10);
        }
    }

    /** The living entities whose RPG mob has the given id. */
    static List<LivingEntity> mobs(String id) {
        // Only the first world is searched, and dead entities are left out.
        return TestServer.server().getWorlds().get(0).getEntities().stream()
            .filter(e -> e instanceof LivingEntity && !e.isDead())
            .map(e -> (LivingEntity) e)
            .filter(e -> {
                EntityData data = TestServer.plugin().mEntityManager.getEntityData(e);
                // Entities with no EntityData or no RPG mob are skipped.
                return data != null && data.mRPGMob != null && data.mRPGMob.mId.equals(id);
            }).toList();
    }

    static LivingEntity spawn(String id, double x, double z) {
        // getMob gives the loaded mob, and it is spawned at y 80.
        RPGMob mob = TestServer.plugin().mMobManager.getMob(id);
        return mob.spawnMob(new Location(TestServer.server().getWorlds().get(0), x, 80, z));
    }

    @Test
    void reloadLoadsMobsAndSpawnCommandBuildsThem() throws Exception {
        // Placed in a subfolder, so the reload must read mobs/ recursively.
        write("mobs/mmt/mmt_grunt.json", mob("mmt_grunt", "ZOMBIE", 150, ",\"ai\":\"NEUTRAL\""));
        // A broken file (no "name") is skipped without stopping the others.
        write("mobs/mmt_broken.json", "{\"id\":\"mmt_broken\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\"}");
        CraftPlayer op = TestServer.join("MmtOp");
        TestServer.run("op MmtOp");
        List<String> lines = TestServer.received("MmtOp", "MmtOp /reloadmobs");
        assertTrue(lines.contains("chat: §aAll skins, mobs, and mob abilities reloaded!"), lines.toString());
        MobManager manager = TestServer.plugin().mMobManager;
        assertNull(manager.getMob("mmt_broken"));
        // Deleted so that later reloads in other tests do not meet it.
        new File(TestServer.dataFolder(), "mobs/mmt_broken.json").delete();
        assertNotNull(manager.getMob("mmt_grunt"));

        // The id is given in capitals and still resolves, and a successful spawn plays the pickup
        // sound.
        lines = TestServer.received("MmtOp", "MmtOp /spawnrpgmob MMT_GRUNT");
        assertTrue(lines.contains("sound: ENTITY_ITEM_PICKUP 1.0 1.0"), lines.toString());
        List<LivingEntity> spawned = mobs("mmt_grunt");
        assertEquals(1, spawned.size());
        LivingEntity grunt = spawned.get(0);
        assertEquals(150, grunt.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        assertEquals(150, grunt.getHealth());
        // The mob spawns at the operator's own position.
        assertEquals(op.getLocation().toVector(), grunt.getLocation().toVector());
        // A NEUTRAL ai shows up as the "neutral" scoreboard tag.
        assertTrue(grunt.getScoreboardTags().contains("neutral"), grunt.getScoreboardTags().toString());
        assertEquals(5, TestServer.plugin().mEntityManager.getEntityData(grunt).getLevel());
        // A spawned mob is registered with the boss manager.
        assertTrue(TestServer.plugin().mBossManager.getBosses().containsKey(grunt.getUniqueId()));

        // An unknown id spawns nothing, and a player who is no operator may not spawn.
        TestServer.run("MmtOp /spawnrpgmob mmt_nobody");
        TestServer.join("MmtUser");
        TestServer.run("MmtUser /spawnrpgmob mmt_grunt");
        // Neither the unknown id nor the non-operator added a second grunt.
        assertEquals(1, mobs("mmt_grunt").size());

        // Reloading replaces what was loaded: a removed file's mob is gone.
        new File(TestServer.dataFolder(), "mobs/mmt/mmt_grunt.json").delete();
        TestServer.run("MmtOp /reloadmobs");
        assertNull(manager.getMob("mmt_grunt"));
    }

    @Test
    void skinPacksAndInlineSkinsMakeAMobsSkins() throws Exception {
        // The pack holds one skin, and the mob names it in capitals.
        write("skin_packs/mmt_pack.json", "{\"id\":\"mmt_pack\",\"skins\":[{\"skin_data\":\"packdata\",\"skin_signature\":\"packsig\"}]}");
        loadMob("mmt_villain", mob("mmt_villain", "PLAYER", 40,
            ",\"skinPack\":\"MMT_PACK\",\"skin\":{\"skin_data\":\"owndata\",\"skin_signature\":\"ownsig\"}"));
        RPGMob villain = TestServer.plugin().mMobManager.getMob("mmt_villain");
        // The mob's own skin comes first, followed by the pack's.
        assertEquals(List.of("owndata", "packdata"), villain.mSkinPack.mSkins.stream().map(s -> s.mSkinData).toList());

        // A player-type mob is a stand-in body with a player disguise.
        LivingEntity body = spawn("mmt_villain", 40, 40);
        // A PLAYER type spawns a skeleton that carries a disguise.
        assertEquals(org.bukkit.entity.EntityType.SKELETON, body.getType());
        assertTrue(me.libraryaddict.disguise.DisguiseAPI.isDisguised(body));
    }

    @Test
    void aMobWithTwoThousandHealthSpawnsWithAllOfIt() throws Exception {
        loadMob("mmt_giant", mob("mmt_giant", "ZOMBIE", 2000, ""));
        TestServer.run("join MmtGiant");
        TestServer.console("op MmtGiant");
        TestServer.run("MmtGiant tp 80 64 60");
        TestServer.run("MmtGiant /spawnrpgmob mmt_giant");
        List<String> lines = TestServer.console("entities");
        // The entities listing must show 2000 of 2000 health at the spot where the player spawned
        // it.
        assertTrue(lines.stream().anyMatch(l -> l.contains(" at world 80.0 64.0 60.0, health 2000.0/2000.0")), lines.toString());
    }

    @Test
    void aMobIsOfTheTypeItsFileNames() throws Exception {
        loadMob("mmt_hog", mob("mmt_hog", "PIG", 30, ""));
        assertEquals(org.bukkit.entity.EntityType.PIG, spawn("mmt_hog", 60, 60).getType());
    }

    @Test
    void skinsAreComposedFromTintedParts() throws Exception {
        // A transparent 64x64 body with a single white pixel at 8,8; the hair's only pixel is at
        // 40,8.
        BufferedImage white = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        white.setRGB(8, 8, Color.WHITE.getRGB());
        File bodies = new File(TestServer.dataFolder(), "skins/bodies/mmt_body.png");
        bodies.getParentFile().mkdirs();
        ImageIO.write(white, "png", bodies);
        BufferedImage hair = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        hair.setRGB(40, 8, Color.WHITE.getRGB());
        File hairs = new File(TestServer.dataFolder(), "skins/hairs/mmt_hair.png");
        hairs.getParentFile().mkdirs();
        ImageIO.write(hair, "png", hairs);
        // Body tinted red, hair green; the eyes point at an image id for which no PNG is written.
        write("skins/skins/mmt_skin.json", "{\"id\":\"mmt_skin\",\"body\":{\"image_id\":\"mmt_body\",\"image_color\":\"#ff0000\"},"
            + "\"hair\":{\"image_id\":\"mmt_hair\",\"image_color\":\"#00ff00\"},\"eyes\":{\"image_id\":\"mmt_none\",\"image_color\":\"#0000ff\"},"
            + "\"cloth_layers\":[]}");
        TestServer.run("/reloadmobs");

        // The composed skin is written to the data folder under the skin's id.
        BufferedImage skin = ImageIO.read(new File(TestServer.dataFolder(), "mmt_skin.png"));
        // White pixels take their part's tint, and a pixel no part covers stays fully transparent.
        assertEquals(new Color(255, 0, 0), new Color(skin.getRGB(8, 8)));
        assertEquals(new Color(0, 255, 0), new Color(skin.getRGB(40, 8)));
        assertEquals(0, new Color(skin.getRGB(20, 20), true).getAlpha());
    }

    @Test
    void mobModelIsWornByTheMobsThatNameIt() throws Exception {
        write("mob_models/mmt_model.json", "{\"id\":\"mmt_model\",\"model_id\":\"mmt_geo\",\"melee_states\":[]}");
        loadMob("mmt_golem", mob("mmt_golem", "ZOMBIE", 40, ",\"model\":\"mmt_model\""));
        TestServer.tick(3);
        LivingEntity golem = spawn("mmt_golem", 60, 40);
        com.ticxo.modelengine.api.model.ModeledEntity modeled =
            com.ticxo.modelengine.api.ModelEngineAPI.api.getModelManager().getModeledEntity(golem.getUniqueId());
        // Spawning attaches the model named by model_id and hides the mob's own body.
        assertNotNull(modeled);
        assertEquals(List.of("mmt_geo"), modeled.getAllActiveModel().stream().map(m -> m.getModelId()).toList());
        assertTrue(modeled.isInvisible());
    }

    @Test
    void damageValuesAndAttackSpeedBecomeTheMobsAttack() throws Exception {
        // A range string for physical and a min and max object for magical, plus an attack speed
        // of 1.5.
        loadMob("mmt_caster", mob("mmt_caster", "ZOMBIE", 40, ",\"attackSpeed\":1.5").replace("\"physical_damage\":4",
            "\"physical_damage\":\"4-8\",\"magical_damage\":{\"min\":2,\"max\":5}"));
        me.Ralvimex.entities.AttackParameters attack =
            TestServer.plugin().mEntityManager.getEntityData(spawn("mmt_caster", 80, 40)).getAttackParameters();
        // 6 + 3 is the midpoint of 4 to 8 plus the midpoint of 2 to 5 with the half dropped;
        // having magical damage makes the attack count as magical.
        assertEquals(6 + 3, attack.getBaseDamage());
        assertTrue(attack.isMagical());
        assertEquals(1.5, attack.getAttackSpeed());
        // The attack's level is the mob's level 5 from the template.
        assertEquals(5, attack.getLevel());
    }
}
