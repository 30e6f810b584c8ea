/*
 * Builds the chest-inventory screens that let one player edit one Scene: a hub, the summary list,
 * scene frames, actors, actor frames, velocity slots and actor effects. Each open method builds a
 * new MenuPage, fills in icons whose lore shows current values, binds a CodeSnip to each icon, and
 * shows the page with displayMenu. Most click handlers change the Scene, Actor or frame object in
 * place and then call their own opener again, so the rebuilt lore shows the new state. Sub-pages
 * receive a back callback that reopens the calling page at the same list offset. Text and JSON
 * come from the player's targeted workstation.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTCompoundList;
import de.tr7zw.nbtapi.NBTItem;
import de.tr7zw.nbtapi.NBTListCompound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorEffects;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.actorsystem.actors.ActorVelocity;
import me.Ralvimex.actorsystem.actors.LocationOffset;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActionBase;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.tasks.filesystem.FileWorkstation;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps no page state beyond its three final references. Every page is rebuilt from these
 * references on each call, so the same instance can open or reopen any of its menus at any time.
 */
public class SceneMenu {

    /**
     * Used to look up the player's workstation through mContentTaskManager, and passed into
     * SpellActions and ActorVelocity when this class creates them.
     */
    private final Core mPlugin;
    /**
     * The scene being edited. Its summary, frames, actors and origin are read and changed directly
     * by the click handlers; this class makes no copy and has no save step.
     */
    private final Scene mScene;
    /**
     * Views every page. Their UUID selects the workstation, and their location, worn equipment and
     * main-hand item feed the camera, equipment and skin buttons.
     */
    private final Player mPlayer;

    /**
     * Only stores the references; nothing is shown until one of the open methods is called.
     */
    public SceneMenu(Core plugin, Player player, Scene scene) {
        mPlayer = player;
        mScene = scene;
        mPlugin = plugin;
    }

    /**
     * Returns the parsed array, or null when the text is not a JSON array. An object such as {}
     * parses but fails the isJsonArray check. Malformed text makes Gson throw JsonParseException,
     * which the catch turns into null. The add and update effect buttons rely on this null to send
     * their invalid-format message.
     */
    private static JsonArray parseJsonArray(String entry) {
        try {
            JsonElement element = new JsonParser().parse(entry);
            return element.isJsonArray() ? element.getAsJsonArray() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Hub page of 36 slots (four rows). The diagram covers the outer ring with filler and leaves a
     * seven-wide interior in rows 1 and 2. The three buttons sit in row 2 at slots 20, 22 and 24,
     * which are columns 2, 4 and 6. Each button opens its list at offset 0.
     */
    public void openMainMenu() {
        MenuPage page = new MenuPage(mPlayer, "Scene Menu", 9 * 4);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        // The display name is only a colour code, so hovering a filler pane shows no visible text.
        // The same filler is built the same way in the other bordered pages.
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        // Each true cell marks a border position that gets the filler item. The false cells stay
        // free for the buttons placed after this call.
        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]{
                        {true, true, true, true, true, true, true, true, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, true, true, true, true, true, true, true, true}
                });

        ItemStack frameIcon = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta frameMeta = frameIcon.getItemMeta();
        frameMeta.setDisplayName(ChatColor.GREEN + "Edit Scene Frames");
        frameMeta.setLore(Arrays.asList(ChatColor.WHITE + "View the list of Scene Frames and",
                ChatColor.WHITE + "add/edit their messages and camera positions"));
        frameIcon.setItemMeta(frameMeta);
        MenuItem frameItem = new MenuItem(frameIcon);
        CodeSnip frameSnip = new CodeSnip() {
            @Override
            public void run() {
                openSceneFrames(0);
            }
        };
        frameItem.setAction(frameSnip);
        // Slot 20 is row 2, column 2 of the 9-wide grid, inside the open interior.
        page.setMenuElement(frameItem, 20);

        ItemStack actorIcon = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta actorMeta = actorIcon.getItemMeta();
        actorMeta.setDisplayName(ChatColor.GREEN + "Scene Actors");
        actorMeta.setLore(Arrays.asList(ChatColor.WHITE + "View the list of Scene Actors and",
                ChatColor.WHITE + "edit their frames."));
        actorIcon.setItemMeta(actorMeta);
        MenuItem actorItem = new MenuItem(actorIcon);
        CodeSnip actorSnip = new CodeSnip() {
            @Override
            public void run() {
                openActorList(0);
            }
        };
        actorItem.setAction(actorSnip);
        page.setMenuElement(actorItem, 22);

        ItemStack summaryIcon = new ItemStack(Material.KNOWLEDGE_BOOK);
        ItemMeta summaryMeta = summaryIcon.getItemMeta();
        summaryMeta.setDisplayName(ChatColor.GREEN + "Scene Summary");
        summaryMeta.setLore(Arrays.asList(ChatColor.WHITE + "Add and remove Scene Summary entries,",
                ChatColor.WHITE + "which will be told to the player whenever",
                ChatColor.WHITE + "they skip the cutscene"));
        summaryIcon.setItemMeta(summaryMeta);
        MenuItem summaryItem = new MenuItem(summaryIcon);
        CodeSnip summarySnip = new CodeSnip() {
            @Override
            public void run() {
                openSummaryList(0);
            }
        };
        summaryItem.setAction(summarySnip);
        page.setMenuElement(summaryItem, 24);

        page.displayMenu();
    }

