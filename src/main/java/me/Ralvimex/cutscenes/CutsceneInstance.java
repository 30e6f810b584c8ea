/*
 * Runs one player's cutscene by stepping first the setup script and then the main script one
 * action at a time through runScriptLine, which waits on any future an action returns before
 * moving on. Dialogue and choice actions leave their futures here, so player input through
 * manualProceed and chooseChoice can complete them, and a choice splices its actions into the
 * script just after the current line. The camera is created on first use, which puts the player in
 * spectator mode and remembers where they stood; finishCutscene undoes this, despawns the actors
 * and restores music. Both scripts share mLine, so they are run one after the other.
 */
package me.Ralvimex.cutscenes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorVariable;
import me.Ralvimex.cutscenes.camera.CameraCustomRotation;
import me.Ralvimex.cutscenes.camera.CutsceneCamera;
import me.Ralvimex.cutscenes.script.CutsceneScriptAction;
import me.Ralvimex.cutscenes.script.CutsceneScriptDialogue;
import me.Ralvimex.cutscenes.script.CutsceneScriptDialogueChoice;
import me.Ralvimex.cutscenes.script.CutsceneScriptFadeIn;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CutsceneInstance {

    private final Cutscene mCutscene;
    private final Player mPlayer;
    /**
     * Keyed by the cutscene's actor variable key; filled once in the constructor and despawned in
     * finishCutscene.
     */
    private final Map<String, CutsceneActorInstance> mActors = new HashMap<>();
    private final List<CutsceneScriptAction> mSetups;
    private final List<CutsceneScriptAction> mActions;
    /**
     * Pending while the setup script runs; isBeingSetup reads it, and runScriptLine stops stepping
     * once neither this nor mFinishFuture is pending.
     */
    private CompletableFuture<Void> mSetupFuture = null;
    private CompletableFuture<Void> mFinishFuture = null;
    /**
     * Set by setChoices and completed by chooseChoice; cleared after every action, so a choice
     * only counts while its dialogue is the current action.
     */
    private CompletableFuture<Void> mChoiceProceed = null;
    /**
     * Future of the dialogue action now showing; manualProceed completes it to move to the next
     * line.
     */
    private CompletableFuture<Void> mManualProceed = null;
    private List<CutsceneScriptDialogueChoice.DialogueChoice> mChoices = new ArrayList<>();
    private World mWorld;
    private CutsceneCamera mCamera = null;
    /**
     * Non-null for 5 ticks after a dialogue starts, and manualProceed ignores input while it is
     * set.
     */
    private BukkitTask mProceedRunnable = null;
    /**
     * Non-null for 20 ticks after the first sneak; a second sneak inside that window skips the
     * cutscene.
     */
    public BukkitRunnable mSneakRunnable = null;
    /**
     * Index of the current action in whichever script is running; reset to 0 by setup and play.
     */
    private int mLine;
    /**
     * Where the player stood before the camera took over; finishCutscene teleports them back here.
     */
    private Location mPlayerOrigin = null;

    public CutsceneInstance(Player player, Cutscene cutscene) {
        mCutscene = cutscene;
        mPlayer = player;
        mWorld = player.getWorld();

        mSetups = cutscene.getSetupScript();
        // This is the list the cutscene returns, and chooseChoice inserts into it in place.
        mActions = cutscene.getScript();

        // Create actors
        for (CutsceneActorVariable actorVariable : cutscene.getActorVariables()) {
            // Actors are resolved for this player, so one cutscene can give different players
            // different actors.
            mActors.put(actorVariable.getKey(), new CutsceneActorInstance(actorVariable.getActor(player)));
        }
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public World getWorld() {
        return mWorld;
    }

    public CutsceneActorInstance getActor(String variable) {
        return mActors.get(variable);
    }

    /**
     * Creates the camera first if needed, which also switches the player to spectator.
     */
    public void pathCamera(List<CutsceneCamera.CameraPoint> cameraPoints) {
        initializeCamera();
        mCamera.pathCamera(mWorld, cameraPoints);
    }

    public void rotateCamera(CameraCustomRotation rotation) {
        initializeCamera();
        mCamera.rotateCamera(rotation);
    }

    public CutsceneCamera getCamera() {
        return mCamera;
    }

    public int getLine() {
        return mLine;
    }

    public void setChoices(CompletableFuture<Void> future, List<CutsceneScriptDialogueChoice.DialogueChoice> choices) {
        mChoiceProceed = future;
        mChoices = new ArrayList<>(choices);
    }

    public void chooseChoice(int int_choice) {
        if (mChoices.size() <= 0 || mChoiceProceed == null) { return; }
        if (int_choice > -1 && int_choice < mChoices.size()) {
            CutsceneScriptDialogueChoice.DialogueChoice choice = mChoices.get(int_choice);
            int line = mLine + 1;
            if (line >= mActions.size()) {
                mActions.addAll(choice.getActions());
            } else {
                mActions.addAll(line, choice.getActions());
            }
            mChoices.clear();
            mPlayer.sendMessage("");
            mPlayer.sendMessage(Constants.QUEST_SUCCESS_COLOR + "  >> " + choice.getResponse());
            // Completing this runs the whenComplete in runScriptLine, which advances past the
            // dialogue to the inserted actions.
            mChoiceProceed.complete(null);
            mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2f, 1f);
        } else {
            // Invalid choice
            FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "Invalid Dialogue Choice number...");
            mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2f, 0f);
        }
    }

    /**
     * The returned future completes only after the last setup action has finished.
     */
    public CompletableFuture<Void> setup() {
        mLine = 0;
        mSetupFuture = new CompletableFuture<>();
        runScriptLine(mSetups, mSetupFuture);
        return mSetupFuture;
    }

    public CompletableFuture<Void> play() {
        mLine = 0;
        mFinishFuture = new CompletableFuture<>();
        runScriptLine(mActions, mFinishFuture);
        return mFinishFuture;
    }

    public void manualProceed() {
        // Ignored when no dialogue is waiting, or within the 5-tick grace after it appeared, so a
        // click that was already in progress does not skip a new line.
        if (mManualProceed == null || mProceedRunnable != null) { return; }
        mPlayer.sendMessage("");
        mPlayer.sendMessage(ChatColor.GRAY + "  ...");
        mManualProceed.complete(null);
        mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2f, 1f);
    }

    /**
     * Recurses straight on for actions that return null, and otherwise resumes from the action's
     * future. If the cutscene is neither running nor being set up, for example after finishEarly,
     * it returns without touching the future, which ends the chain.
     */
    private void runScriptLine(List<CutsceneScriptAction> actions, CompletableFuture<Void> future) {
        if (!isRunning() && !isBeingSetup()) { return; }
        if (mLine >= actions.size()) {
            future.complete(null);
            return;
        }
        CutsceneScriptAction action = actions.get(mLine);
        CompletableFuture<Void> execFuture = action.executeAction(this);
        if (execFuture != null) {
            // whenComplete also runs when the action's future fails, so a failed action still
            // advances the script.
            execFuture.whenComplete((unused, throwable) -> {
                mManualProceed = null;
                mChoiceProceed = null;
                mLine++;
                runScriptLine(actions, future);
            });
            if (action instanceof CutsceneScriptDialogue) {
                mManualProceed = execFuture;
                // Short delay before the dialogue can be skipped manually
                mProceedRunnable = Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
                    mProceedRunnable = null;
                }, 5L);
            }
            return;
        }
        mLine++;
        runScriptLine(actions, future);
    }

    public void finishEarly() {
        // Completing the finish future triggers the manager's cleanup, and it makes runScriptLine
        // stop at its next step.
        if (mFinishFuture != null && !mFinishFuture.isDone()) {
            mFinishFuture.complete(null);
        }
    }

    public void finishCutscene() {
        // Shows a title in the black_screen font, held for 1000 seconds, to cover the cleanup that
        // runs 10 ticks later, which ends with a one-second fade-in action.
        mPlayer.showTitle(Title.title(Component.empty(), Component.text('\uE001').style(Style.style().font(Key.key("black_screen"))).color(TextColor.color(0, 0, 0)), Title.Times.of(Duration.ofSeconds(0), Duration.ofSeconds(1000), Duration.ofSeconds(0))));
        mPlayer.resetPlayerTime();
        Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
            for (CutsceneActorInstance value : mActors.values()) {
                value.despawn();
            }
            // Game mode and position are only restored when a camera was made, because only
            // initializeCamera changed them; the player is set to ADVENTURE, not to their earlier
            // mode.
            if (mCamera != null) {
                mCamera.cancel();
                mPlayer.setGameMode(GameMode.ADVENTURE);
                mPlayer.teleport(mPlayerOrigin, true);
            }
            PlayerData pd = Core.getInstance().mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            pd.mMusic.stopForcedMusic();
            pd.playZoneMusic();

            new CutsceneScriptFadeIn(1, false).executeAction(this);
        }, 10L);
    }

    public boolean isBeingSetup() {
        return mSetupFuture != null && !mSetupFuture.isDone();
    }

    public boolean isRunning() {
        return mFinishFuture != null && !mFinishFuture.isDone();
    }

    /**
     * Two-press skip: the first sneak shows a prompt and arms a 20-tick window; a second sneak
     * while mSneakRunnable is still set ends the cutscene early.
     */
    public void attemptCancel() {
        if (!isRunning()) { return; }
        if (mSneakRunnable != null) {
            finishEarly();
            FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.GRAY + "Cutscene skipped.");
            return;
        }
        FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7Press &fSNEAK &7again to skip the cutscene."));
        mSneakRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mSneakRunnable = null;
            }
        };
        mSneakRunnable.runTaskLater(Core.getInstance(), 20L);
        Utils.playCutsceneSound(mPlayer, mPlayer.getLocation(), "ui.button.click", 1, 0.85f);
    }

    private void initializeCamera() {
        if (mCamera == null) {
            mCamera = new CutsceneCamera(mPlayer, Core.getInstance());
            // The origin is captured before the switch to spectator, so finishCutscene can return
            // the player here.
            mPlayerOrigin = mPlayer.getLocation();
            mPlayer.setGameMode(GameMode.SPECTATOR);
        }
    }

}
