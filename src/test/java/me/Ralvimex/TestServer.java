package me.Ralvimex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_19_R1.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * The stand-in server with the plug-in enabled, once per test run, driven by console lines as a
 * person would drive it. Each test uses its own player names.
 */
public final class TestServer {

    private static Main sMain;

    private TestServer() {
    }

    /**
     * Starts the server once, in target/test-server (its plugins and world folders). What the
     * server prints for players and the console (one line per message, every tick for every player
     * still online) is dropped: tests read it from CraftPlayer.getReceived instead.
     */
    public static synchronized Main get() {
        // The server starts only once per test run. synchronized keeps two callers from both
        // starting it.
        if (sMain == null) {
            // Server prints are dropped before the start, so nothing from the start reaches the
            // output either.
            System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            File plugins = new File("target/test-server/plugins");
            // This clears all of target/test-server, so each run starts with no data, worlds or
            // operators. It happens only on the first call.
            delete(plugins.getParentFile().toPath());
            sMain = Main.start(plugins);
        }
        return sMain;
    }

    public static Core plugin() {
        get();
        return Core.getInstance();
    }

    public static CraftServer server() {
        return get().getServer();
    }

    /** The plug-in's data folder, where its JSON files are read from. */
    public static File dataFolder() {
        return plugin().getDataFolder();
    }

    /** Writes a data file under the plug-in's data folder, as a user puts one there. */
    public static void write(String path, String text) throws IOException {
        File file = new File(dataFolder(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Whether one of the lines contains the text. */
    public static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** One console line: "join NAME", "NAME /command", "/command", "tick N", ... */
    public static void run(String line) {
        get().handle(line);
    }

    /**
     * Stops the plug-in as the console's stop does (its data saved, its tasks and listeners gone),
     * drops the players still online as a stopping server does, and starts it again on the same
     * data folder, the operators read again from ops.json, as the next start would.
     */
    public static void restart() {
        get().stop();
        // Operators are read between the stop and the enable, so an op granted before the restart
        // still holds after it.
        server().loadOperators();
        get().getPlugin().setEnabled(true);
    }

    public static void tick(int ticks) {
        run("tick " + ticks);
    }

    public static CraftPlayer join(String name) {
        run("join " + name);
        return player(name);
    }

    /**
     * A new player joins, waits out the loading, swings to open the class menu, creates the class
     * of that slot (10 is the Warrior) and plays it, as a person does; a player with a saved
     * character picks it the same way.
     */
    public static CraftPlayer login(String name, int classSlot) {
        CraftPlayer player = join(name);
        // Joining players load for a while, and a swing before loading ends is not relied on.
        tick(130);
        // The order matters. The swing opens class creation, the slot picks a class, 16 creates it
        // and opens the character list, and 10 plays the first character.
        for (String action : new String[] {" swing", " click " + classSlot, " click 16", " click 10"}) {
            run(name + action);
        }
        // The login's own steps get a few ticks to run.
        tick(10);
        return player;
    }

    public static CraftPlayer player(String name) {
        Player player = server().getPlayerExact(name);
        // This is null when no player of that name is online.
        return (CraftPlayer) player;
    }

    /**
     * Runs the line and returns what the player received meanwhile, one entry a line as the console
     * prints them ("chat: ...", "title: ...").
     */
    public static List<String> received(String name, String line) {
        CraftPlayer player = player(name);
        // Counting first keeps only the lines that the run added.
        int before = player.getReceived().size();
        run(line);
        // The sublist is copied because callers add to the result. A view would write into the
        // player's list, and the view breaks once that list grows.
        return new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
    }

    /** Runs the line and returns what the console was sent meanwhile, one entry a line. */
    public static List<String> console(String line) {
        List<String> sent = ((CraftConsoleCommandSender) server().getConsoleSender()).getReceived();
        int before = sent.size();
        run(line);
        return new ArrayList<>(sent.subList(before, sent.size()));
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order deletes files before their folders. A failed delete is ignored.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
