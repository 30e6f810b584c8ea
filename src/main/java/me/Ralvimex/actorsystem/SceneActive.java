/*
 * Manages one player's viewing of a scene: it starts playback through Scene.play, answers whether
 * an entity id belongs to that playback and handles a two-press skip. playScene starts a run only
 * when none is active and, outside preview, hides entities within 60 blocks by sending the player
 * destroy packets. attemptCancel must be called twice within 20 ticks to skip, after which the
 * scene's summary is shown.
 */
package me.Ralvimex.actorsystem;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.ActorInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SceneActive {
    private final Core mPlugin;
    public final Player mPlayer;
    public final Scene mScene;
    public SceneRunnable mSceneRunnable = null;
    public BukkitRunnable mSneakRunnable = null;
    /**
     * Passed to Scene.play for the playback to run when it finishes; the short constructor uses a
     * no-op.
     */
    private SceneFinishAction mAction;
    public SceneActive(Core plugin, Player player, Scene scene) {
        this(plugin, player, scene, finishedPlayer -> {});
    }
    public SceneActive(Core plugin, Player player, Scene scene, SceneFinishAction action) {
        this.mPlugin = plugin;
        this.mPlayer = player;
        this.mScene = scene;
        mAction = action;
    }

    public boolean isActive() {
        // A cancelled runnable counts as inactive even while it is still referenced.
        return (mSceneRunnable != null && !mSceneRunnable.isCancelled());
    }

    public boolean isPreviewing() {
        // Needs mSceneRunnable to be set, as it is after playScene; there is no null check.
        return mSceneRunnable.mPreviewing;
    }

    public boolean checkEntityId(int id) {
        if (isActive()) {
            // Matches the camera entity or any actor instance of the running playback; the result
            // is always false when nothing is active.
            if (mSceneRunnable.mCamera != null && mSceneRunnable.mCamera.getEntityId() == id) return true;
            for (ActorInstance actorInstance : mSceneRunnable.mActors) {
                if (actorInstance.getEntityId() == id) return true;
            }
        }
        return false;
    }

    public void playScene(Location loc, boolean preview, boolean paused) {
        playScene(loc, preview, paused, 0);
    }
    public void playScene(Location loc, boolean preview, boolean paused, int startingFrame) {
        playScene(loc, preview, paused, startingFrame, 999999);
    }
    public void playScene(Location loc, boolean preview, boolean paused, int startingFrame, int endingFrame) {
        // A call while a run is active does nothing.
        if (mSceneRunnable == null || mSceneRunnable.isCancelled()) {
            if (!preview) {
                // Hide nearby entities from the player for the duration of the cutscene
                for (Entity entity : mPlayer.getNearbyEntities(60, 60, 60)) {
                    // The packets remove these entities only on this player's client; the entities
                    // stay on the server.
                    PacketContainer destroyEntity = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);

                    destroyEntity.getIntLists().write(0, new ArrayList<>(Collections.singletonList(entity.getEntityId())));

                    try {
                        ProtocolLibrary.getProtocolManager().sendServerPacket(mPlayer, destroyEntity);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException("Cannot send server packet.", e);
                    }
                }
            }

            // Uses a delay of 0, unlike play's 60-tick default; the player, preview and pause
            // fields are set on the returned runnable after it is scheduled.
            mSceneRunnable = mScene.play(loc, startingFrame, mPlayer, mAction, 0, endingFrame);
            mSceneRunnable.mPlayer = mPlayer;
            mSceneRunnable.mPreviewing = preview;
            mSceneRunnable.mPause = paused;
        }
    }

    public boolean attemptCancel() {
        if (mSceneRunnable != null) {
            // A pending mSneakRunnable means the first press came within the last 20 ticks, so
            // this press skips.
            if (mSneakRunnable != null) {
                cancel();
                FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.GRAY + "Cutscene skipped.");
                List<String> summary = this.mScene.mSummary;
                if (!summary.isEmpty()) {
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.WHITE + "Quick Summary:");
                    for (String line : summary) {
                        mPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7 - &f" + line));
                    }
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.GRAY + "This cutscene has no quick summary...");
                }
                return true;
            } else {
                FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7Press &fSNEAK &7again to skip the cutscene."));
                // Clears itself after 20 ticks, which closes the window for the second press.
                mSneakRunnable = new BukkitRunnable() {
                    public void run() {
                        mSneakRunnable = null;
                    }
                };
                mSneakRunnable.runTaskLater(this.mScene.mPlugin, 20);
                Utils.playCutsceneSound(mPlayer, mPlayer.getLocation(), "ui.button.click", 1, 0.85f);
                // Returns true only when the cutscene was actually skipped.
                return false;
            }
        }
        return false;
    }

    public void cancel() {
        if (mSceneRunnable != null) {
            // Nulled after cancelling, so isActive is false and playScene can start a new run.
            mSceneRunnable.cancel();
            mSceneRunnable = null;
        }
    }
}
