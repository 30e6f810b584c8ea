/*
 * Loads NPC definitions from YAML and JSON files under the plugin's npcs folder, indexes them in
 * one quadtree per world, and every 30 ticks refreshes what each online player sees near them.
 * loadNPCFiles fills mNPCs and mNPCTrees. updateQuestVisibility then reads them to spawn nearby
 * NPCs lazily, hide or show them through mPlugin.mHider, and pick a quest marker from their
 * ScriptedQuests components. The same per-player pass also handles ScriptedQuests models, timer
 * stands and quest points, each looked up in its own quadtree or manager. loadNPCs calls clear
 * first because loading only appends to the list and trees.
 */
package me.Ralvimex.mobs.npcs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionDialog;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogBase;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableTextEntry;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogScrollingText;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuest;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestAccept;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestComplete;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestProgress;
import com.playmonumenta.scriptedquests.quests.points.QuestPoint;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;
import com.playmonumenta.scriptedquests.scriptedtimer.TimerTreeNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitRunnable;

public class NPCManager {
    private Core mPlugin;
    private List<RPGNPC> mNPCs = new ArrayList<>();
    /**
     * One quadtree per world UID. A world gets an entry only when a file places an NPC there, so
     * updateQuestVisibility skips the NPC pass in other worlds.
     */
    private Map<UUID, QuadTree<NPCTreeNode>> mNPCTrees = new HashMap<>();

