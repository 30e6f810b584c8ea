/*
 * Checks the quest book menu, quest tracking on the sidebar, NPC dialog that grants quests and
 * event files that react to skill casts. Quest and NPC definitions are written into a
 * ScriptedQuests folder next to the plugin's data folder and loaded by reload commands. Saved
 * player progress is set up by logging a player in and out and editing the saved JSON. The player
 * then rejoins and walks the menus by clicking slots.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Ralvimex.TestServer;
import me.Ralvimex.abilities.weapons.swords.AutoAttackSword;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.player.quests.QuestTemplate;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class QuestTest {

    @Test
    void theQuestBookListsSavedQuestsAndTracksOneOnTheSidebar() throws Exception {
        File quests = new File(TestServer.dataFolder().getParentFile(), "ScriptedQuests/quests");
        // Only this quest has a named stage objective; the seven minimal quests just fill the
        // list.
        write(new File(quests, "t5qu_hunt.json"), "{\"quest_id\":\"t5qu_hunt\",\"display_name\":\"T5 Hunt\","
            + "\"stages\":[{\"objectives\":[{\"id\":\"wolves\",\"description\":\"Slay wolves\",\"max\":5}]}]}");
        StringBuilder more = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            write(new File(quests, "t5qu_q" + i + ".json"), "{\"quest_id\":\"t5qu_q" + i + "\"}");
            // The same seven ids are collected as JSON array entries, each with a leading comma,
            // for the saved player file.
            more.append(",{\"quest_id\":\"t5qu_q").append(i).append("\"}");
        }
        TestServer.run("/reloadquests");
        CraftPlayer player = PlayerDataTest.login("T5QuReader");
        UUID uuid = player.getUniqueId();
        // Logging in and out creates the saved file that is then edited while the player is
        // offline.
        TestServer.run("quit T5QuReader");
        JsonObject json = PlayerDataTest.savedJson(uuid);
        json.getAsJsonArray("classes").get(0).getAsJsonObject().add("quests", JsonParser.parseString(
            "[{\"quest_id\":\"t5qu_hunt\",\"stage\":1,\"stages\":[{\"objectives\":{\"wolves\":2}}]}" + more + ",{\"quest_id\":\"t5qu_lost\"}]"));
        Files.writeString(new File(TestServer.dataFolder(), "players/" + uuid + ".json").toPath(), json.toString());

        player = TestServer.join("T5QuReader");
        // The wait gives the rejoined player time to load before the menu clicks. The swing and
        // the clicks on slots 10 and 13 reach the menu whose slot 33 summarises the quests.
        TestServer.tick(200);
        TestServer.run("T5QuReader swing");
        TestServer.run("T5QuReader click 10");
        TestServer.tick(5);
        TestServer.run("T5QuReader click 13");
        // Eight known quests are active: six are named and two more are counted.
        List<String> lore = player.getOpenInventory().getTopInventory().getItem(33).getItemMeta().getLore();
        // The hunt quest and seven fillers make eight known quests. The lost id has no definition
        // and is left out of this count.
        assertTrue(lore.stream().anyMatch(l -> l.contains("8 Quests")), lore.toString());
        assertTrue(lore.get(lore.size() - 1).endsWith("2§7 more..."), lore.toString());
        // Clicking the summary opens a 36-slot book.
        List<String> lines = TestServer.received("T5QuReader", "T5QuReader click 33");
        assertTrue(lines.contains("inventory: open \"Questbook\" (36 slots)"), lines.toString());
        var book = player.getOpenInventory().getTopInventory();
        assertTrue(book.getItem(10).getItemMeta().getDisplayName().contains("T5 Hunt [Lv. 1, "), book.getItem(10).getItemMeta().getDisplayName());
        // The objective line pairs the stored count with the file's max: 2/5.
        assertTrue(book.getItem(10).getItemMeta().getLore().get(0).endsWith("Slay wolves: 2/5"), book.getItem(10).getItemMeta().getLore().toString());
        // An active id with no definition still gets a slot, labelled as an error with its id.
        assertTrue(book.getItem(20).getItemMeta().getDisplayName().endsWith("QUEST ERROR (ID: t5qu_lost)"));

        // Clicking the quest in the open book tracks it and switches the player's sidebar to the
        // quest template.
        TestServer.run("T5QuReader click 10");
        assertTrue(PlayerDataTest.data(player).getTrackedQuest().mId.equals("t5qu_hunt"));
        assertTrue(PlayerDataTest.data(player).mScoreboard.mTemplate instanceof QuestTemplate);
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        assertTrue(sidebar.getDisplayName().endsWith("Tracked Quest"));
        // The tracked objective is shown at score 14 on the sidebar.
        assertTrue(player.getScoreboard().getEntries().stream().anyMatch(e -> e.endsWith("Slay wolves: 2/5") && sidebar.getScore(e).getScore() == 14),
            player.getScoreboard().getEntries().toString());
        assertTrue(player.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getDisplayName().endsWith("<Tracking>"));

        // Clicking the tracked quest again untracks it and removes the sidebar objective entirely.
        TestServer.run("T5QuReader click 10");
        assertNull(PlayerDataTest.data(player).getTrackedQuest());
        assertNull(player.getScoreboard().getObjective(DisplaySlot.SIDEBAR));
    }

    @Test
    void aQuestBookWithTwentyEightQuestsOpens() throws Exception {
        UUID uuid = PlayerDataTest.login("T5QuHoarder").getUniqueId();
        TestServer.run("quit T5QuHoarder");
        StringBuilder many = new StringBuilder();
        // Builds a JSON array of 28 minimal quest entries, with commas only between entries.
        for (int i = 1; i <= 28; i++) {
            many.append(i > 1 ? "," : "").append("{\"quest_id\":\"t5qu_many").append(i).append("\"}");
        }
        JsonObject json = PlayerDataTest.savedJson(uuid);
        json.getAsJsonArray("classes").get(0).getAsJsonObject().add("quests", JsonParser.parseString("[" + many + "]"));
        Files.writeString(new File(TestServer.dataFolder(), "players/" + uuid + ".json").toPath(), json.toString());

        TestServer.join("T5QuHoarder");
        TestServer.tick(200);
        TestServer.run("T5QuHoarder swing");
        TestServer.run("T5QuHoarder click 10");
        TestServer.tick(5);
        TestServer.run("T5QuHoarder click 13");
        List<String> lines = TestServer.received("T5QuHoarder", "T5QuHoarder click 33");
        // Twenty-eight quests do not fit the 36-slot book, so it opens with 54 slots.
        assertTrue(lines.contains("inventory: open \"Questbook\" (54 slots)"), lines.toString());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    void anNpcWithAQuestNpcFileTalksAndTheQuestItGivesShowsInTheQuestBook() throws Exception {
        File quests = new File(TestServer.dataFolder().getParentFile(), "ScriptedQuests");
        // The NPC's first component shows one dialog line, then accepts the quest.
        write(new File(quests, "npcs/t5qu_smith.json"), "{\"npc\":\"t5qu_smith\",\"display_name\":\"T5 Smith\",\"quest_components\":[{\"actions\":["
            + "{\"dialog\":{\"text\":\"Wolves took my sheep.\"}},{\"quest_accept\":\"t5qu_wolves\"}]}]}");
        write(new File(quests, "quests/t5qu_wolves.json"), "{\"quest_id\":\"t5qu_wolves\",\"display_name\":\"T5 Wolves\"}");
        List<String> talk = talkTo("T5QuTalker", "t5qu_smith", "T5 Smith", 1900);
        CraftPlayer player = TestServer.player("T5QuTalker");
        assertTrue(talk.contains("chat: §6[T5 Smith] §fWolves took my sheep."), talk.toString());
        TestServer.run("T5QuTalker click 13");
        TestServer.run("T5QuTalker click 33");
        String name = player.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getDisplayName();
        // A quest with only an id and name shows as level 1 and a Side Quest.
        assertTrue(name.endsWith("T5 Wolves [Lv. 1, Side Quest]"), name);
    }

    /**
     * Places a plug-in NPC for the quest NPC sqId at (at, 64, at), reloads quests and NPCs, logs the
     * player in beside it and right-clicks it; returns what the player received from the click.
     */
    private static List<String> talkTo(String name, String sqId, String npcName, int at) throws Exception {
        // The plug-in NPC file links the spawned villager to the quest NPC through sqID and places
        // it at the given block.
        write(new File(TestServer.dataFolder(), "npcs/" + sqId + ".json"), "{\"mob\":\"VILLAGER\",\"name\":\"&6" + npcName
            + "\",\"subName\":\"&7NPC\",\"sqID\":\"" + sqId + "\",\"loc\":\"world," + at + ",64," + at + "\"}");
        TestServer.run("/reloadquests");
        TestServer.run("/reloadnpcs");
        PlayerDataTest.login(name);
        // Two blocks from the NPC is close enough to interact, and 35 ticks lets it spawn.
        TestServer.run(name + " tp " + (at + 2) + " 64 " + at);
        TestServer.tick(35);
        String npc = TestServer.console("entities").stream()
            .filter(l -> l.contains(" VILLAGER ") && l.contains(" at world " + at + ".0 64.0 " + at + ".0")).findFirst().orElseThrow();
        // Cuts the entity id out of the listing line between its first character and the first
        // space.
        return TestServer.received(name, name + " use entity " + npc.substring(1, npc.indexOf(' ')));
    }

    @Test
    void aDialogAnswerChosenInChatRunsItsActions() throws Exception {
        File quests = new File(TestServer.dataFolder().getParentFile(), "ScriptedQuests");
        // Here actions is a single object rather than an array, and each clickable answer carries
        // its own actions.
        write(new File(quests, "npcs/t5qu_guide.json"), "{\"npc\":\"t5qu_guide\",\"display_name\":\"T5 Guide\",\"quest_components\":[{\"actions\":"
            + "{\"dialog\":{\"text\":\"Which road?\",\"clickable_text\":[{\"player_text\":\"Left\",\"actions\":{\"quest_accept\":\"t5qu_left\"}},"
            + "{\"player_text\":\"Right\",\"actions\":{\"quest_accept\":\"t5qu_right\"}}]}}}]}");
        write(new File(quests, "quests/t5qu_left.json"), "{\"quest_id\":\"t5qu_left\",\"display_name\":\"T5 Left\"}");
        write(new File(quests, "quests/t5qu_right.json"), "{\"quest_id\":\"t5qu_right\",\"display_name\":\"T5 Right\"}");
        List<String> talk = talkTo("T5QuChooser", "t5qu_guide", "T5 Guide", 1950);
        CraftPlayer player = TestServer.player("T5QuChooser");
        // The answers are listed in chat numbered from 1, in file order.
        assertTrue(talk.contains("chat: §d[1] Left") && talk.contains("chat: §d[2] Right"), talk.toString());
        // Choosing answer 2 runs only its actions, so only the right-hand quest is accepted and
        // slot 11 stays empty.
        TestServer.run("T5QuChooser choose 2");
        TestServer.run("T5QuChooser click 13");
        TestServer.run("T5QuChooser click 33");
        var book = player.getOpenInventory().getTopInventory();
        assertTrue(book.getItem(10).getItemMeta().getDisplayName().endsWith("T5 Right [Lv. 1, Side Quest]"), book.getItem(10).getItemMeta().getDisplayName());
        assertNull(book.getItem(11));
    }

    @Test
    void reloadedEventsRunTheirComponentsOnSkillCastsOfTheirCategory() throws Exception {
        File folder = new File(TestServer.dataFolder(), "events/t5qu");
        folder.mkdirs();
        // The category is written as Weapon here, in lower case in the broken file, and the class
        // file asks for a different category.
        Files.writeString(new File(folder, "t5qu_weapon.json").toPath(),
            "{\"skill_cast\":{\"skill_category\":\"Weapon\",\"quest_components\":[{\"actions\":[{\"set_scores\":{\"t5quWeapon\":7}}]}]}}");
        Files.writeString(new File(folder, "t5qu_class.json").toPath(),
            "{\"skill_cast\":{\"skill_category\":\"class\",\"quest_components\":[{\"actions\":[{\"set_scores\":{\"t5quClass\":3}}]}]}}");
        // A skill_cast with no quest_components does not stop the reload from reporting success.
        Files.writeString(new File(folder, "t5qu_broken.json").toPath(), "{\"skill_cast\":{\"skill_category\":\"weapon\"}}");
        CraftPlayer player = TestServer.join("T5QuCaster");
        assertTrue(TestServer.received("T5QuCaster", "/reloadEvents").contains("chat: §aAll Events reloaded!"));

        // The test casts the sword's auto-attack through the Bukkit event bus, and its assertions
        // count that cast as a Weapon skill. The weapon event sets its score on the main
        // scoreboard, while the class event never runs, so its objective is never created.
        Bukkit.getPluginManager().callEvent(new AbilityCastEvent(player, new AutoAttackSword(TestServer.plugin(), player), true));
        var main = Bukkit.getScoreboardManager().getMainScoreboard();
        assertEquals(7, main.getObjective("t5quWeapon").getScore("T5QuCaster").getScore());
        assertNull(main.getObjective("t5quClass"));
    }
}
