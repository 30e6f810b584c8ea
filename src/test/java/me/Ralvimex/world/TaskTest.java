/*
 * Tests that drive the plug-in's task, file-menu and workstation commands as op players through
 * TestServer, then check the chat lines returned, the open menu's top inventory and the state of
 * mContentTaskManager. Before each /newtask, a task id is predicted as getHighestId() + 1, so the
 * assertions depend on no other task being created in between. Menus are navigated by clicking the
 * slots that slotNamed finds by display-name suffix. One test restarts the server to prove that
 * tasks are written to content_tasks/<id>.json and read back. The file tests write JSON under the
 * data folder and browse to it from the plugins root.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.tasks.ContentTask;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class TaskTest {

    @Test
    void newTaskIsMarkedSavedAndReloaded() throws Exception {
        CraftPlayer player = ShardTest.joinOp("TaskA");
        TestServer.run("TaskA tp 7 66 8");
        // The id is predicted, not read back. If the manager numbered tasks another way, every
        // id-based assertion below would point at the wrong task.
        int id = TestServer.plugin().mContentTaskManager.getHighestId() + 1;
        List<String> lines = TestServer.received("TaskA", "TaskA /newtask build the TaskTest bridge");
        assertTrue(has(lines, "Task #" + id + "§2 has been created"), lines.toString());
        assertTrue(has(lines, "has created §aTask #" + id), lines.toString());
        // An "inventory: " line shows that /newtask also opens a menu.
        assertTrue(has(lines, "inventory: "), lines.toString());
        ContentTask task = TestServer.plugin().mContentTaskManager.getTask(id);
        assertEquals("build the TaskTest bridge", task.mDescription);

        // Done and signup are set before the restart, so the reload below can show that both were
        // saved.
        assertTrue(has(TestServer.received("TaskA", "TaskA /done " + id), "has marked Task #" + id + " as done."));
        assertTrue(has(TestServer.received("TaskA", "TaskA /signuptask " + id), "Assigned to §aTask #" + id));
        assertTrue(has(TestServer.received("TaskA", "TaskA /bumptask " + id), "Bumped Task #" + id));
        TestServer.restart();
        assertTrue(new File(TestServer.dataFolder(), "content_tasks/" + id + ".json").exists());
        // The restart replaces the player object, so TaskA rejoins and the reference is refreshed.
        player = ShardTest.joinOp("TaskA");

        lines = TestServer.received("TaskA", "TaskA /reloadtasks");
        assertTrue(has(lines, "Tasks reloaded!"), lines.toString());
        ContentTask loaded = TestServer.plugin().mContentTaskManager.getTask(id);
        // A different object proves the task was rebuilt from its file, not kept in memory.
        assertNotSame(task, loaded);
        assertTrue(loaded.mDone);
        // The volunteer list holds only TaskA's id, which shows that the /signuptask from before
        // the restart was saved.
        assertEquals(List.of(player.getUniqueId()), loaded.getVolunteers());
        TestServer.run("TaskA /tasklist mine");
        assertTrue(slotNamed(player.getOpenInventory().getTopInventory(), "Task #" + id) > 0);
        // TaskE never signed up, so "mine" hides the task while the unfiltered list still shows
        // it.
        CraftPlayer other = ShardTest.joinOp("TaskE");
        TestServer.run("TaskE /tasklist mine");
        assertEquals(-1, slotNamed(other.getOpenInventory().getTopInventory(), "Task #" + id));
        TestServer.run("TaskE /tasklist");
        assertTrue(slotNamed(other.getOpenInventory().getTopInventory(), "Task #" + id) > 0);

        TestServer.run("TaskA tp 0 64 0");
        assertTrue(has(TestServer.received("TaskA", "TaskA /tptask " + id), "Teleported to Task #" + id));
        assertEquals(7, player.getLocation().getX(), 0.001);
        assertTrue(has(TestServer.received("TaskA", "TaskA /gettask " + id), "inventory: "));
        // The same command run a second time toggles the assignment off.
        assertTrue(has(TestServer.received("TaskA", "TaskA /signuptask " + id), "Unassigned from §cTask #" + id));
    }

    @Test
    void taskListOfATypeShowsOnlyThatType() {
        CraftPlayer player = ShardTest.joinOp("TaskH");
        // This is the first task's id. The terrain task created next gets build + 1.
        int build = TestServer.plugin().mContentTaskManager.getHighestId() + 1;
        TestServer.run("TaskH /newtask TaskTest build task");
        TestServer.run("TaskH /newtask TaskTest terrain task");
        // Slot 19 in the editor that the second /newtask opened sets its type to TERRAINING (as
        // the editor test shows), so only the first task stays under Build.
        TestServer.run("TaskH click 19");
        TestServer.run("TaskH /tasklist Build");
        assertTrue(slotNamed(player.getOpenInventory().getTopInventory(), "Task #" + build) > 0);
        assertEquals(-1, slotNamed(player.getOpenInventory().getTopInventory(), "Task #" + (build + 1)));
    }

    @Test
    void unknownTasksAndTypesAreRefused() {
        ShardTest.joinOp("TaskB");
        // Each of the five id-taking commands must refuse an id that is assumed not to exist.
        for (String command : new String[] {"gettask", "tptask", "signuptask", "done", "bumptask"}) {
            assertTrue(has(TestServer.received("TaskB", "TaskB /" + command + " 987654"), "Task #987654 does not exist..."), command);
        }
        assertTrue(has(TestServer.received("TaskB", "TaskB /tasklist nothing"), "Invalid Task Type!"));
        // "misc." with its trailing dot is accepted as a type and opens a menu, unlike "nothing".
        assertTrue(has(TestServer.received("TaskB", "TaskB /tasklist misc."), "inventory: "));
    }

    /**
     * Scans slots from 0 upward and returns the first whose display name ends with the given text,
     * or -1 if none does. Suffix matching ignores any colour codes or prefix before the name.
     */
    private static int slotNamed(Inventory inventory, String name) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            // getItemMeta is read only after hasItemMeta, so items without meta are skipped.
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().endsWith(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void filesAreExportedToTheWorkstationAndSavedFromIt() throws Exception {
        CraftPlayer player = ShardTest.joinOp("TaskC");
        File folder = new File(TestServer.dataFolder(), "tasktest");
        folder.mkdirs();
        // The file is written with a space after the colon. The export below yields {"a":1}, while
        // a saved file contains "a": 1, so the two paths format the JSON differently.
        Files.writeString(new File(folder, "source.json").toPath(), "{\"a\": 1}");
        TestServer.run("TaskC /files plugins");
        // From the plugins root, the data folder and then tasktest are opened by clicking their
        // named slots.
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), TestServer.dataFolder().getName()));
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), "tasktest"));
        int source = slotNamed(player.getOpenInventory().getTopInventory(), "source.json");
        assertTrue(source > 0);
        List<String> lines = TestServer.received("TaskC", "TaskC click " + source);
        // Without a workstation, clicking a file is refused.
        assertTrue(has(lines, "You do not have a Workstation! /targetworkstation to create one."), lines.toString());

        TestServer.run("TaskC tp 100.5 64 100.5");
        // No command block is in view yet, so targeting fails.
        assertTrue(has(TestServer.received("TaskC", "TaskC /targetworkstation"), "Invalid target block! You must target a Command Block!"));
        assertTrue(has(TestServer.received("TaskC", "TaskC /savenewfile tasktest_new"), "You do not have a valid workstation!"));
        // The block is placed at the player's eye level, two blocks along +z, the direction faced
        // at yaw 0, so the next /targetworkstation hits it.
        TestServer.run("setblock 100 65 102 command_block");
        Block block = player.getWorld().getBlockAt(100, 65, 102);
        assertTrue(has(TestServer.received("TaskC", "TaskC /targetworkstation"), "Workstation targetted."));

        // The same two clicks as after /files plugins reach the folder here, so with no argument
        // the menu opens at the same root.
        TestServer.run("TaskC /files");
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), TestServer.dataFolder().getName()));
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), "tasktest"));
        // Slot source is reused on the assumption that the folder lists the same way as before.
        lines = TestServer.received("TaskC", "TaskC click " + source);
        assertTrue(has(lines, "source.json has been exported to your Command Block Workstation."), lines.toString());
        assertEquals("{\"a\":1}", ((CommandBlock) block.getState()).getCommand());

        // save mode: the button writes a new file in the folder it is clicked in, never over one
        TestServer.run("TaskC /savenewfile tasktest_new");
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), TestServer.dataFolder().getName()));
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), "tasktest"));
        // In save mode, slot 53 is the save button here. The folder holds few entries, so it is
        // not a Next Page slot.
        lines = TestServer.received("TaskC", "TaskC click 53");
        assertTrue(has(lines, "tasktest_new.json has been saved using the contents in your workstation."), lines.toString());
        assertTrue(has(lines, "has created a new file"), lines.toString());
        assertTrue(Files.readString(new File(folder, "tasktest_new.json").toPath()).contains("\"a\": 1"));
        TestServer.run("TaskC /savenewfile tasktest_new");
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), TestServer.dataFolder().getName()));
        TestServer.run("TaskC click " + slotNamed(player.getOpenInventory().getTopInventory(), "tasktest"));
        // The second save of the same name in the same folder is refused.
        assertTrue(has(TestServer.received("TaskC", "TaskC click 53"), "The file here already exists!"));
        assertTrue(has(TestServer.received("TaskC", "TaskC /files nowhere"), "Invalid file type."));
        assertTrue(has(TestServer.received("TaskC", "TaskC /files world"), "inventory: open \"File Menu\""));
    }

    /**
     * Counts non-null items of one material in every slot of the inventory.
     */
    private static int count(Inventory inventory, Material type) {
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() == type) {
                count++;
            }
        }
        return count;
    }

    @Test
    void fileMenuListsFoldersAndJsonFiles28APage() throws Exception {
        CraftPlayer player = ShardTest.joinOp("TaskD");
        File folder = new File(TestServer.dataFolder(), "tasktest_many");
        new File(folder, "sub").mkdirs();
        // The folder holds 30 JSON files plus the sub folder, 31 entries, while notes.txt is not
        // listed.
        for (int i = 0; i < 30; i++) {
            Files.writeString(new File(folder, "f" + i + ".json").toPath(), "{}");
        }
        Files.writeString(new File(folder, "notes.txt").toPath(), "x");
        TestServer.run("TaskD /files plugins");
        TestServer.run("TaskD click " + slotNamed(player.getOpenInventory().getTopInventory(), TestServer.dataFolder().getName()));
        TestServer.run("TaskD click " + slotNamed(player.getOpenInventory().getTopInventory(), "tasktest_many"));
        Inventory page = player.getOpenInventory().getTopInventory();
        // The first page holds 28 entries. Items at slots 10 and 43 fit four rows of seven inside
        // a border: 10 to 16, 19 to 25, 28 to 34 and 37 to 43.
        assertEquals(28, count(page, Material.MAP) + count(page, Material.BOOK));
        assertEquals(-1, slotNamed(page, "notes.txt"));
        assertEquals(53, slotNamed(page, "Next Page"));
        assertEquals(-1, slotNamed(page, "Previous Page"));
        assertNotNull(page.getItem(10));
        assertNotNull(page.getItem(43));

        TestServer.run("TaskD click 53");
        page = player.getOpenInventory().getTopInventory();
        // The second page holds the remaining 31 - 28 = 3 entries, with Previous Page at 45 and no
        // Next Page.
        assertEquals(3, count(page, Material.MAP) + count(page, Material.BOOK));
        assertEquals(45, slotNamed(page, "Previous Page"));
        assertEquals(-1, slotNamed(page, "Next Page"));
        TestServer.run("TaskD click 45");
        // Going back restores the first page's Next Page button at 53.
        assertEquals(53, slotNamed(player.getOpenInventory().getTopInventory(), "Next Page"));
    }

    @Test
    void taskEditorChangesTypePriorityDoneAndArchives() {
        ShardTest.joinOp("TaskF");
        int id = TestServer.plugin().mContentTaskManager.getHighestId() + 1;
        TestServer.run("TaskF /newtask TaskTest editor task");
        ContentTask task = TestServer.plugin().mContentTaskManager.getTask(id);
        // The editor opened by /newtask is still open, so these slot clicks edit this task.
        TestServer.run("TaskF click 19");
        assertEquals(me.Ralvimex.tasks.ContentTaskType.TERRAINING, task.mTaskType);
        TestServer.run("TaskF click 25");
        TestServer.run("TaskF click 25");
        TestServer.run("TaskF click 25");
        // Three clicks on slot 25 leave the priority at 1.
        assertEquals(1, task.mPriority);
        TestServer.run("TaskF click 29");
        assertTrue(task.mDone);
        // Once a task is done, the bump button in slot 16 refuses it.
        List<String> lines = TestServer.received("TaskF", "TaskF click 16");
        assertTrue(has(lines, "You cannot bump tasks that are marked as 'done!'"), lines.toString());
        lines = TestServer.received("TaskF", "TaskF click 34");
        assertTrue(has(lines, "has archived Task #" + id + " (TaskTest editor task)"), lines.toString());
        assertTrue(task.mArchived);
        // getTasks leaves the archived task out when its last argument is false and includes it
        // when it is true.
        assertFalse(TestServer.plugin().mContentTaskManager.getTasks(null, 0, false).contains(task));
        assertTrue(TestServer.plugin().mContentTaskManager.getTasks(null, 0, true).contains(task));
    }
}
