/*
 * Registers the /scene command tree for authoring and playing back actor scenes; the root command
 * requires operator permission. Most subcommands first ask the scene manager for the scene the
 * sender is editing and reply with an error when there is none. direct and create are how a player
 * gets such a scene, while list and play with an id work on any stored scene. record cancels any
 * active scene for the player, whereas play and preview cancel only a preview and refuse a player
 * who is watching. Frame pages open through SceneMenu, each with a callback for its back action.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.EntitySelector;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.Frame;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneMenu;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Holds only the static register method.
 */
public class ActorSystemCommands {

    /**
     * The lambdas read plugin.mSceneManager and plugin.mPlayerManager when a command runs, not
     * when it is registered. Those fields therefore only need to be set before the first /scene
     * command executes.
     */
    public static void register(Core plugin) {
        new LinkedHashMap<>();

        // scene
        new CommandAPICommand("scene")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                    }
                })
                // scene menu
                .withSubcommand(new CommandAPICommand("menu")
                        .executesPlayer((player, args) -> {
                            // Opens SceneMenu's main page for the scene that the scene manager
                            // reports the player as editing.
                            Scene scene = plugin.mSceneManager.getEditingScene(player);
                            SceneMenu menu = new SceneMenu(plugin, player, scene);
                            menu.openMainMenu();

                        }))
                // scene direct
                .withSubcommand(new CommandAPICommand("direct")
                        .withArguments(new StringArgument("scene_id"))
                        .executesPlayer((player, args) -> {
                            // The id is a free string argument, so any text is accepted, and an
                            // unknown id falls through to the "does not exist" reply.
                            String sceneId = (String) args[0];
                            Scene scene = plugin.mSceneManager.getScene(sceneId);
                            if (scene != null) {
                                // Only a scene with no director can be taken over through
                                // setEditor. The check reads mDirector and does not compare it
                                // with the caller, so a player who already directs this scene also
                                // gets the refusal.
                                if (scene.mDirector == null) {
                                    plugin.mSceneManager.setEditor(player, scene);
                                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "You are now editing this scene!");
                                } else {
                                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "Someone is currently directing this scene.");
                                }
                            } else {
                                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.RED + "This scene does not exist.");
                            }
                        }))
                // list
                .withSubcommand(new CommandAPICommand("list")
                        .executesPlayer((player, args) -> {
                            player.sendMessage(ChatColor.AQUA + "Available Scenes:");
                            // Prints every scene id in the order the manager returns them. This
                            // needs no edited scene.
                            for (Scene scene : plugin.mSceneManager.getScenes()) {
                                player.sendMessage(ChatColor.GRAY + " - " + ChatColor.AQUA + scene.mId);
                            }
                        }))
                // record
                .withSubcommand(new CommandAPICommand("record")
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;

                                // With no frame argument, the starting frame is worked out from
                                // the caller's own actor in the scene being edited.
                                Scene scene = plugin.mSceneManager.getEditingScene(p);
                                PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
                                if (scene != null) {
                                    // Any active scene for this player is cancelled before
                                    // recording, whether it is a preview or a watched scene, so
                                    // nothing is playing for the player when recording starts.
                                    if (plugin.mSceneManager.isInActiveScene(p)) {
                                        plugin.mSceneManager.cancelScene(p);
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");

                                    }
                                    // Recording happens only when the director is also assigned to
                                    // an actor in this scene. Otherwise the command ends without
                                    // any reply.
                                    Actor actor = scene.getActor(p);
                                    if (actor != null) {
                                        // Copies the actor's frame keys in the map's iteration
                                        // order and starts from the last one. Example: keys
                                        // iterated as 0, 20, 40 give record(40). An actor with no
                                        // frames starts recording at 0.
                                        List<Integer> frameNums = new ArrayList<Integer>(actor.mFrames.keySet());
                                        if (!frameNums.isEmpty()) {
                                            scene.record(frameNums.get(frameNums.size() - 1));
                                        } else {
                                            scene.record(0);
                                        }
                                    }
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to record.");

                                }
                            }
                        }))
                .withSubcommand(new CommandAPICommand("record")
                        .withArguments(new IntegerArgument("starting_frame"))
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;

                                Scene scene = plugin.mSceneManager.getEditingScene(p);
                                PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
                                if (scene != null) {
                                    // The explicit starting frame may be any value up to and
                                    // including the scene's frame count. Example: with 12 scene
                                    // frames, 12 is accepted and 13 is refused.
                                    int frame = (int) args[0];
                                    // The range check comes before the cancel below, so a refused
                                    // request leaves any running preview untouched.
                                    if (frame > scene.mFrames.size()) {
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You cannot start recording from a frame that is beyond that of the total frame count of the Scene!");
                                        return;
                                    }
                                    // As in the no-argument form, an active scene for the player
                                    // is cancelled before recording starts at the requested frame.
                                    if (plugin.mSceneManager.isInActiveScene(p)) {
                                        plugin.mSceneManager.cancelScene(p);
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");
                                    }
                                    scene.record(frame);
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to record.");

                                }
                            }
                        }))
                // endplayback
                .withSubcommand(new CommandAPICommand("endplayback")
                        .executesPlayer((p, args) -> {
                            Scene scene = plugin.mSceneManager.getEditingScene(p);
                            if (scene != null) {
                                if (scene.mPlayback != null) {
                                    // mPlayback is cleared after cancelling. A second endplayback
                                    // then reports that there is no playback instead of cancelling
                                    // the same task again.
                                    scene.mPlayback.cancel();
                                    scene.mPlayback = null;
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.GREEN + "Ended the playback early.");
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "There is no playback currently!");
                                }
                            } else {
                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to play.");
                            }
                        }))
                // play
                .withSubcommand(new CommandAPICommand("play")
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;

                                Scene scene = plugin.mSceneManager.getEditingScene(p);
                                PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
                                if (scene != null) {
                                    // The preview and watch rules are handled in the shared helper
                                    // below.
                                    playScene(plugin, p, scene);
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene! Please specify a scene to play.");

                                }
                            }
                        }))
                .withSubcommand(new CommandAPICommand("play")
                        .withArguments(new StringArgument("scene_id"))
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;

                                // Plays a scene looked up by id, so the caller does not need to be
                                // editing or directing it.
                                Scene scene = plugin.mSceneManager.getScene((String) args[0]);
                                if (scene != null) {
                                    playScene(plugin, p, scene);
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "This scene does not exist.");
                                }
                            }
                        }))
                // preview
                .withSubcommand(new CommandAPICommand("preview")
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;
                                // Preview works as a toggle. A second call while previewing
                                // cancels it, a player watching a scene is refused, and otherwise
                                // the edited scene starts from its origin.
                                PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());

                                Scene scene = plugin.mSceneManager.getEditingScene(p);
                                if (scene != null) {
                                    if (plugin.mSceneManager.isInActiveScene(p)) {
                                        if (plugin.mSceneManager.isPreviewingScene(p)) {
                                            plugin.mSceneManager.cancelScene(p);
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");

                                        } else {
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");

                                        }
                                    } else {
                                        // Uses the seven-argument playScene overload: 999999, two
                                        // true flags and a null final argument. Plain play uses
                                        // the four-argument overload instead.
                                        plugin.mSceneManager.playScene(scene, scene.mOrigin, p, 999999, true, true, null);
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.GREEN + "You are now previewing this scene.");

                                    }
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                                }
                            }
                        }))
                .withSubcommand(new CommandAPICommand("preview")
                        .withArguments(new IntegerArgument("starting_frame"))
                        .executesPlayer((p, args) -> {

                            // Same toggle as the plain preview, but it starts from the given
                            // frame.
                            PlayerData data = plugin.mPlayerManager.getPlayerData(p.getUniqueId());

                            Scene scene = plugin.mSceneManager.getEditingScene(p);
                            if (scene != null) {
                                if (plugin.mSceneManager.isInActiveScene(p)) {
                                    if (plugin.mSceneManager.isPreviewingScene(p)) {
                                        plugin.mSceneManager.cancelScene(p);
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");

                                    } else {
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");

                                    }
                                } else {
                                    // The typed starting frame goes in just before 999999, which
                                    // selects the eight-argument overload. The frame is handed to
                                    // the scene manager exactly as typed.
                                    plugin.mSceneManager.playScene(scene, scene.mOrigin, p, (int) args[0], 999999, true, true, null);
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.GREEN + "You are now previewing this scene.");

                                }
                            } else {
                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                            }

                        }))
                // create
                .withSubcommand(new CommandAPICommand("create")
                        .withArguments(new StringArgument("scene_id"))
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player player = (Player) sender;

                                String sceneId = (String) args[0];
                                // Creation is delegated to the scene manager together with the
                                // calling player. The reply below is sent once createScene
                                // returns.
                                plugin.mSceneManager.createScene(plugin, sceneId, player);
                                FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.GREEN + "Created the scene " + sceneId + "! The origin of the scene has been set to your location, and you have been set as the director. You can now begin editing it.");

                            }
                        }))
                // assign
                .withSubcommand(new CommandAPICommand("assign")
                        .withArguments(new EntitySelectorArgument("player", EntitySelector.ONE_PLAYER))
                        .withArguments(new StringArgument("actor_id"))
                        .executes((sender, args) -> {
                            if (sender instanceof Player) {
                                Player p = (Player) sender;

                                // The ONE_PLAYER selector yields a single Player, so args[0] is
                                // cast directly. The null branch answers when no player is
                                // resolved.
                                Player o = (Player) args[0];
                                if (o != null) {
                                    Scene scene = plugin.mSceneManager.getEditingScene(p);
                                    if (scene != null) {
                                        // The actor is looked up by id in the scene being edited;
                                        // an unknown id produces the "Invalid actor" reply naming
                                        // that id.
                                        Actor actor = scene.getActor((String) args[1]);
                                        if (actor != null) {
                                            // The target is first released from any actor they
                                            // already play in this scene. Example: moving a player
                                            // from actor guard to actor king calls
                                            // guard.removePlayer() and then
                                            // king.assignPlayer(player). Reassigning a player to
                                            // the actor they already hold removes them and assigns
                                            // them again.
                                            Actor currentActor = scene.getActor(o);
                                            if (currentActor != null) {
                                                currentActor.removePlayer();
                                            }
                                            actor.assignPlayer(o);
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.GREEN + "Assigned " + o.getName() + " to the actor " + actor.mId);
                                        } else {
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "Invalid actor " + (String) args[1]);
                                        }
                                    } else {
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                                    }
                                } else {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "That player does not exist!");
                                }
                            }
                        }))
                .withSubcommand(new CommandAPICommand("frame")
                        .withArguments(new IntegerArgument("frame_number"))
                        .executesPlayer((p, args) -> {
                            int number = (int) args[0];

                            Scene scene = plugin.mSceneManager.getEditingScene(p);
                            if (scene != null) {
                                // Players number scene frames from 1, but the list is indexed from
                                // 0. Valid numbers run from 1 to the frame count. Example: with 5
                                // frames, 0 and 6 are refused, 1 opens mFrames.get(0) and 5 opens
                                // mFrames.get(4).
                                if (number <= 0 || number > scene.mFrames.size()) {
                                    FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "Frame number out of range!");
                                    return;
                                }
                                Frame frame = scene.mFrames.get(number - 1);
                                SceneMenu menu = new SceneMenu(plugin, p, scene);
                                // Because this page is opened straight from the command, its back
                                // action just closes the inventory.
                                menu.openSceneFrame(frame, p::closeInventory);
                            } else {
                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                            }
                        }))
                // scene actors
                .withSubcommand(new CommandAPICommand("actors")
                        // scene actors create - Actor create
                        .withSubcommand(new CommandAPICommand("create")
                                .withArguments(new StringArgument("actor_id"))
                                .executes((sender, args) -> {
                                    if (sender instanceof Player) {
                                        Player p = (Player) sender;

                                        String actorId = (String) args[0];
                                        Scene scene = plugin.mSceneManager.getEditingScene(p);
                                        if (scene != null) {
                                            // Actor ids must be unique within the scene, so an
                                            // existing id is refused. The new Actor receives the
                                            // scene in its constructor and is not stored by this
                                            // command.
                                            if (scene.getActor(actorId) == null) {
                                                new Actor(actorId, scene);
                                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.GREEN + "Created the Actor " + actorId + " for scene " + scene.mId + ".");
                                            } else {
                                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "This actor already exists!");
                                            }
                                        } else {
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                                        }
                                    }
                                }))
                        // scene actors frame - scene menu open frame
                        .withSubcommand(new CommandAPICommand("frame")
                                .withArguments(new StringArgument("actor_id"),
                                        new IntegerArgument("frame"))
                                .executesPlayer((p, args) -> {
                                    Scene scene = plugin.mSceneManager.getEditingScene(p);
                                    if (scene != null) {
                                        Actor actor = scene.getActor((String) args[0]);
                                        if (actor != null) {
                                            // Actor frames are looked up by map key, not by list
                                            // index as in the scene frame command, so the number
                                            // must match a key in actor.mFrames. A missing key
                                            // gives null and the "does not exist" reply.
                                            ActorFrame frame = actor.mFrames.get((int) args[1]);
                                            if (frame != null) {
                                                SceneMenu menu = new SceneMenu(plugin, p, scene);
                                                // The back action reopens this actor's frame list,
                                                // called with argument 0.
                                                menu.openActorFrame(frame, () -> menu.openActorFrames(actor, 0));
                                            } else {
                                                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "This frame does not exist.");
                                            }
                                        } else {
                                            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "Invalid Actor!");
                                        }
                                    } else {
                                        FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are not directing a scene!");
                                    }
                                }))
                ).register();
    }

    /**
     * A player watching a scene, rather than previewing one, is left alone. An existing preview is
     * cancelled first so playback starts fresh. 999999 is passed as the limit argument to
     * playScene, the same value the preview commands use.
     */
    private static void playScene(Core plugin, Player p, Scene scene) {
        // The watch check runs before anything is cancelled, so a refused call leaves the current
        // scene running.
        if (plugin.mSceneManager.isInActiveScene(p)) {
            if (!plugin.mSceneManager.isPreviewingScene(p)) {
                FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are currently watching a scene.");

                return;
            }
            plugin.mSceneManager.cancelScene(p);
            FormattedMessage.sendMessage(p, MessageFormat.SCENE, ChatColor.RED + "You are no longer previewing this scene.");

        }
        // Unlike the preview commands, play uses the four-argument overload, with no flags and no
        // final argument.
        plugin.mSceneManager.playScene(scene, scene.mOrigin, p, 999999);
    }
}