    public NPCManager(Core plugin) {
        mPlugin = plugin;

        // Repeats every 30 ticks from the moment the manager is built, even before any loadNPCs
        // call; with no trees yet it still runs the model, timer and quest point passes for every
        // online player.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateQuestVisibility(player);
                }
            }
        }.runTaskTimer(plugin, 0, 30);
    }

    /**
     * Returns the live map, so changes made by callers affect the trees this manager searches and
     * clears.
     */
    public Map<UUID, QuadTree<NPCTreeNode>> getNPCQuadTrees() {
        return mNPCTrees;
    }

    /**
     * Rebuilds everything from disk: old NPCs are removed first, then each entry in the npcs
     * folder (created if absent) is loaded, recursing into subfolders.
     */
    public void loadNPCs() {
		/* Clear what was there before */
        clear();
		
		/* Create the directory if it doesn't exist */
        File folder = new File(mPlugin.getDataFolder() + File.separator + "npcs");
        if (!folder.exists()) {
			folder.mkdirs();
		}
		
		/* Load all npcs */
		for (File file : folder.listFiles()) {
			loadNPCFiles(file);
		}
	}

    /**
     * Calls remove on each loaded NPC before dropping the list and every per-world tree, so
     * nothing stays registered for the next load.
     */
    public void clear() {
        for (RPGNPC npc : mNPCs) {
            npc.remove();
        }
        mNPCs.clear();
        mNPCTrees.clear();
    }

    /**
     * Recurses through directories. Files are picked by a case-insensitive .yml or .json suffix,
     * and any other file is ignored.
     */
    private void loadNPCFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadNPCFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".yml")) {
            // In the YAML branch, mob and profession must name valid constants, because valueOf
            // throws on an unknown or missing name. Nothing here catches that, so the failure
            // propagates out of loadNPCs and later files are not loaded.
            FileConfiguration yml = YamlConfiguration.loadConfiguration(file);

            EntityType type = EntityType.valueOf(yml.getString("mob"));
            String name = yml.getString("name");
            String subName = yml.getString("subName");
            // The ScriptedQuests NPC name is read from sqName here but from sqID in JSON files.
            String sqName = yml.getString("sqName");

            RPGNPC npc = new RPGNPC(name, subName, sqName, type);

            npc.mProfession = Villager.Profession.valueOf(yml.getString("profession"));
            if (yml.contains("type")) {
                npc.mNPCType = NPCType.valueOf(yml.getString("type"));
            }

            Location loc = Utils.getLocation(yml.getString("loc"), false);
            npc.mLoc = loc;

            // Only merchants (type: MERCHANT) look up a trade, by the name under "trade".
            if (npc.mNPCType == NPCType.MERCHANT) {
                npc.mTrade = mPlugin.mTradeManager.getTrade(yml.getString("trade"));
            }

            // The node reads npc.mLoc in its constructor, so the location has to be assigned
            // before this line.
            NPCTreeNode node = new NPCTreeNode(npc);
            QuadTree<NPCTreeNode> quadTree = mNPCTrees.get(loc.getWorld().getUID());
            if (quadTree == null) {
                quadTree = new QuadTree<>();
            }
            quadTree.add(node);
            quadTree.getValues().add(node);
            // Putting an already stored tree maps the same object again; only a newly created tree
            // is actually registered by this call.
            mNPCTrees.put(loc.getWorld().getUID(), quadTree);

            mNPCs.add(npc);
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            // In the JSON branch, mob, name, subName, sqID and loc are required, while profession,
            // mob_id and visibilityPrerequisites are optional. Unlike YAML, it never sets mNPCType
            // or a trade.
            JsonParser parser = new JsonParser();
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();

                EntityType type = EntityType.valueOf(json.get("mob").getAsString());
                String name = json.get("name").getAsString();
                String subName = json.get("subName").getAsString();
                String sqName = json.get("sqID").getAsString();

                RPGNPC npc = new RPGNPC(name, subName, sqName, type);

                if (json.has("profession")) {
                    npc.mProfession = Villager.Profession.valueOf(json.get("profession").getAsString());
                }
                if (json.has("mob_id")) {
                    npc.mMob = mPlugin.mMobManager.getMob(json.get("mob_id").getAsString());
                }
                if (json.has("visibilityPrerequisites")) {
                    npc.mVisibilityPrereqs = new QuestPrerequisites(json.get("visibilityPrerequisites"));
                }

                Location loc = Utils.getLocation(json.get("loc").getAsString(), false);
                npc.mLoc = loc;

                NPCTreeNode node = new NPCTreeNode(npc);
                QuadTree<NPCTreeNode> quadTree = mNPCTrees.get(loc.getWorld().getUID());
                if (quadTree == null) {
                    quadTree = new QuadTree<>();
                }
                quadTree.add(node);
                quadTree.getValues().add(node);
                mNPCTrees.put(loc.getWorld().getUID(), quadTree);

                mNPCs.add(npc);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the NPC, model, timer and quest point passes for one player, in that order. The first
     * three skip entries whose chunk is not loaded, and quest points start their own 30-tick
     * particle task.
     */
    public void updateQuestVisibility(Player player) {
        QuadTree<NPCTreeNode> npcTree = mNPCTrees.get(player.getWorld().getUID());
        Plugin instance = Plugin.getInstance();
        if (npcTree != null) {
            List<NPCTreeNode> nearby = npcTree.searchNearby(player.getLocation(), 48, false);
            for (NPCTreeNode node : nearby) {
                RPGNPC npc = node.mNPC;

                /* If the chunk isnt loaded, this is pointless, just skip it */
                if (npc.mLoc.getChunk().isLoaded()) {
                    if (!npc.mSpawned) {
                        // NPCs spawn lazily the first time a player comes near while the chunk is
                        // loaded.
                        npc.spawn(mPlugin);
                    }

                    // The lookup always asks for a VILLAGER NPC by the configured ScriptedQuests
                    // name, whatever mob type the NPC itself uses.
                    QuestNpc questNpc = instance.mNpcManager.getInteractNPC(npc.mSQName, EntityType.VILLAGER);
                    if (questNpc == null) {
                        // Without a matching ScriptedQuests NPC, visibility and marker are left
                        // untouched for this player.
                        continue;
                    }

					/* Check if NPC can be seen, and hide if it cannot */
					if (!npc.canSee(player) && (npc.mVisibilityPrereqs != null || (questNpc.getVisbilityPrerequisites() != null && !questNpc.getVisbilityPrerequisites().prerequisiteMet(player, npc.mEntity)))) {
						// Reached only when npc.canSee is false and either the NPC has its own
						// visibilityPrerequisites or the ScriptedQuests prerequisites exist and
						// fail. For example, canSee false with prerequisites on neither side still
						// leaves the NPC shown. The mHider check avoids hiding again on every
						// pass.
						if (mPlugin.mHider.canSee(player, npc.mEntity)) {
							mPlugin.mHider.hideEntity(player, npc.mEntity);
							mPlugin.mHider.hideEntity(player, npc.mNameStand);
							mPlugin.mHider.hideEntity(player, npc.mSubNameStand);
						}
                        // A hidden NPC gets no marker update, so its previous marker stays as it
                        // was.
                        continue;
                    }
					
					/* Show the entity */
					if (!mPlugin.mHider.canSee(player, npc.mEntity)) {
						// The name and sub-name stands follow the main entity: only the entity's
						// state is checked, and all three are shown together.
						mPlugin.mHider.showEntity(player, npc.mEntity);
						mPlugin.mHider.showEntity(player, npc.mNameStand);
						mPlugin.mHider.showEntity(player, npc.mSubNameStand);
					}

                    QuestMarker marker = null;

                    // Check quest actions for markers
                    for (QuestComponent component : questNpc.getComponents()) {
                        // Quest actions are scanned across all components, and each matching one
                        // overwrites marker, so the last match wins. For example, a MAIN accept in
                        // one component followed by a SIDE progress action in a later one ends as
                        // SIDE_CONTINUE.
                        for (ActionQuest actionQuest : component.getQuestActions()) {
                            if (actionQuest.getMergedPrerequisites() == null || actionQuest.getMergedPrerequisites().prerequisiteMet(player, npc.mEntity)) {
                                Quest quest = Plugin.getInstance().mQuestManager.getQuest(actionQuest.getQuestId());
                                if (quest != null) {
                                    if (actionQuest instanceof ActionQuestAccept) {
                                        switch (quest.getType()) {
                                            case MAIN:
                                                marker = QuestMarker.MAIN_ACCEPT;
                                                break;
                                            case SIDE:
                                                marker = QuestMarker.SIDE_ACCEPT;
                                                break;
                                            case CLASS:
                                            case UNLOCK:
                                                marker = QuestMarker.UNLOCK_ACCEPT;
                                                break;
                                            // Quest types outside the listed cases leave marker as
                                            // it was.
                                            default:
                                                break;
                                        }
                                    } else if (actionQuest instanceof ActionQuestProgress) {
                                        switch (quest.getType()) {
                                            case MAIN:
                                                marker = QuestMarker.MAIN_CONTINUE;
                                                break;
                                            case SIDE:
                                                marker = QuestMarker.SIDE_CONTINUE;
                                                break;
                                            case CLASS:
                                            case UNLOCK:
                                                marker = QuestMarker.UNLOCK_CONTINUE;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (actionQuest instanceof ActionQuestComplete) {
                                        switch (quest.getType()) {
                                            case MAIN:
                                                marker = QuestMarker.MAIN_TURNIN;
                                                break;
                                            case SIDE:
                                                marker = QuestMarker.SIDE_TURNIN;
                                                break;
                                            case CLASS:
                                            case UNLOCK:
                                                marker = QuestMarker.UNLOCK_TURNIN;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        // Dialog markers are a fallback checked after each component's quest
                        // actions. Once any component has set a marker, dialogs of later
                        // components are skipped, though their quest actions can still overwrite
                        // it.
                        if (marker == null) {
                            if (component.getPrerequisites().prerequisiteMet(player, npc.mEntity)) {
                                QuestActions actions = component.getActions();
                                for (ActionBase base : actions.getActionBases()) {
                                    if (base instanceof ActionDialog) {
                                        ActionDialog dialog = (ActionDialog) base;
                                        for (DialogBase dialogBase : dialog.getDialog()) {
                                            if (dialogBase instanceof DialogClickableText) {
                                                DialogClickableText clickableText = (DialogClickableText) dialogBase;
                                                for (DialogClickableTextEntry entry : clickableText.getEntries()) {
                                                    if (entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, npc.mEntity)) {
                                                        if (entry.getMarker() != null) {
                                                            // An explicit marker name must exactly match a
                                                            // QuestMarker constant, because valueOf throws
                                                            // otherwise. Later entries overwrite earlier ones.
                                                            marker = QuestMarker.valueOf(entry.getMarker());
                                                        } else if (entry.mClickType > 0) {
                                                            // Without a name, a positive click type picks a
                                                            // legacy marker; zero or negative leaves marker
                                                            // unchanged.
                                                            marker = getLegacyMarker(entry.mClickType);
                                                        }
                                                    }
                                                }
                                            } else if (dialogBase instanceof DialogScrollingText) {
                                                DialogScrollingText scrollingText = (DialogScrollingText) dialogBase;
                                                if (scrollingText.getMarker() != null) {
                                                    marker = QuestMarker.valueOf(scrollingText.getMarker());
                                                } else if (scrollingText.mClickType > 0) {
                                                    marker = getLegacyMarker(scrollingText.mClickType);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // marker is null when nothing above matched.
                    npc.updateQuestMarker(player, marker);
                }
            }
        }

		/* Get model quadtree */
        QuadTree<ModelTreeNode> modelTree = instance.mModelManager.mQuadTrees.get(player.getWorld().getUID());
        if (modelTree != null) {
            // In the model pass, models come from the ScriptedQuests model manager's per-world
            // quadtree.
            List<ModelTreeNode> modelNearby = modelTree.searchNearby(player.getLocation(), 48, false);
            for (ModelTreeNode node : modelNearby) {
				/* If the chunk isnt loaded, this is pointless, just skip it */
                if (node.mModel.mLoc.getChunk().isLoaded()) {
					/* Tick model counters as needed */
                    if (node.mModel.mCDTicks <= 0) {
                        if (node.mModel.mStands.isEmpty()) {
                            // toggle is called only once the cooldown has run out and the model
                            // has no stands.
                            node.mModel.toggle();
                        }
                    } else {
                        // The cooldown is lowered on every call for each nearby player, so several
                        // players near one model drain it faster.
                        node.mModel.mCDTicks -= 0.5;
                    }

                    Model model = node.mModel.getModel();

					/* Show/hide quest stand */
                    boolean invisible = !node.mModel.isVisible(player);
                    // A model hidden from this player also hides its quest marker stands, so the
                    // marker switch below only runs for visible models.
                    if (invisible) {
                        for (ArmorStand stand : node.mModel.mStands) {
                            mPlugin.mHider.hideEntity(player, stand);
                        }
                        if (node.mQuestMarkers) {
                            mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
                            mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
                        }
                    } else {
                        // Stands are shown on every pass without first checking whether they are
                        // already visible.
                        for (ArmorStand stand : node.mModel.mStands) {
                            mPlugin.mHider.showEntity(player, stand);
                        }
                        // Play the on idle actions at the model's location
                        if (node.mModel.mCDTicks <= 0 && model.mOnIdle != null) {
                            // Idle actions replay every mOnUseIdleRate ticks while t, grown by
                            // that rate, stays below 30. With a rate of 10 they run at t 10, 20
                            // and 30, which is ticks 0, 10 and 20, so the task ends before the
                            // next 30-tick pass. The rate must be positive for t to ever reach 30.
                            new BukkitRunnable() {

                                int t = 0;

                                @SuppressWarnings("deprecation")
                                @Override
                                public void run() {
                                    t += model.mOnUseIdleRate;

                                    model.mOnIdle.doActionsClientside(player, node.getLocation(), player);

                                    if (t >= 30) {
                                        this.cancel();
                                    }
                                }

                            }.runTaskTimer(mPlugin, 0, model.mOnUseIdleRate);
                        }
                    }
					
					/* Process quest interactions once there's a player near */
                    if (node.mQuestMarkers) {
                        // questPrio starts from the model's own priority and can only rise to a
                        // click type above it.
                        int questPrio = model.mMarkerPriority; // 1 is accept, 2 is turn in
                        // Component and entry prerequisites are tested against the model's first
                        // stand, so this block relies on mStands holding at least one stand.
                        for (QuestComponent component : model.getComponents()) {
							/* If components meet prereqs */
							if (component.getPrerequisites().prerequisiteMet(player, node.mModel.mStands.get(0))) {
								/* Take the first clickable text entry that raises the priority. */
                                QuestActions actions = component.getActions();
                                for (ActionBase base : actions.getActionBases()) {
                                    if (base instanceof ActionDialog) {
                                        ActionDialog dialog = (ActionDialog) base;
                                        for (DialogBase dialogBase : dialog.getDialog()) {
                                            if (dialogBase instanceof DialogClickableText) {
                                                DialogClickableText clickableText = (DialogClickableText) dialogBase;
                                                for (DialogClickableTextEntry entry : clickableText.getEntries()) {
                                                    // Clickable entries need their prerequisites met;
                                                    // scrolling texts below are taken on click type
                                                    // alone.
                                                    if ((entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, node.mModel.mStands.get(0))) && entry.mClickType > questPrio) {
                                                        questPrio = entry.mClickType;
                                                        break;
                                                    }
                                                }
                                            } else if (dialogBase instanceof DialogScrollingText) {
                                                DialogScrollingText scrollingText = (DialogScrollingText) dialogBase;
                                                if (scrollingText.mClickType > questPrio) {
                                                    questPrio = scrollingText.mClickType;
                                                    break;
                                                }
                                            }

                                            if (questPrio > 0) {
                                                break;
                                            }
                                        }
                                    }

                                    if (questPrio > 0) {
                                        break;
                                    }
                                }
                            }

                            // Every loop exits as soon as questPrio is above 0, so the first
                            // positive value wins. If mMarkerPriority is already positive, at most
                            // the first dialog element of the first action of the first component
                            // can still raise it. With priority 0, a first scrolling text of click
                            // type 1 stops the search, and a later turn-in entry of 2 is never
                            // seen.
                            if (questPrio > 0) {
                                break;
                            }
                        }

                        // Quest stands are switched only while the model is visible: 1 shows the
                        // accept stand, 2 shows the turn-in stand, and any other value hides both.
                        if (!invisible) {
							/* Show/hide particle effect */
                            if (questPrio == 1) {
                                mPlugin.mHider.showEntity(player, node.mModel.mQuestAcceptStand);
                                mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
                            } else if (questPrio == 2) {
                                mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
                                mPlugin.mHider.showEntity(player, node.mModel.mQuestTurninStand);
                            } else {
                                mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
                                mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
                            }
                        }
                    }
                }
            }
        }

        // In the timer pass, stands of nearby ScriptedQuests timers are spawned lazily and shown
        // only to players whose timer state matches.
        QuadTree<TimerTreeNode> timerTree = instance.mTimerManager.getQuadTree(player.getWorld());
        if (timerTree != null) {
            List<TimerTreeNode> timersNearby = timerTree.searchNearby(player.getLocation(), 32, false);

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            for (TimerTreeNode node : timersNearby) {
                if (node.getLocation().getChunk().isLoaded()) {
                    // Spawn the entity if it isnt already
                    if (!node.isSpawned()) {
                        node.spawn();
                    }

                    PlayerTimerData timerData = null;
                    // There is no break, so if several entries share the id ignoring case, the
                    // last one is used.
                    for (PlayerTimerData t : data.getTimerData()) {
                        if (t.mId.equalsIgnoreCase(node.mTimer.mId)) {
                            timerData = t;
                        }
                    }

                    // The stand shows only when the player's entry exists, its reset counter
                    // equals the timer's current one, and its tags include this node's tag. For
                    // example, a matching tag with a different counter still hides it.
                    if (timerData != null && timerData.mResetCounter == node.mTimer.getResetCounter() && timerData.mTimerTags.contains(node.mTimerTag)) {
                        mPlugin.mHider.showEntity(player, node.getStand());
                    } else {
                        mPlugin.mHider.hideEntity(player, node.getStand());
                    }
                }
            }
        }

        // Check for quest points
        for (QuestPoint point : instance.mPointManager.getPointsNearby(player.getLocation())) {
            // Each visible quest point gets its own task of 30 one-tick runs that polls activation
            // and draws the particle ring. This matches the 30-tick outer period, so each pass's
            // task ends as the next one starts.
            if (point.canSee(player)) {
                new BukkitRunnable() {
                    int t = 0;
                    double rotation = 0;
                    Location loc = point.getLocation();

                    @Override
                    public void run() {
                        // The check comes before t++, so activation is tested at t 0, 5, …, 25:
                        // six times per task.
                        if (t % 5 == 0) {
                            point.checkAndActivate(player);
                        }
                        t++;
                        // Rotation grows 12 degrees per run and reaches 360 on the 30th, so the
                        // three outer particles make one full turn per task.
                        rotation += 12;

                        // Draw a particle at the basic point
                        ParticleEffect.SPELL_INSTANT.display(player, 0.15f, 1.0f, 0.15f, 0, 3, point.getLocation(), 40);

                        // Draw three more around the basic point, rotating each tick
                        for (int i = 0; i < 3; i++) {
                            // Offsets sit at 0, 60 and 120 degrees plus the rotation, on a circle
                            // of the point's radius and 0.1 above it. For example, radius 2, i 0
                            // and rotation 12 give about (1.96, 0.1, 0.42).
                            double radian1 = FastMath.toRadians(i * 60 + rotation);
                            loc.add(FastMath.cos(radian1) * point.getRadius(), 0.1, FastMath.sin(radian1) * point.getRadius());
                            ParticleEffect.SPELL_INSTANT.display(player, 0.15f, 1.0f, 0.15f, 0, 3, loc, 40);
                            // Location.add changes loc in place, so this subtract restores it
                            // before the next angle; without it the offsets would pile up.
                            loc.subtract(FastMath.cos(radian1) * point.getRadius(), 0.1, FastMath.sin(radian1) * point.getRadius());
                        }

                        if (t >= 30) {
                            this.cancel();
                        }
                    }

                }.runTaskTimer(mPlugin, 0, 1);
            }
        }
    }

    /**
     * Click type 1 maps to the legacy accept marker, and any other value, such as 2, maps to
     * legacy turn-in. Callers pass only positive click types.
     */
    private QuestMarker getLegacyMarker(int id) {
        return id == 1 ? QuestMarker.ACCEPT_LEGACY : QuestMarker.TURNIN_LEGACY;
    }
}