    /**
     * The row count is 1 + size/7, capped at 4, and the page adds a border row above and below.
     * For example, 10 entries give 2 rows and 36 slots. 7 entries also give 2 rows, so the second
     * row stays empty. 30 entries hit the cap at 4 rows and 54 slots. There are no page arrows
     * here, so at most the 28 entries from startingIndex onward appear.
     */
    public void openSummaryList(int startingIndex) {
        int summarySize = mScene.mSummary.size();
        int rows = 1 + ((summarySize) / 7);
        if (rows > 4) rows = 4;
        MenuPage page = new MenuPage(mPlayer, "Summary List", 9 * 2 + rows * 9);

        // Six rows cover the largest page: four content rows plus two borders. Rows below the
        // bottom border are left null.
        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        // Bottom border row. Because rows is at most 4, its index is at most 5, which is still
        // inside the six-row array.
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        // row and index give the grid position. The slot is 1 + row*9 + index, so the first entry
        // lands at slot 10 and the seventh at 16. Then the counters wrap, and the eighth entry
        // lands at 19. Columns 0 and 8, the side borders, are never used.
        int row = 1, index = 0;
        // Stops after 28 entries or at the end of the list, whichever comes first.
        for (int i = startingIndex; i < (startingIndex + 7 * 4) && i < summarySize; i++) {
            lore.clear();
            String entry = mScene.mSummary.get(i);

            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            // The label is the 1-based position in mSummary, so labels after a removed entry move
            // down by one on the rebuilt page.
            meta.setDisplayName(ChatColor.YELLOW + "Entry #" + (i + 1));

            // The entry text is wrapped by Utils.getSplitLore with width 25. Each piece is
            // indented and greyed before the blank line and the remove hint.
            for (String str : Utils.getSplitLore(entry, 25)) {
                lore.add(" " + ChatColor.GRAY + str);
            }
            lore.add("");

            lore.add(ChatColor.RED + "Click to remove");
            meta.setLore(lore);

            item.setItemMeta(meta);
            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run() {
                    // remove(Object) drops the first element equal to this text. So if the summary
                    // holds the same text twice, the earlier copy is removed, whichever one was
                    // clicked. The page is then rebuilt at the same offset.
                    mScene.mSummary.remove(entry);
                    openSummaryList(startingIndex);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "Summary Entry removed.");
                }
            };
            menuItem.setAction(snip);
            // index is read and then incremented. The check below compares the incremented value.
            page.setMenuElement(menuItem, 1 + row * 9 + index++);
            // After the seventh item in a row, index%7 is 0, so placement moves to column 1 of the
            // next row.
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        // The add button goes to slot 7 in the top border row. The diagram filled that row before
        // this item was set there.
        ItemStack addIcon = new ItemStack(Material.MOJANG_BANNER_PATTERN);
        ItemMeta addMeta = addIcon.getItemMeta();
        addMeta.setDisplayName(ChatColor.GREEN + "Add new Summary Entry");
        addMeta.setLore(Arrays.asList(ChatColor.WHITE + "Adds in a Summary Entry using your",
                ChatColor.WHITE + "Command Block Workstation.",
                ChatColor.WHITE + "Be sure you have a workstation targeted!"));
        addIcon.setItemMeta(addMeta);
        MenuItem addItem = new MenuItem(addIcon);
        CodeSnip addSnip = new CodeSnip() {
            @Override
            public void run() {
                // The workstation is looked up by the player's UUID on each click. If it is null
                // or fails verifyWorkstation, the player gets the not-targeted message and the
                // summary is unchanged.
                FileWorkstation workstation = mPlugin.mContentTaskManager.getWorkstation(mPlayer.getUniqueId());
                if (workstation != null && workstation.verifyWorkstation()) {
                    // As in the other workstation buttons here, refreshWorkstation runs before the
                    // entry is read.
                    workstation.refreshWorkstation();

                    String entry = workstation.getEntry();

                    // The text is appended to the end of mSummary. The page is then reopened at
                    // the same offset so the new entry shows if it falls within the visible 28.
                    mScene.mSummary.add(entry);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 1.15f);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.GREEN + "Summary entry added!");
                    openSummaryList(startingIndex);
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "You do not have a workstation targeted!");
                }
            }
        };
        addItem.setAction(addSnip);
        page.setMenuElement(addItem, 7);

        page.displayMenu();
    }

    /**
     * The title shows the 1-based range on this page. With 40 frames and startingIndex 28, min is
     * 29 and max is clamped from 56 down to 40, giving "#29-40". With no frames, min is 1 and max
     * clamps to 0.
     */
    public void openSceneFrames(int startingIndex) {
        // A copy of mFrames used only for its size; the frames themselves are read from
        // mScene.mFrames by index.
        List<Frame> frameNumbers = new ArrayList<>(mScene.mFrames);
        int frames = frameNumbers.size();
        // Same rule as the summary list: 1 + count/7 rows, capped at 4. With 28 or more frames,
        // every page of this menu is 54 slots.
        int rows = 1 + (frames / 7);
        if (rows > 4) rows = 4;
        int min = startingIndex + 1;
        int max = startingIndex + 7 * 4;
        if (max >= mScene.mFrames.size()) {
            max = mScene.mFrames.size();
        }
        MenuPage page = new MenuPage(mPlayer, "Scene Frames [ID: " + mScene.mId + ",#" + min + "-" + max + "]", 9 * 2 + (rows * 9));

        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        int row = 1, index = 0;
        // Each page covers at most 28 frames, from startingIndex up to the list end.
        for (int i = startingIndex; i < (startingIndex + 7 * 4) && i < frames; i++) {
            lore.clear();

            Frame frame = mScene.mFrames.get(i);
            // PAPER marks a frame that has neither a message nor a camera point, and MAP marks one
            // that has either. The camera point is resolved against mScene.mOrigin, as in the
            // check further down.
            Material material = (frame.mMessage == null && frame.getCameraPosition(mScene.mOrigin) == null) ?
                    Material.PAPER : Material.MAP;
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            // Shows the frame's own mFrameNumber, which is not necessarily its position in the
            // list.
            meta.setDisplayName(ChatColor.DARK_GREEN + "Frame " + ChatColor.GREEN + "#" + frame.mFrameNumber);

            if (frame.mMessage != null) {
                lore.add(ChatColor.DARK_AQUA + "Message:");
                for (String str : Utils.getSplitLore(frame.mMessage, 30)) {
                    // Each wrapped piece has its & colour codes translated, so the message appears
                    // in the lore with its colours.
                    lore.add(" " + ChatColor.translateAlternateColorCodes('&', str));
                }
            } else {
                lore.add(ChatColor.DARK_AQUA + "Message: " + ChatColor.GRAY + "None...");
            }

            // Only whether a camera point exists is shown, not its coordinates.
            if (frame.getCameraPosition(mScene.mOrigin) != null) {
                lore.add(ChatColor.GREEN + "Camera Point set");
            }

            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run() {
                    // The back callback reopens this list at the same startingIndex, so leaving
                    // the frame editor returns the player to the page they left.
                    openSceneFrame(frame, () -> openSceneFrames(startingIndex));
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, 1 + row * 9 + index++);
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        // The Next arrow shows only when frames remain after this page. With 60 frames and
        // startingIndex 28, nextIndex is 56 and 56 < 60, so it shows. From 56, nextIndex is 84 and
        // it is hidden.
        int nextIndex = (startingIndex + 7 * 4);
        if (nextIndex < frames) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            CodeSnip nextSnip = new CodeSnip() {
                @Override
                public void run() {
                    openSceneFrames(nextIndex);
                }
            };
            nextItem.setAction(nextSnip);
            // inv.getSize() - 1 is the bottom-right corner of the page, inside the bottom border
            // row.
            page.setMenuElement(nextItem, page.inv.getSize() - 1);
        }
        // prevIndex is negative on the first page, which hides the arrow. From startingIndex 28 it
        // is 0, so the arrow leads back to the first page.
        int prevIndex = (startingIndex - 7 * 4);
        if (prevIndex >= 0) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            CodeSnip nextSnip = new CodeSnip() {
                @Override
                public void run() {
                    openSceneFrames(prevIndex);
                }
            };
            nextItem.setAction(nextSnip);
            // inv.getSize() - 9 is the first slot of the bottom row, the bottom-left corner,
            // opposite the Next arrow.
            page.setMenuElement(nextItem, page.inv.getSize() - 9);
        }

        page.displayMenu();
    }

    /**
     * Same grid rule as the summary list and no page arrows, so only actors from startingIndex to
     * startingIndex + 27 appear. The hub always passes 0.
     */
    public void openActorList(int startingIndex) {
        int actorsSize = mScene.mActors.size();
        int rows = 1 + (actorsSize / 7);
        if (rows > 4) rows = 4;
        MenuPage page = new MenuPage(mPlayer, "Actors List", 9 * 2 + rows * 9);

        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        int row = 1, index = 0;
        for (int i = startingIndex; i < (startingIndex + 7 * 4) && i < actorsSize; i++) {
            lore.clear();

            Actor actor = mScene.mActors.get(i);
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.YELLOW + actor.mId);

            // Shows the size of the actor's frame map, which is the number of recorded frames.
            lore.add(ChatColor.DARK_GREEN + "Total Frames: " + ChatColor.GREEN + actor.mFrames.size());

            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run() {
                    // The actor editor has no Exit button, so this list is not reopened from it.
                    openActorEditor(actor);
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, 1 + row * 9 + index++);
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        page.displayMenu();
    }

    /**
     * 36-slot page for one Actor. Buttons sit at 11, 13 and 15 in row 1, at 20 and 22 in row 2,
     * and Delete at 34 in the bottom border row. Each toggle flips a field on the Actor and
     * rebuilds this page, so the lore shows the new value.
     */
    public void openActorEditor(Actor actor) {
        MenuPage page = new MenuPage(mPlayer, "Actor Editor [ID: " + actor.mId + "]", 9 * 4);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]{
                        {true, true, true, true, true, true, true, true, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, true, true, true, true, true, true, true, true}
                });

        ItemStack frameIcon = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta frameMeta = frameIcon.getItemMeta();
        frameMeta.setDisplayName(ChatColor.GREEN + "Edit Actor Frames");
        frameMeta.setLore(Arrays.asList(ChatColor.WHITE + "View and edit the Actor's Frames.",
                ChatColor.DARK_GREEN + "Total Frames: " + ChatColor.GREEN + actor.mFrames.size()));
        frameIcon.setItemMeta(frameMeta);
        MenuItem frameItem = new MenuItem(frameIcon);
        CodeSnip frameSnip = new CodeSnip() {
            @Override
            public void run() {
                // Actor frames open at offset 0; that list's back callback returns to the list,
                // not to this editor.
                openActorFrames(actor, 0);
            }
        };
        frameItem.setAction(frameSnip);
        page.setMenuElement(frameItem, 11);

        ItemStack skinIcon = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta skinMeta = skinIcon.getItemMeta();
        skinMeta.setDisplayName(ChatColor.GREEN + "Set Skin");
        skinMeta.setLore(Arrays.asList(ChatColor.WHITE + "Sets the skin of the Actor",
                ChatColor.WHITE + "using a playerhead held in your",
                ChatColor.WHITE + "hand.",
                ChatColor.GOLD + "Right click to clear skin.",
                ChatColor.DARK_AQUA + "Skin Set: "
                        + ChatColor.YELLOW + (actor.mSkinData != null && actor.mSkinSignature != null)));
        skinIcon.setItemMeta(skinMeta);
        MenuItem skinItem = new MenuItem(skinIcon);
        CodeSnip skinSnip = new CodeSnip() {
            // Overrides the ClickType form of run so that right clicks can be handled apart from
            // other clicks.
            @Override
            public void run(ClickType type) {
                // A right click clears both skin fields at once, even when no head is held, then
                // rebuilds the page.
                if (type.isRightClick()) {
                    actor.mSkinData = null;
                    actor.mSkinSignature = null;
                    openActorEditor(actor);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                    return;
                }
                // Any other click reads the main-hand item. If that item is not a player head,
                // nothing changes and the page is not rebuilt.
                ItemStack item = mPlayer.getInventory().getItemInMainHand();
                if (item.getType() == Material.PLAYER_HEAD) {
                    // Reads the head's NBT through SkullOwner, then Properties, then the textures
                    // list. It takes the first compound in that list and copies its Value into
                    // mSkinData and its Signature into mSkinSignature.
                    NBTItem nbt = new NBTItem(item);
                    NBTCompound skull = nbt.getCompound("SkullOwner");
                    NBTCompoundList compList = skull.getCompound("Properties").getCompoundList("textures");
                    skull.getCompound("Properties").getCompound("textures");
                    NBTListCompound textures = compList.get(0);

                    String sign = textures.getString("Signature");
                    String data = textures.getString("Value");

                    actor.mSkinData = data;
                    actor.mSkinSignature = sign;
                    openActorEditor(actor);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                }
            }
        };
        skinItem.setAction(skinSnip);
        page.setMenuElement(skinItem, 13);

        ItemStack copyIcon = new ItemStack(Material.ENDER_PEARL);
        ItemMeta copyMeta = copyIcon.getItemMeta();
        copyMeta.setDisplayName(ChatColor.GREEN + "Toggle Viewer Copy");
        copyMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles on/off on whether or not",
                ChatColor.WHITE + "this Actor will copy the look of the",
                ChatColor.WHITE + "Viewer, including skin and equipment.",
                ChatColor.DARK_AQUA + "Copy Viewer: " + actor.mCopyViewer));
        copyIcon.setItemMeta(copyMeta);
        MenuItem copyItem = new MenuItem(copyIcon);
        CodeSnip copySnip = new CodeSnip() {
            @Override
            public void run() {
                // Flips whether this actor copies the viewer, then rebuilds so the Copy Viewer
                // line shows the new value.
                actor.mCopyViewer = !actor.mCopyViewer;
                openActorEditor(actor);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        copyItem.setAction(copySnip);
        page.setMenuElement(copyItem, 15);

        ItemStack prevIcon = new ItemStack(Material.MAGENTA_GLAZED_TERRACOTTA);
        ItemMeta prevMeta = prevIcon.getItemMeta();
        prevMeta.setDisplayName(ChatColor.GREEN + "Start At Previous Frame");
        prevMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles on/off on whether or not",
                ChatColor.WHITE + "when beginning to record this actor, it",
                ChatColor.WHITE + "will start at its previous frame.",
                ChatColor.DARK_AQUA + "Start Previous: " + actor.mStartPrevious));
        prevIcon.setItemMeta(prevMeta);
        MenuItem prevItem = new MenuItem(prevIcon);
        CodeSnip prevSnip = new CodeSnip() {
            @Override
            public void run() {
                // Flips mStartPrevious the same way; the lore line is read back from the actor on
                // the rebuild.
                actor.mStartPrevious = !actor.mStartPrevious;
                openActorEditor(actor);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        prevItem.setAction(prevSnip);
        page.setMenuElement(prevItem, 20);

        ItemStack velIcon = new ItemStack(Material.FEATHER);
        ItemMeta velMeta = velIcon.getItemMeta();
        velMeta.setDisplayName(ChatColor.GREEN + "Velocity Controls");
        velMeta.setLore(Arrays.asList(ChatColor.WHITE + "Adds on velocity controls to this actor",
                ChatColor.WHITE + "that allows you to control your velocity",
                ChatColor.WHITE + "when scrolling to specific frames."));
        velIcon.setItemMeta(velMeta);
        MenuItem velItem = new MenuItem(velIcon);
        CodeSnip velSnip = new CodeSnip() {
            @Override
            public void run() {
                // Moves to the velocity slot page; that page has no way back to this editor.
                openVelocityMenu(actor);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        velItem.setAction(velSnip);
        page.setMenuElement(velItem, 22);

        ItemStack deleteIcon = new ItemStack(Material.HOPPER);
        ItemMeta deleteMeta = deleteIcon.getItemMeta();
        deleteMeta.setDisplayName(ChatColor.RED + "Delete Actor");
        deleteIcon.setItemMeta(deleteMeta);
        MenuItem deleteItem = new MenuItem(deleteIcon);
        CodeSnip deleteSnip = new CodeSnip() {
            @Override
            public void run() {
                // removePlayer runs before the actor is taken out of mScene.mActors. The inventory
                // is then closed rather than reopening a page for an actor the scene no longer
                // holds.
                actor.removePlayer();
                mScene.mActors.remove(actor);
                mPlayer.closeInventory();
                mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 0.75f);
            }
        };
        deleteItem.setAction(deleteSnip);
        page.setMenuElement(deleteItem, 34);

        page.displayMenu();
    }

    /**
     * Actor frames are kept in a map keyed by frame number. The key set is copied into a list so
     * that position i can address the i-th key. The order of that list follows the map's iteration
     * order.
     */
    public void openActorFrames(Actor actor, int startingIndex) {
        List<Integer> frameNumbers = new ArrayList<>(actor.mFrames.keySet());
        int frames = frameNumbers.size();
        int rows = 1 + (frames / 7);
        if (rows > 4) rows = 4;
        MenuPage page = new MenuPage(mPlayer, "Actor Frames [ID: " + actor.mId + "]", 9 * 2 + (rows * 9));

        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        int row = 1, index = 0;
        for (int i = startingIndex; i < (startingIndex + 7 * 4) && i < frames; i++) {
            lore.clear();

            // Converts list position i to the frame key, then fetches the frame stored under it.
            ActorFrame frame = actor.mFrames.get(frameNumbers.get(i));
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.DARK_GREEN + "Frame " + ChatColor.GREEN + "#" + frame.mFrameNumber);

            // These four lines summarise the frame: two booleans, whether an equipment snapshot
            // exists, and the number of effects.
            lore.add(ChatColor.DARK_AQUA + "Hand Swing: " + ChatColor.YELLOW + frame.mHandSwing);
            lore.add(ChatColor.DARK_AQUA + "Hurt Effect: " + ChatColor.YELLOW + frame.mHurtEffect);
            lore.add(ChatColor.DARK_AQUA + "Equipment Switch: " + ChatColor.YELLOW + (frame.mEquipment != null));
            lore.add(ChatColor.DARK_AQUA + "Actor Effects: " + ChatColor.YELLOW + frame.mEffects.size());

            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run() {
                    // The back callback reopens this list for the same actor at the same offset.
                    openActorFrame(frame, () -> openActorFrames(actor, startingIndex));
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, 1 + row * 9 + index++);
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        // Page arrows follow the same rule as the scene frame list: Next in the last slot when
        // frames remain, Previous in the bottom-left slot when startingIndex is at least 28.
        int nextIndex = (startingIndex + 7 * 4);
        if (nextIndex < frames) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            CodeSnip nextSnip = new CodeSnip() {
                @Override
                public void run() {
                    openActorFrames(actor, nextIndex);
                }
            };
            nextItem.setAction(nextSnip);
            page.setMenuElement(nextItem, page.inv.getSize() - 1);
        }
        int prevIndex = (startingIndex - 7 * 4);
        if (prevIndex >= 0) {
            ItemStack nextArrow = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            CodeSnip nextSnip = new CodeSnip() {
                @Override
                public void run() {
                    openActorFrames(actor, prevIndex);
                }
            };
            nextItem.setAction(nextSnip);
            page.setMenuElement(nextItem, page.inv.getSize() - 9);
        }

        page.displayMenu();
    }

    /**
     * 45-slot editor for one ActorFrame with a three-row interior. Hand swing, hurt, equipment and
     * effects sit at 20 to 23. Sitting, sneak, die and sleep sit at 28, 30, 32 and 34. Exit is at
     * slot 40, the size minus 5, in the middle of the bottom row. onBack may be null, in which
     * case Exit just closes the inventory.
     */
    public void openActorFrame(ActorFrame frame, SkillMenu.OnBack onBack) {
        MenuPage page = new MenuPage(mPlayer, "Actor Frame Editor [Frame #" + frame.mFrameNumber + "]", 9 * 5);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]{
                        {true, true, true, true, true, true, true, true, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, true, true, true, true, true, true, true, true}
                });

        ItemStack handIcon = new ItemStack(Material.IRON_SWORD);
        ItemMeta handMeta = handIcon.getItemMeta();
        handMeta.setDisplayName(ChatColor.GREEN + "Toggle Hand Swing");
        handMeta.setLore(Arrays.asList(ChatColor.DARK_AQUA + "Toggled: " + ChatColor.YELLOW + frame.mHandSwing));
        handIcon.setItemMeta(handMeta);
        MenuItem handItem = new MenuItem(handIcon);
        CodeSnip handSnip = new CodeSnip() {
            @Override
            public void run() {
                // Each of the six toggles on this page works the same way: flip the boolean,
                // rebuild the page with the same onBack so its lore updates, and play a click
                // sound.
                frame.mHandSwing = !frame.mHandSwing;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        handItem.setAction(handSnip);
        page.setMenuElement(handItem, 20);

        ItemStack hurtIcon = new ItemStack(Material.REDSTONE);
        ItemMeta hurtMeta = hurtIcon.getItemMeta();
        hurtMeta.setDisplayName(ChatColor.GREEN + "Toggle Hurt Effect");
        hurtMeta.setLore(Arrays.asList(ChatColor.DARK_AQUA + "Toggled: " + ChatColor.YELLOW + frame.mHurtEffect));
        hurtIcon.setItemMeta(hurtMeta);
        MenuItem hurtItem = new MenuItem(hurtIcon);
        CodeSnip hurtSnip = new CodeSnip() {
            @Override
            public void run() {
                frame.mHurtEffect = !frame.mHurtEffect;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        hurtItem.setAction(hurtSnip);
        page.setMenuElement(hurtItem, 21);

        ItemStack equipIcon = new ItemStack(Material.DIAMOND_CHESTPLATE);
        ItemMeta equipMeta = equipIcon.getItemMeta();
        equipMeta.setDisplayName(ChatColor.GREEN + "Set Equipment");
        equipMeta.setLore(Arrays.asList(ChatColor.WHITE + "Sets the Actor's equipment on",
                ChatColor.WHITE + "this frame. This will persist",
                ChatColor.WHITE + "through the next frames until set",
                ChatColor.WHITE + "again.",
                ChatColor.WHITE + "Right Click to clear change.",
                ChatColor.DARK_AQUA + "Equipment Change: " + ChatColor.YELLOW + (frame.mEquipment != null)));
        equipIcon.setItemMeta(equipMeta);
        MenuItem equipItem = new MenuItem(equipIcon);
        CodeSnip equipSnip = new CodeSnip() {
            @Override
            public void run(ClickType click) {
                // Left clicks, including shift-left, and any click that is neither left nor right,
                // such as a middle click, store a snapshot of the player's equipment. Only a right
                // click clears it. The array order is boots, leggings, chestplate, helmet, main
                // hand, off hand, so index 0 is boots and index 5 is the off hand.
                if (click.isLeftClick()) {
                    EntityEquipment equipment = mPlayer.getEquipment();
                    frame.mEquipment = new ItemStack[]{
                            equipment.getBoots(),
                            equipment.getLeggings(),
                            equipment.getChestplate(),
                            equipment.getHelmet(),
                            equipment.getItemInMainHand(),
                            equipment.getItemInOffHand()};
                } else if (click.isRightClick()) {
                    // null means no equipment change on this frame, which is what the Equipment
                    // Change line tests with its null check.
                    frame.mEquipment = null;
                } else {
                    EntityEquipment equipment = mPlayer.getEquipment();
                    frame.mEquipment = new ItemStack[]{
                            equipment.getBoots(),
                            equipment.getLeggings(),
                            equipment.getChestplate(),
                            equipment.getHelmet(),
                            equipment.getItemInMainHand(),
                            equipment.getItemInOffHand()};
                }
                // Rebuilt after any of the three branches so the Equipment Change line reflects
                // the result.
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        equipItem.setAction(equipSnip);
        page.setMenuElement(equipItem, 22);

        ItemStack effectIcon = new ItemStack(Material.NETHER_STAR);
        ItemMeta effectMeta = effectIcon.getItemMeta();
        effectMeta.setDisplayName(ChatColor.GREEN + "Open Actor Effects Menu");
        effectMeta.setLore(Arrays.asList(ChatColor.WHITE + "View, create, and edit Actor Effects."));
        effectIcon.setItemMeta(effectMeta);
        MenuItem effectItem = new MenuItem(effectIcon);
        CodeSnip effectSnip = new CodeSnip() {
            @Override
            public void run() {
                // The effects list starts at offset 0. Its back callback reopens this frame editor
                // with the original onBack, so repeated Exit clicks walk back up the chain of
                // pages.
                openActorEffectsMenu(frame, 0, () -> openActorFrame(frame, onBack));
            }
        };
        effectItem.setAction(effectSnip);
        page.setMenuElement(effectItem, 23);

        ItemStack sittingIcon = new ItemStack(Material.SADDLE);
        ItemMeta sittingMeta = sittingIcon.getItemMeta();
        sittingMeta.setDisplayName(ChatColor.GREEN + "Toggle Sitting");
        sittingMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles the Actor's Sitting here.",
                ChatColor.WHITE + "Only works for Player actors.",
                ChatColor.DARK_AQUA + "Sitting: " + ChatColor.YELLOW + frame.mSitting));
        sittingIcon.setItemMeta(sittingMeta);
        MenuItem sittingItem = new MenuItem(sittingIcon);
        CodeSnip sittingSnip = new CodeSnip() {
            @Override
            public void run() {
                frame.mSitting = !frame.mSitting;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        sittingItem.setAction(sittingSnip);
        page.setMenuElement(sittingItem, 28);

        ItemStack sneakIcon = new ItemStack(Material.IRON_HORSE_ARMOR);
        ItemMeta sneakMeta = sneakIcon.getItemMeta();
        sneakMeta.setDisplayName(ChatColor.GREEN + "Toggle Sneak");
        sneakMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles the Actor's Sneak here.",
                ChatColor.WHITE + "Only works for Player actors.",
                ChatColor.DARK_AQUA + "Sneak: " + ChatColor.YELLOW + frame.mSneaking));
        sneakIcon.setItemMeta(sneakMeta);
        MenuItem sneakItem = new MenuItem(sneakIcon);
        CodeSnip sneakSnip = new CodeSnip() {
            @Override
            public void run() {
                frame.mSneaking = !frame.mSneaking;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        sneakItem.setAction(sneakSnip);
        page.setMenuElement(sneakItem, 30);

        ItemStack dieIcon = new ItemStack(Material.SKELETON_SKULL);
        ItemMeta dieMeta = dieIcon.getItemMeta();
        dieMeta.setDisplayName(ChatColor.GREEN + "Toggle Die");
        dieMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles the Actor's death here.",
                ChatColor.DARK_AQUA + "Die: " + ChatColor.YELLOW + frame.mDied));
        dieIcon.setItemMeta(dieMeta);
        MenuItem dieItem = new MenuItem(dieIcon);
        CodeSnip dieSnip = new CodeSnip() {
            @Override
            public void run() {
                frame.mDied = !frame.mDied;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        dieItem.setAction(dieSnip);
        page.setMenuElement(dieItem, 32);

        ItemStack sleepIcon = new ItemStack(Material.BLUE_BED);
        ItemMeta sleepMeta = sleepIcon.getItemMeta();
        sleepMeta.setDisplayName(ChatColor.GREEN + "Toggle Sleep");
        sleepMeta.setLore(Arrays.asList(ChatColor.WHITE + "Toggles the Actor's sleep here.",
                ChatColor.WHITE + "Only works for Player actors.",
                ChatColor.DARK_AQUA + "Sleep: " + ChatColor.YELLOW + frame.mSleep));
        sleepIcon.setItemMeta(sleepMeta);
        MenuItem sleepItem = new MenuItem(sleepIcon);
        CodeSnip sleepSnip = new CodeSnip() {
            @Override
            public void run() {
                frame.mSleep = !frame.mSleep;
                openActorFrame(frame, onBack);
                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
            }
        };
        sleepItem.setAction(sleepSnip);
        page.setMenuElement(sleepItem, 34);

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        CodeSnip backSnip = new CodeSnip() {
            @Override
            public void run() {
                // Here onBack is a SkillMenu.OnBack, unlike the Runnable that openSceneFrame
                // takes. A null callback closes the inventory instead.
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    mPlayer.closeInventory();
                }
            }
        };
        backItem.setAction(backSnip);
        page.setMenuElement(backItem, page.inv.getSize() - 5);

        page.displayMenu();
    }

    /**
     * 27-slot page with no filler diagram. Buttons are made for array indices 1 through length -
     * 2, so the first and last entries of mVelocity get no button. The slot and the index rise
     * together from 1, and the label shows slot + 1, so index 1 appears at slot 1 as "Velocity
     * Slot 2".
     */
    public void openVelocityMenu(Actor actor) {
        MenuPage page = new MenuPage(mPlayer, "Actor Velocity Menu", 9 * 3);

        List<String> lore = new ArrayList<>();

        int slot = 1;
        for (int i = 1; i < actor.mVelocity.length - 1; i++) {
            ActorVelocity v = actor.mVelocity[i];
            Material mat = Material.PAPER;
            // BOOK marks a slot that holds an ActorVelocity, and PAPER marks an empty one.
            if (v != null) mat = Material.BOOK;
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.AQUA + "Velocity Slot " + (slot + 1));

            lore.clear();
            lore.addAll(Arrays.asList(ChatColor.GREEN + "Sets a velocity movement when",
                    ChatColor.GREEN + "you select that slot on your",
                    ChatColor.GREEN + "hotbar."));
            meta.setLore(lore);

            item.setItemMeta(meta);
            // A final copy of the loop counter so that the anonymous class can capture it.
            int _i = i;
            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run(ClickType click) {
                    // Only a plain ClickType.RIGHT clears the slot; shift-right falls through to
                    // the editor path. The confirmation goes out through sendMessage rather than
                    // FormattedMessage, and the page is then rebuilt.
                    if (click == ClickType.RIGHT) {
                        actor.mVelocity[_i] = null;
                        mPlayer.sendMessage(ChatColor.GREEN + "Velocity Slot cleared!");
                        openVelocityMenu(actor);
                        return;
                    }
                    // Any other click creates the ActorVelocity on first use, then hands the
                    // stored object to its static editor. This menu is not reopened, so the editor
                    // page replaces it.
                    if (actor.mVelocity[_i] == null) actor.mVelocity[_i] = new ActorVelocity(mPlugin);
                    ActorVelocity.openVelocityEditor(mPlayer, actor.mVelocity[_i]);
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, slot++);
        }

        page.displayMenu();
    }

    /**
     * 36-slot editor for one scene Frame: message at 20, camera at 22, instant teleport at 24, and
     * Exit at 31 in the bottom border. onBack is a plain Runnable here; if it is null, Exit closes
     * the inventory.
     */
    public void openSceneFrame(Frame frame, Runnable onBack) {
        MenuPage page = new MenuPage(mPlayer, "Scene Frame Editor [Frame #" + frame.mFrameNumber + "]", 9 * 4);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler),
                new Boolean[][]{
                        {true, true, true, true, true, true, true, true, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, false, false, false, false, false, false, false, true},
                        {true, true, true, true, true, true, true, true, true}
                });

        List<String> messageLore = new ArrayList<>();
        messageLore.addAll(Arrays.asList(ChatColor.WHITE + "Sets the message sent to the player using",
                ChatColor.WHITE + "your Command Block Workstation.",
                ChatColor.WHITE + "Be sure you have a workstation targeted!",
                ChatColor.GOLD + "Right Click to clear message"));
        if (frame.mMessage != null) {
            messageLore.add(ChatColor.DARK_AQUA + "Message:");
            // Each wrapped line after the first is prefixed with getLastColors of the previous raw
            // piece, and the combined text then has its & codes translated. The first line gets no
            // prefix.
            String lastLine = null;
            for (String str : Utils.getSplitLore(frame.mMessage, 30)) {
                messageLore.add(" " + ChatColor.translateAlternateColorCodes('&',
                        ((lastLine != null) ? ChatColor.getLastColors(lastLine) : "") + str));
                lastLine = str;
            }
        } else {
            messageLore.add(ChatColor.DARK_AQUA + "Message: " + ChatColor.GRAY + "No message...");
        }

        ItemStack messageIcon = new ItemStack(Material.MOJANG_BANNER_PATTERN);
        ItemMeta messageMeta = messageIcon.getItemMeta();
        messageMeta.setDisplayName(ChatColor.GREEN + "Set Frame Message");
        messageMeta.setLore(messageLore);
        messageIcon.setItemMeta(messageMeta);
        MenuItem messageItem = new MenuItem(messageIcon);
        CodeSnip messageSnip = new CodeSnip() {
            @Override
            public void run(ClickType type) {
                // A right click clears the message and rebuilds the page before any workstation
                // lookup, so clearing works without a targeted workstation.
                if (type.isRightClick()) {
                    frame.mMessage = null;
                    openSceneFrame(frame, onBack);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.GOLD + "Message cleared!");
                    return;
                }
                FileWorkstation workstation = mPlugin.mContentTaskManager.getWorkstation(mPlayer.getUniqueId());
                // Without a workstation, or if verification fails, the message is left as it was
                // and the player is told nothing is targeted.
                if (workstation != null && workstation.verifyWorkstation()) {
                    workstation.refreshWorkstation();

                    String entry = workstation.getEntry();
                    // An empty or null entry ends the click silently: the old message is kept, no
                    // chat line is sent and the page is not rebuilt.
                    if (entry == null || entry.isEmpty()) return;

                    frame.mMessage = entry;
                    openSceneFrame(frame, onBack);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.GREEN + "Message set!");
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "You do not have a workstation targeted!");
                }
            }
        };
        messageItem.setAction(messageSnip);
        // Slot 20 is row 2, column 2; the three frame buttons share row 2 at 20, 22 and 24.
        page.setMenuElement(messageItem, 20);

        ItemStack cameraIcon = new ItemStack(Material.ENDER_EYE);
        ItemMeta cameraMeta = cameraIcon.getItemMeta();
        cameraMeta.setDisplayName(ChatColor.GREEN + "Set Camera Position");
        cameraMeta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&fSets the position of the"),
                ChatColor.translateAlternateColorCodes('&', "&fCamera on this frame."),
                ChatColor.translateAlternateColorCodes('&', "&fThe Camera will automatically"),
                ChatColor.translateAlternateColorCodes('&', "&finterpolate between points so"),
                ChatColor.translateAlternateColorCodes('&', "&flong as the point isn't an"),
                ChatColor.translateAlternateColorCodes('&', "&fInstant TP position."),
                ChatColor.translateAlternateColorCodes('&', "&6Right Click to clear the point."),
                ChatColor.translateAlternateColorCodes('&', "&6Shift Click to teleport to this point."),
                ChatColor.translateAlternateColorCodes('&', "&3Position Set: &e" + (frame.getCameraPosition(mPlayer.getLocation()) != null))));
        cameraIcon.setItemMeta(cameraMeta);
        MenuItem cameraItem = new MenuItem(cameraIcon);
        CodeSnip cameraSnip = new CodeSnip() {
            @Override
            public void run(ClickType type) {
                // The stored point is resolved against the scene origin. A shift click with a
                // point teleports the player there and returns. A shift click without a point
                // falls through, so shift-left sets the point and shift-right clears it. A middle
                // click does nothing.
                Location loc = frame.getCameraPosition(mScene.mOrigin);
                if (type.isShiftClick() && loc != null) {
                    mPlayer.teleport(loc);
                    openSceneFrame(frame, onBack);
                    mPlayer.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1.4f);
                    return;
                }
                if (type.isLeftClick()) {
                    // Stores the player's current location as this frame's camera point, then
                    // rebuilds so the Position Set line updates.
                    frame.setCameraPosition(mPlayer.getLocation());
                    openSceneFrame(frame, onBack);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.GREEN + "Camera Position set!");
                } else if (type.isRightClick()) {
                    // Passing null removes the point, after which getCameraPosition on the scene
                    // list shows the frame as PAPER if it has no message either.
                    frame.setCameraPosition(null);
                    openSceneFrame(frame, onBack);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "Camera Position cleared.");
                }
            }
        };
        cameraItem.setAction(cameraSnip);
        page.setMenuElement(cameraItem, 22);

        ItemStack instantIcon = new ItemStack(Material.SPECTRAL_ARROW);
        ItemMeta instantMeta = instantIcon.getItemMeta();
        instantMeta.setDisplayName(ChatColor.GREEN + "Toggle Instant TP");
        instantMeta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&fToggles on/off on whether or"),
                ChatColor.translateAlternateColorCodes('&', "&fnot the camera will instantly"),
                ChatColor.translateAlternateColorCodes('&', "&fteleport to this point."),
                ChatColor.translateAlternateColorCodes('&', "&3Instant TP: &e" + frame.mCameraTP)));
        instantIcon.setItemMeta(instantMeta);
        MenuItem instantItem = new MenuItem(instantIcon);
        CodeSnip instantSnip = new CodeSnip() {
            @Override
            public void run(ClickType type) {
                // Flips on any click type and gives no sound or chat message, unlike the other
                // buttons on this page.
                frame.mCameraTP = !frame.mCameraTP;
                openSceneFrame(frame, onBack);
            }
        };
        instantItem.setAction(instantSnip);
        page.setMenuElement(instantItem, 24);

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        CodeSnip backSnip = new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.run();
                } else {
                    mPlayer.closeInventory();
                }
            }
        };
        backItem.setAction(backSnip);
        // getSize() - 5 is slot 31, the middle of the bottom row of this 36-slot page.
        page.setMenuElement(backItem, page.inv.getSize() - 5);

        page.displayMenu();
    }

    /**
     * Same grid rule as the other lists: 1 + count/7 rows capped at 4, and no page arrows, so at
     * most 28 effects from startingIndex appear. Add sits at slot 7 in the top border and Exit in
     * the middle of the bottom row.
     */
    public void openActorEffectsMenu(ActorFrame frame, int startingIndex, SkillMenu.OnBack onBack) {
        int effects = frame.mEffects.size();
        int rows = 1 + (effects / 7);
        if (rows > 4) rows = 4;
        MenuPage page = new MenuPage(mPlayer, "Actor Effects Menu", 9 * 2 + (rows * 9));

        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);

        page.setMenuElementDiagram(new MenuItem(filler), grid);

        List<String> lore = new ArrayList<>();
        int row = 1, index = 0;
        for (int i = startingIndex; i < (startingIndex + 7 * 4) && i < effects; i++) {
            ActorEffects effect = frame.mEffects.get(i);
            lore.clear();

            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            // The label is the 1-based list position, so labels renumber after an earlier effect
            // is deleted.
            meta.setDisplayName(ChatColor.GREEN + "Actor Effects #" + (i + 1));

            lore.add(ChatColor.DARK_AQUA + "Location Offset: " + ChatColor.YELLOW + effect.mOffset);
            lore.add(ChatColor.DARK_AQUA + "Effects: ");
            // Lists one line per action, using each action's own getString text.
            for (SpellActionBase action : effect.mActions.getActions()) {
                lore.add(ChatColor.YELLOW + " - " + action.getString());
            }

            meta.setLore(lore);
            item.setItemMeta(meta);

            MenuItem menuItem = new MenuItem(item);
            CodeSnip snip = new CodeSnip() {
                @Override
                public void run() {
                    // The back callback reopens this list at the same offset with the same onBack,
                    // so the chain back to the frame editor is kept.
                    openActorEffectsEditor(frame, effect, () -> openActorEffectsMenu(frame, startingIndex, onBack));
                }
            };
            menuItem.setAction(snip);
            page.setMenuElement(menuItem, 1 + row * 9 + index++);
            if (index % 7 == 0) {
                row++;
                index = 0;
            }
        }

        ItemStack addIcon = new ItemStack(Material.MOJANG_BANNER_PATTERN);
        ItemMeta addMeta = addIcon.getItemMeta();
        addMeta.setDisplayName(ChatColor.GREEN + "Add new Actor Effects");
        addMeta.setLore(Arrays.asList(ChatColor.WHITE + "Adds Actor Effects using your",
                ChatColor.WHITE + "Command Block Workstation.",
                ChatColor.WHITE + "Be sure you have a workstation targeted!"));
        addIcon.setItemMeta(addMeta);
        MenuItem addItem = new MenuItem(addIcon);
        CodeSnip addSnip = new CodeSnip() {
            @Override
            public void run() {
                FileWorkstation workstation = mPlugin.mContentTaskManager.getWorkstation(mPlayer.getUniqueId());
                // Same lookup as the other workstation buttons: a missing or unverified
                // workstation only sends the not-targeted message.
                if (workstation != null && workstation.verifyWorkstation()) {
                    workstation.refreshWorkstation();

                    String entry = workstation.getEntry();
                    // Text that is not a JSON array gives null here, so the player is told the
                    // format is invalid.
                    JsonArray json = parseJsonArray(entry);
                    if (json != null) {
                        try {
                            // Both constructors run before add, so if either one throws, mEffects
                            // is unchanged. The stack trace goes to the console, and the player
                            // gets no chat message and no page refresh.
                            SpellActions actions = new SpellActions(mPlugin, null, json);
                            ActorEffects actorEffects = new ActorEffects(actions);
                            frame.mEffects.add(actorEffects);
                            // Reopened at the same offset; a new effect beyond the 28 shown there
                            // does not appear on this page.
                            openActorEffectsMenu(frame, startingIndex, onBack);
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                                    ChatColor.GREEN + "Actor Effects created!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                                ChatColor.RED + "Invalid JSON Format!");
                    }
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "You do not have a workstation targeted!");
                }
            }
        };
        addItem.setAction(addSnip);
        page.setMenuElement(addItem, 7);

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        CodeSnip backSnip = new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    mPlayer.closeInventory();
                }
            }
        };
        backItem.setAction(backSnip);
        page.setMenuElement(backItem, page.inv.getSize() - 5);


        page.displayMenu();
    }

    /**
     * 36-slot page with no filler diagram: Sync at 18, Update at 20, Offset at 22, Delete at 24
     * and Exit at 31. Update reads effect JSON from the targeted workstation, and Sync writes this
     * effect's actions to it.
     */
    public void openActorEffectsEditor(ActorFrame frame, ActorEffects effects, SkillMenu.OnBack onBack) {
        MenuPage page = new MenuPage(mPlayer, "Actor Effects Editor", 9 * 4);

        ItemStack updateIcon = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta updateMeta = updateIcon.getItemMeta();
        updateMeta.setDisplayName(ChatColor.GREEN + "Update Actor Effects");
        updateMeta.setLore(Arrays.asList(ChatColor.WHITE + "Updates the effects using your",
                ChatColor.WHITE + "Command Block Workstation."));
        updateIcon.setItemMeta(updateMeta);
        MenuItem updateItem = new MenuItem(updateIcon);
        CodeSnip updateSnip = new CodeSnip() {
            @Override
            public void run() {
                FileWorkstation workstation = mPlugin.mContentTaskManager.getWorkstation(mPlayer.getUniqueId());
                if (workstation != null && workstation.verifyWorkstation()) {
                    workstation.refreshWorkstation();

                    String entry = workstation.getEntry();
                    JsonArray json = parseJsonArray(entry);
                    if (json != null) {
                        try {
                            SpellActions actions = new SpellActions(mPlugin, null, json);
                            // mActions is replaced only after SpellActions is built, so a failure
                            // while parsing keeps the old actions, and the error is printed to the
                            // console.
                            effects.mActions = actions;
                            openActorEffectsEditor(frame, effects, onBack);
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                                    ChatColor.GREEN + "Actor Effects updated!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                                ChatColor.RED + "Invalid JSON Format!");
                    }
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "You do not have a workstation targeted!");
                }
            }
        };
        updateItem.setAction(updateSnip);
        page.setMenuElement(updateItem, 20);

        ItemStack locIcon = new ItemStack(Material.ENDER_PEARL);
        ItemMeta locMeta = locIcon.getItemMeta();
        locMeta.setDisplayName(ChatColor.GREEN + "Change Location Offset");
        locMeta.setLore(Arrays.asList(ChatColor.DARK_AQUA + "Offset: " + ChatColor.YELLOW + effects.mOffset));
        locIcon.setItemMeta(locMeta);
        MenuItem locItem = new MenuItem(locIcon);
        CodeSnip locSnip = new CodeSnip() {
            @Override
            public void run() {
                // Cycles the offset index through 0, 1, 2 and back to 0. From index 2 the
                // increment gives 3, which wraps to 0. The new value comes from
                // LocationOffset.getOffset.
                int index = effects.mOffset.getIndex() + 1;
                if (index > 2) index = 0;
                effects.mOffset = LocationOffset.getOffset(index);
                openActorEffectsEditor(frame, effects, onBack);
                FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                        ChatColor.GREEN + "Changed Location Offset to " + ChatColor.YELLOW + effects.mOffset);
            }
        };
        locItem.setAction(locSnip);
        page.setMenuElement(locItem, 22);

        ItemStack delIcon = new ItemStack(Material.HOPPER);
        ItemMeta delMeta = delIcon.getItemMeta();
        delMeta.setDisplayName(ChatColor.RED + "Delete Actor Effects");
        delMeta.setLore(Arrays.asList(ChatColor.WHITE + "Deletes the Actor Effect."));
        delIcon.setItemMeta(delMeta);
        MenuItem delItem = new MenuItem(delIcon);
        CodeSnip delSnip = new CodeSnip() {
            @Override
            public void run() {
                // remove(Object) takes the first element equal to this effect out of the frame's
                // list.
                frame.mEffects.remove(effects);
                // Going back rebuilds the effects list, so the remaining effects renumber. Without
                // a callback, the inventory simply closes and no message is sent.
                if (onBack != null) {
                    onBack.onBack();
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "Deleted the Actor Effects");
                } else {
                    mPlayer.closeInventory();
                }
            }
        };
        delItem.setAction(delSnip);
        page.setMenuElement(delItem, 24);

        ItemStack syncIcon = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta syncMeta = syncIcon.getItemMeta();
        syncMeta.setDisplayName(ChatColor.GREEN + "Sync Command Block");
        syncMeta.setLore(Arrays.asList(ChatColor.WHITE + "Uploads these effects to your",
                ChatColor.WHITE + "Command Block Workstation."));
        syncIcon.setItemMeta(syncMeta);
        MenuItem syncItem = new MenuItem(syncIcon);
        CodeSnip syncSnip = new CodeSnip() {
            @Override
            public void run() {
                FileWorkstation workstation = mPlugin.mContentTaskManager.getWorkstation(mPlayer.getUniqueId());
                if (workstation != null && workstation.verifyWorkstation()) {
                    workstation.refreshWorkstation();

                    // Writes the JSON text of the current action array into the workstation
                    // through setCommand. The effect itself is not changed; the page is rebuilt
                    // and a confirmation is sent.
                    workstation.mWorkStation.setCommand(effects.mActions.getActionArray().toString());
                    openActorEffectsEditor(frame, effects, onBack);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.GREEN + "Actor Effects synced to Command Blocks!");
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SCENE,
                            ChatColor.RED + "You do not have a workstation targeted!");
                }
            }
        };
        syncItem.setAction(syncSnip);
        // Slot 18 is column 0 of row 2; this page has no filler diagram, so the left edge is free.
        page.setMenuElement(syncItem, 18);

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        CodeSnip backSnip = new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    mPlayer.closeInventory();
                }
            }
        };
        backItem.setAction(backSnip);
        // Exit returns through onBack, or closes the inventory when none was given.
        page.setMenuElement(backItem, page.inv.getSize() - 5);

        page.displayMenu();
    }
}
