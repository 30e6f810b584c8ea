package me.Ralvimex.player;

import com.destroystokyo.paper.event.block.BlockFallingParticleEvent;
import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;
import com.destroystokyo.paper.event.entity.EntityKnockbackByEntityEvent;
import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import com.destroystokyo.paper.event.player.PlayerStartSpectatingEntityEvent;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.ModelInstance;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.zones.Zone;
import com.playmonumenta.scriptedquests.zones.ZoneChangeEvent;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import de.tr7zw.nbtapi.NBTItem;

import io.papermc.paper.event.entity.EntityInsideBlockEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityFailCause;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillCollection;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneActive;
import me.Ralvimex.actorsystem.SceneRunnable;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorVelocity;
import me.Ralvimex.classes.ClassMenu;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.ActorBodyAnimation;
import me.Ralvimex.cutscenes.camera.CameraCustomRotation;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.ClassLoginEvent;
import me.Ralvimex.events.EntityEnterCombatEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.PlayerExitWorldEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.VelocityChangeEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.ConsumableAction;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.EnchantAltar;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.ImbuementMenu;
import me.Ralvimex.items.trades.Trade;
import me.Ralvimex.items.trades.TradeEntry;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGMount;
import me.Ralvimex.items.types.RPGOffhand;
import me.Ralvimex.items.types.RPGOrb;
import me.Ralvimex.items.types.RPGUsable;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.npcs.NPCType;
import me.Ralvimex.mobs.npcs.RPGNPC;
import me.Ralvimex.player.equipment.PlayerEquipment;
import me.Ralvimex.player.music.RPGMusicPack;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.parties.PartyItemMenu;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.tasks.ContentTask;
import me.Ralvimex.utils.ChatResponse;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityToggleSwimEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.vehicle.VehicleBlockCollisionEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;

public class PlayerListener implements Listener {

    private final Core mPlugin;

    public PlayerListener(Core plugin) {
        mPlugin = plugin;
    }

    /**
     * Returns true when the stack was handled as a special item, so the caller skips its own
     * right-click attack. A null or air stack, or a stack without either tag, returns false.
     */
    private boolean attemptUse(Player player, Action action, ItemStack stack) {
        if (stack != null && stack.getType() != Material.AIR) {
            NBTItem item = new NBTItem(stack);
            if (item.hasKey("ItemJsonNBTTag")) {
                JsonParser parser = new JsonParser();
                // The item is rebuilt from the JSON stored in its NBT on every use, so the stored
                // tag decides the item's behaviour, not the material.
                RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(item.getString("ItemJsonNBTTag")).getAsJsonObject());
                if (rpgItem instanceof RPGConsumable consumable) {
                    if (consumable.getAction() == ConsumableAction.INSTANT) {
                        if (consumable.applyEffects(mPlugin, player)) {
                            if (stack.getItemMeta() instanceof PotionMeta) {
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1.15f);
                                player.getWorld().playSound(player.getLocation(), Sound.ITEM_BOTTLE_FILL, 1f, 1.25f);
                            } else {
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1.15f);
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 0.75f);
                                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1f, 1);
                            }
                            // A stack of 1 drops to 0 here, which empties the slot.
                            // updateInventory then pushes the change to the client.
                            stack.setAmount(stack.getAmount() - 1);
                            player.updateInventory();
                        } else {
                            player.sendMessage(Utils.getColor("#d44242") + "You already have a consumable similar to this active!");
                        }
                    }
                    // Any RPGConsumable counts as handled, even one whose action is not INSTANT.
                    // DRINK consumables are applied in onConsume instead, and still must not
                    // trigger an attack here.
                    return true;
                } else if (rpgItem instanceof RPGUsable usable) {
                    usable.use(stack, mPlugin, player);
                    return true;
                }

                else if (rpgItem instanceof RPGMount mount) {
                    // Mount items report their own result, so a failed mount falls through to the
                    // caller's attack logic.
                    return mount.mount(player);
                }


            } else if (item.hasKey("CharacterInfoNBTTag")) {
                // The character-info item only opens its menu on a right click. A left click is
                // dealt with in onAnimate.
                if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                    CharacterMenu.openCharacterMenu(mPlugin, player);
                    return true;
                }
            }
        }
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // lobby tp
        player.teleport(mPlugin.mSpawnBox);
        player.setGameMode(GameMode.ADVENTURE);

        // initiate
        PlayerData data = mPlugin.mPlayerManager.initializePlayerData(player);
        // Level, exp and speeds go back to vanilla defaults so nothing from a previous class
        // session carries over before loadData.
        player.setLevel(0);
        player.setExp(0);
        player.setFlySpeed(0.1f);
        player.setWalkSpeed(Constants.DEFAULT_WALK_SPEED);

        // basic info
        data.loadData();

        // remove inventory items
        player.getInventory().clear();

        // Every other online player's name tag is sent to the new player. The joining player's own
        // data is skipped.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getUniqueId().equals(player.getUniqueId())) {
                PlayerData pData = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
                pData.updateNameTag(player);
            }
        }

        // Behind a velocity proxy the join message is blanked, and the vanilla message is not
        // built.
        if (Bukkit.getServer().spigot().getPaperConfig().getBoolean("settings.velocity-support.enabled")) {
            event.setJoinMessage("");
        } else {
            event.setJoinMessage(FormattedMessage.getMessage(null, MessageFormat.INFO, Utils.getColor("#9ce4ff") + player.getName() + ChatColor.GRAY + " has joined the game!"));
        }


        int tasks = 0;
        for (ContentTask task : mPlugin.mContentTaskManager.getTasks()) {
            if (task.mArchived || task.mDone) {
                continue;
            }

            if (task.getVolunteers().contains(player.getUniqueId())) {
                tasks++;
            }
        }

        // The task reminder is sent 5 ticks after join, so it lands after the join burst of
        // messages. Archived or finished tasks are not counted.
        if (tasks > 0) {
            int finalTasks = tasks;
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&2You have &a" + finalTasks + " tasks &2to complete! `/tasklist mine` to view your tasks."));
            }, 5L);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // A pending ChatResponse takes this one message. Typing "cancel" (any case) drops it
        // without calling it. Either way the metadata is removed and the message never reaches
        // chat.
        if (player.hasMetadata("ChatResponseMetakey")) {
            if (event.getMessage().equalsIgnoreCase("cancel")) {
                player.sendMessage(org.bukkit.ChatColor.RED + "Operation cancelled.");
            } else {
                ChatResponse response = (ChatResponse) player.getMetadata("ChatResponseMetakey").get(0).value();
                response.onChatResponse(event.getMessage());
            }

            player.removeMetadata("ChatResponseMetakey", Core.getInstance());
            event.setCancelled(true);

            return;
        }

        // initializePlayerData is used here rather than getPlayerData. This event fires off the
        // main thread and may arrive before join setup.
        PlayerData data = mPlugin.mPlayerManager.initializePlayerData(player);

        TextComponent[] texts;
        TextComponent levelComponent;
        // Players with no class selected are shown as level 0 and class "None".
        if (data.mClassData != null) {
            texts = new TextComponent[]{LegacyComponentSerializer.legacyAmpersand().deserialize("  &7Name: &r" + player.getName()), LegacyComponentSerializer.legacyAmpersand().deserialize("\n  &6[&eLv. " + data.mClassData.mLevel + "&6] &#66d4ff" + data.mClassData.mClass.getName())};
            levelComponent = LegacyComponentSerializer.legacyAmpersand().deserialize("&8[&fLv. " + data.mClassData.mLevel + "&8] ");
        } else {
            texts = new TextComponent[]{LegacyComponentSerializer.legacyAmpersand().deserialize("  &7Name: &r" + player.getName()), LegacyComponentSerializer.legacyAmpersand().deserialize("\n  &6[&eLv. 0&6] &#66d4ffNone")};
            levelComponent = LegacyComponentSerializer.legacyAmpersand().deserialize("&8[&fLv. 0&8] ");
        }

        String message = event.getMessage();

        // Hovering the level tag shows the name line and the level/class line together.
        levelComponent = levelComponent.hoverEvent((texts[0].append(texts[1])).asHoverEvent());
        TextComponent nameComponent = LegacyComponentSerializer.legacyAmpersand().deserialize("&#d4d4d4" + player.getName() + ": ");
        TextComponent textComponent = levelComponent.append(nameComponent);
        // The vanilla broadcast is always cancelled. Chat is delivered only as the plugin message
        // below.
        event.setCancelled(true);

        // legacyAmpersand parses & colour codes inside the player's own message. The leading &r
        // stops the name colour from leaking into it.
        TextComponent messageComponent = LegacyComponentSerializer.legacyAmpersand().deserialize("&r" + message);
        textComponent = textComponent.append(messageComponent);
        // The component is sent as Gson JSON bytes on the "spellforged:chat" channel, through this
        // player's connection.
        player.sendPluginMessage(mPlugin, "spellforged:chat", GsonComponentSerializer.gson().serialize(textComponent).getBytes());
    }

    @EventHandler
    public void onFoodChange(FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Panning, scenes, the scene editor and shards are torn down before the exit event, so
        // listeners see the player already out of them.
        mPlugin.mPanning.removePlayer(player);

        if (mPlugin.mSceneManager.isInActiveScene(player)) {
            mPlugin.mSceneManager.cancelScene(player);
        }

        Scene scene = mPlugin.mSceneManager.getEditingScene(player);
        if (scene != null) {
            mPlugin.mSceneManager.setEditor(null, scene);
            if (scene.mRecordingRunnable != null) {
                scene.mRecordingRunnable.cancel();
            }
        }

        ShardInstance shardInstance = mPlugin.mShardManager.getShard(player);
        if (shardInstance != null) {
            shardInstance.removePlayer(player, true, true);
        }

        PlayerExitWorldEvent exitWorldEvent = new PlayerExitWorldEvent(player, player.getWorld(), null);
        Bukkit.getPluginManager().callEvent(exitWorldEvent);

        // Cleanup runs in the save callback, so music, targets and the name tag stay alive until
        // the save completes. removePlayerData comes last, which keeps the data reachable during
        // the save.
        data.saveData(() -> {
            data.mMusic.destroy();

            data.clearTargetBys();
            data.setTarget(null);

            data.getNameTag().destroy();
            mPlugin.mPlayerManager.removePlayerData(player.getUniqueId());
        });

        // The party is dropped only when no other member is online. When any other member is
        // online the method returns here, so the quit-message code below does not run.
        Party party = mPlugin.mPartyManager.getParty(player);

        if (party != null) {
            for (UUID uuid : party.getPlayerUUIDs()) {
                if (!uuid.equals(player.getUniqueId())) {
                    OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);

                    if (offline.isOnline()) {
                        return;
                    }
                }
            }

            mPlugin.mPartyManager.getParties().remove(party);
        }

        if (Bukkit.getServer().spigot().getPaperConfig().getBoolean("settings.velocity-support.enabled")) {
            event.setQuitMessage("");
        } else {
            event.setQuitMessage(FormattedMessage.getMessage(null, MessageFormat.INFO, Utils.getColor("#9ce4ff") + player.getName() + ChatColor.GRAY + " has left the game."));
        }
    }

    @EventHandler
    public void onAnimate(PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Under 600, a swing opens the class or character menu for a player who has finished
        // loading but has no class. A value of 600 or more is reset to 0 instead.
        if (data.mAFKLoginTime < 600) {
            if (!data.mLoading && data.mClassData == null) {
                ClassMenu menu = new ClassMenu(mPlugin, player);

                // With no saved classes the player goes to class creation, otherwise to character
                // selection.
                if (data.mClasses.isEmpty()) {
                    menu.openClassMenu();
                } else {
                    menu.openCharacterMenu();
                }

                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 2, 1);
            }
        } else {
            data.mAFKLoginTime = 0;
        }


        // During a cutscene a swing only advances the cutscene. Casting and attacking are skipped.
        CutsceneInstance cutscene = mPlugin.mCutsceneManager.getCutsceneInstance(player);
        if (cutscene != null) {
            cutscene.manualProceed();
            return;
        }

        // While in casting mode a left click fires the LEFT_CLICK palette slot instead of
        // attacking.
        if (data.mCasting) {
            SkillPalette palette = data.getSkillPalette();
            AbilityFailCause cause = palette.castSpell(AbilityTrigger.LEFT_CLICK.getIndex());

            if (cause != AbilityFailCause.NONE) {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + cause.getCauseMessage());
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
            }
        } else {
            // attack
            if (data.mBody != null) {
                DeathMenu.openDeathMenu(mPlugin, player);
            } else {
                // The flag is set by onDropKey. Pressing drop also raises a swing animation, and
                // this flag swallows that one swing so dropping an item does not attack.
                if (!data.mBlockNextMainSwing) {
                    data.attack(false, false);
                } else {
                    data.mBlockNextMainSwing = false;
                }
            }

            SkillPalette palette = data.getSkillPalette();

            if (palette != null) {
                // Channels are cancelled by any swing unless an ignore count was pending.
                // removeIgnoreAnim uses up that count.
                if (!data.removeIgnoreAnim()) {
                    palette.cancelChannel();
                }
            }

            // For ops recording a scene, the swing is stored on their actor so playback can replay
            // it.
            if (player.isOp()) {
                Actor actor = mPlugin.mSceneManager.getActor(player);
                if (actor != null && actor.mScene.mRecordingRunnable != null) {
                    actor.mHandSwung = true;
                }
            }

            if (player.isOp()) {
                ActorBodyAnimation animation = mPlugin.mCutsceneManager.getRecordingAnimation(player.getUniqueId());
                if (animation != null) {
                    animation.swing();
                }

                SceneActive sceneActive = mPlugin.mSceneManager.getActiveScene(player);

                if (sceneActive != null) {
                    SceneRunnable runnable = sceneActive.mSceneRunnable;

                    if (runnable != null) {
                        // While a scene preview is paused, an op's left click steps one frame
                        // forward and ends the handler. Right click steps back in
                        // onPlayerInteract.
                        if (runnable.mPreviewing && runnable.mPause) {
                            runnable.nextFrame();
                            FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Moved forward to Frame " + ChatColor.GREEN + "#" + runnable.getFrame());
                            return;
                        }
                    }
                }
            }

            ItemStack item = player.getInventory().getItemInMainHand();
            if (item.getType() != Material.AIR) {
                NBTItem nbtItem = new NBTItem(item);
                // Left-clicking with the character-info item opens the party loot menu, but only
                // when the party holds items.
                if (nbtItem.hasKey("CharacterInfoNBTTag")) {
                    Party party = mPlugin.mPartyManager.getParty(player);
                    if (party != null && !party.getPartyItems().isEmpty()) {
                        PartyItemMenu menu = new PartyItemMenu(party, player);
                        menu.openMenu();
                    }
                }
            }
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        data.getNameTag().setSneaking(event.isSneaking());

        if (event.isSneaking()) {

            SceneActive sceneActive = mPlugin.mSceneManager.getActiveScene(player);

            if (sceneActive != null && !sceneActive.isPreviewing()) {
                sceneActive.attemptCancel();
                return;
            }

            CutsceneInstance instance = mPlugin.mCutsceneManager.getCutsceneInstance(player);
            if (instance != null) {
                instance.attemptCancel();
                return;
            }
        }

        if (data.mCasting) {
            if (!data.mShifted) {
                data.mShifted = true;
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 2f, 1.15f);
            }
        } else if (event.isSneaking() && data.mBody == null && (boolean) data.mOptions.getOptionValue(RPGOption.SNEAK_CAST) && data.getSkillPalette() != null) {
            data.beginCasting(true);
        }
    }


    /**
     * Clicking these blocks is cancelled for non-creative players, but for loot chests, which are
     * there to be opened. The boat entries have no effect as clicked blocks and are covered by
     * UNUSABLES as held items.
     */
    private static final List<Material> UNINTERACTABLES = Arrays.asList(
            Material.CRAFTING_TABLE,
            Material.FURNACE,
            Material.BLAST_FURNACE,
            Material.SMOKER,
            Material.CHEST,
            Material.TRAPPED_CHEST,
            Material.ANVIL,
            Material.CHIPPED_ANVIL,
            Material.DAMAGED_ANVIL,
            Material.ENCHANTING_TABLE,
            Material.ENDER_CHEST,
            Material.BARREL,
            Material.GRINDSTONE,
            Material.COMPOSTER,
            Material.REPEATER,
            Material.ACACIA_BOAT,
            Material.OAK_BOAT,
            Material.BIRCH_BOAT,
            Material.DARK_OAK_BOAT,
            Material.JUNGLE_BOAT,
            Material.SPRUCE_BOAT
    );

    /**
     * Boats in hand are blocked only when a block is clicked, because the check below runs only
     * when getClickedBlock is non-null.
     */
    private static final List<Material> UNUSABLES = Arrays.asList(
            Material.ACACIA_BOAT,
            Material.OAK_BOAT,
            Material.BIRCH_BOAT,
            Material.DARK_OAK_BOAT,
            Material.JUNGLE_BOAT,
            Material.SPRUCE_BOAT
    );

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (event.getClickedBlock() != null) {
            // Creative players skip this block. Nothing else in the handler depends on the
            // cancellation.
            if (UNINTERACTABLES.contains(event.getClickedBlock().getType()) && mPlugin.mLootChestManager.getLootChest(event.getClickedBlock().getLocation()) == null
                    || (event.getItem() != null && UNUSABLES.contains(event.getItem().getType()))) {
                if (player.getGameMode() != GameMode.CREATIVE) {
                    event.setCancelled(true);
                }
            }

            // Right-clicking an altar's block opens the altar instead of the block.
            EnchantAltar altar = mPlugin.mEnchantmentManager.getAltar(event.getClickedBlock());
            if (altar != null && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                event.setCancelled(true);
                altar.openMenu(player);
            }
        }

        // In a paused preview, an op's right click steps one frame back and ends the handler.
        if (player.isOp()) {
            if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                SceneActive sceneActive = mPlugin.mSceneManager.getActiveScene(player);

                if (sceneActive != null) {
                    SceneRunnable runnable = sceneActive.mSceneRunnable;

                    // This reads mSceneRunnable without a null check, unlike onAnimate.
                    if (runnable.mPreviewing && runnable.mPause) {
                        runnable.prevFrame();
                        FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Moved backward to Frame " + ChatColor.GREEN + "#" + runnable.getFrame());
                        return;
                    }
                }
            }
        }

        if (data.mCasting) {
            SkillPalette palette = data.getSkillPalette();

            // In casting mode only right clicks cast. Left-click interacts fall through to the
            // skill hooks at the end.
            if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                AbilityFailCause cause = palette.castSpell(AbilityTrigger.RIGHT_CLICK.getIndex());
                if (cause != AbilityFailCause.NONE) {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + cause.getCauseMessage());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
                }

                // Marks that a cast happened this tick, so the off-hand interact event for the
                // same click does not also trigger an off-hand swing.
                MetadataUtils.checkOnceThisTick(mPlugin, player, "PlayerCastMetakey");
            }
        } else {
            ItemStack stack = event.getItem();

            // A right click is an attack only when attemptUse did not consume the item.
            if (!attemptUse(player, event.getAction(), stack)) {
                if (!player.getInventory().getItemInOffHand().getType().isAir()) {
                    if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // Interact fires once per hand, so one click can arrive twice in a tick.
                        // These guards allow one off-hand action per tick and none on a tick that
                        // already cast.
                        if (!MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0) && !MetadataUtils.happenedThisTick(mPlugin, player, "PlayerCastMetakey", 0)) {
                            ItemStack offhand = player.getInventory().getItemInOffHand();
                            RPGItem rpgItem = Utils.getRPGItem(offhand);

                            if (rpgItem != null) {
                                if (rpgItem instanceof RPGWeapon) {
                                    // With a bow as the main weapon, the off-hand weapon does
                                    // nothing on right click. No main weapon counts as "not a
                                    // bow".
                                    if (data.getMainWeapon() == null || data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW) {
                                        // Orbs are used directly and are not swung, so
                                        // PlayerSwingOffhandEvent is not raised for them.
                                        if (rpgItem instanceof RPGOrb orb) {
                                            orb.use(offhand, mPlugin, player);
                                            MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
                                        } else {
                                            PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
                                            Bukkit.getPluginManager().callEvent(ev);
                                            // Listeners can veto the off-hand swing. When they do,
                                            // the tick is not marked, so a later event in the same
                                            // tick can still try.
                                            if (!ev.isCancelled()) {
                                                MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
                                                player.swingOffHand();
                                                data.startOffhandCheck();
                                                data.attack(true, false);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-weapon RPG item in the off hand gets attemptUse's
                                    // handling, for example a consumable.
                                    attemptUse(player, event.getAction(), offhand);
                                }
                            }
                        }
                    }
                }

                // This runs even after an off-hand swing on the same click. The second flag of
                // attack is true here, while left-click swings pass false.
                if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    ItemStack offhand = player.getInventory().getItemInOffHand();

                    // An RPGOffhand item (such as a shield-type off hand) suppresses the
                    // right-click main attack.
                    if (!(Utils.getRPGItem(offhand) instanceof RPGOffhand) && !data.mCasting) {
                        data.attack(false, true);
                    }
                }
            }
        }

        // Active skills see every interact, including ones cancelled above or handled as casts.
        for (Skill skill : data.getSkillCollection().getActiveSkills()) {
            skill.onInteract(event);
        }
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        NBTItem nbtItem = new NBTItem(item);

        // Any item carrying the JSON tag has its vanilla consumption cancelled. Only DRINK
        // consumables apply effects here, and INSTANT ones are handled in attemptUse.
        if (nbtItem.hasKey("ItemJsonNBTTag")) {
            JsonParser parser = new JsonParser();
            RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbtItem.getString("ItemJsonNBTTag")).getAsJsonObject());

            if (rpgItem instanceof RPGConsumable consumable) {
                if (consumable.getAction() == ConsumableAction.DRINK) {
                    if (consumable.applyEffects(mPlugin, player)) {
                        // The held stack is reduced by hand because the event is cancelled. A
                        // stack of 1 becomes 0, which empties the slot.
                        ItemStack held = item.equals(player.getInventory().getItemInMainHand()) ? player.getInventory().getItemInMainHand() : player.getInventory().getItemInOffHand();
                        held.setAmount(held.getAmount() - 1);
                        if (item.getItemMeta() instanceof PotionMeta) {
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1.15f);
                            player.getWorld().playSound(player.getLocation(), Sound.ITEM_BOTTLE_FILL, 1f, 1.25f);
                        } else {
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 1.15f);
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_EAT, 1f, 0.75f);
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1f, 1);
                        }
                    } else {
                        player.sendMessage(Utils.getColor("#d44242") + "You already have a consumable similar to this active!");
                    }
                }
            }

            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSwapKey(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Swapping hands is always cancelled. The swap key is used for scene controls and casting,
        // and never moves items.
        event.setCancelled(true);

        if (player.isOp()) {
            Scene scene = mPlugin.mSceneManager.getEditingScene(player);
            // For an op recording a scene, the swap key stops the recording and nothing else
            // happens.
            if (scene != null && scene.mRecordingRunnable != null) {
                scene.mRecordingRunnable.cancel();
                return;
            }
        }

        SceneActive sceneActive = mPlugin.mSceneManager.getActiveScene(player);

        if (sceneActive != null) {
            SceneRunnable runnable = sceneActive.mSceneRunnable;

            // In preview mode the swap key toggles pause. Outside preview it falls through to
            // casting.
            if (runnable.mPreviewing) {
                runnable.mPause = !runnable.mPause;

                if (runnable.mPause) {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Paused the Scene.");
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.SCENE, ChatColor.DARK_GREEN + "Now playing the Scene.");
                }
                return;
            }
        }

        // beginCasting returning false means casting mode was not entered, and the SWAP_KEY
        // palette slot is cast instead. A null palette does nothing.
        if (!data.beginCasting()) {
            SkillPalette palette = data.getSkillPalette();

            if (palette != null) {
                AbilityFailCause cause = palette.castSpell(AbilityTrigger.SWAP_KEY.getIndex());
                if (cause != AbilityFailCause.NONE) {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + cause.getCauseMessage());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
                }
            }
        }
    }

    @EventHandler
    public void onDropKey(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        SkillPalette palette = data.getSkillPalette();

        ItemStack item = event.getItemDrop().getItemStack();
        // While casting, the drop key casts the DROP_KEY slot and the drop is always cancelled. A
        // dropped item tagged IgnoreSaveNBTTag is emptied first, so it is destroyed.
        if (data.mCasting) {
            NBTItem nbtItem = new NBTItem(item);

            if (nbtItem.hasKey("IgnoreSaveNBTTag")) {
                item.setAmount(0);
            }

            // This uses the palette without a null check. mCasting is expected to imply that a
            // palette exists.
            AbilityFailCause cause = palette.castSpell(AbilityTrigger.DROP_KEY.getIndex());

            if (cause != AbilityFailCause.NONE) {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + cause.getCauseMessage());
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
            }

            event.setCancelled(true);
        } else {
            if (item.getType() != Material.AIR) {
                NBTItem nbtItem = new NBTItem(item);

                // Locked and inventory-locked items are never dropped. The lock check comes first,
                // so it decides the message when both tags are present.
                if (nbtItem.hasKey("ItemLockNBTTag")) {
                    event.setCancelled(true);
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + "This item is locked! To unlock item, type /itemlock while holding it.");
                } else if (nbtItem.hasKey("InventoryLockNBTTag")) {
                    event.setCancelled(true);
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + "You cannot drop this item!");
                } else {
                    RPGItem rpgItem = Utils.getRPGItem(item);
                    if (rpgItem instanceof RPGWeapon) {
                        // With double-drop on, a weapon drops only when triggerDropTimer reports
                        // that the second press came in time. The first press is cancelled and
                        // plays a click.
                        if ((boolean) data.mOptions.getOptionValue(RPGOption.DOUBLE_DROP_WEAPON)) {
                            if (!data.triggerDropTimer()) {
                                FormattedMessage.sendMessage(player, MessageFormat.WARNING, Utils.getColor("#d44242") + "Press the Drop Key to drop this weapon! To toggle this off, open your Game Options menu and toggle OFF 'Double-Drop Weapon'.");
                                event.setCancelled(true);
                                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                            }
                        }
                    }
                }
            }

            if (!event.isCancelled()) {
                // A real drop recalculates stats and cancels channelling, unless an ignore count
                // was pending. removeIgnoreDrop uses up that count.
                if (!data.removeIgnoreDrop()) {
                    data.calculateStats(true);
                    if (palette != null) {
                        palette.cancelChannel();
                    }
                }
            }
        }

        // Any cancelled drop, casting or blocked, swallows the swing animation it causes. See
        // onAnimate.
        if (event.isCancelled()) {
            data.mBlockNextMainSwing = true;
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Fall damage is always cancelled for every entity.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Vanilla arrow damage is always cancelled, so arrow hits deal damage only through the
        // plugin's own handling. An arrow with pierce level 0 or less is removed on contact. A
        // piercing arrow keeps flying.
        if (event.getDamager() instanceof Arrow) {
            Arrow arrow = (Arrow) event.getDamager();
            event.setCancelled(true);
            if (arrow.getPierceLevel() <= 0) {
                arrow.remove();
            }
        }

        // All other projectiles also have their vanilla damage cancelled.
        if (event.getDamager() instanceof Projectile) {
            Projectile proj = (Projectile) event.getDamager();
            if (!(proj instanceof Arrow)) {
                event.setCancelled(true);
            }
        }

        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        }

        if (event.getEntity() instanceof LivingEntity entity) {
            EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);

            if (entityData != null) {
                // Absorption is applied to the damage even when the event was cancelled above.
                event.setDamage(entityData.absorptionReduction(event.getDamage()));
                // Targeting is refreshed a tick later, after this damage has been applied.
                Bukkit.getScheduler().runTaskLater(mPlugin, entityData::updateTargetedBys, 1);
            }
        }
    }

    @EventHandler
    public void onAbilityCast(AbilityCastEvent event) {
        Player player = event.getCaster();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (TemporaryStatus status : data.mStatuses) {
            status.onAbilityCast(event);
        }

        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onAbilityCast(event);
        }

        mPlugin.mEventManager.onSkillCast(player, event.getAbility());

        Party party = mPlugin.mPartyManager.getParty(player);

        if (party != null) {
            // Party boards update a tick later, so they show the state after the cast has
            // resolved.
            new BukkitRunnable() {
                public void run() {
                    party.updateBoards(mPlugin);
                }
            }.runTaskLater(mPlugin, 1);
        }
    }

    @EventHandler
    public void onAbilityCast(ArrowAutoAttackCastEvent event) {
        Player player = event.getCaster();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (TemporaryStatus status : data.mStatuses) {
            status.onAbilityCast(event);
        }

        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onAbilityCast(event);
        }
    }

    @EventHandler
    public void onAbilityDamage(AbilityDamageEvent event) {
        LivingEntity damagee = event.getDamagee();
        for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(damagee)) {
            status.onAbilityDamaged(event);
        }

        EntityData data = mPlugin.mEntityManager.getEntityData(event.getDamager());
        if (data != null) {
            // LIFE_STEAL is a percentage. 25 becomes 0.25.
            double lifeSteal = data.getStat(Stat.LIFE_STEAL) / 100.0;

            if (lifeSteal != 0) {
                // Damage is truncated before healing. 37.8 damage at 25 % gives (int) 37 × 0.25 =
                // 9.25 health.
                int totalDamage = (int) event.getDamage();
                Utils.healEntity(event.getDamager(), totalDamage * lifeSteal, HealType.SPELL);
            }
        }
    }

    @EventHandler
    public void onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (TemporaryStatus status : data.mStatuses) {
            status.onPlayerAbilityDamage(event);
        }
    }

    @EventHandler
    public void onCalculateStats(CalculateStatsEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    }

    @EventHandler
    public void onStatedCalculated(StatsCalculatedEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Party party = mPlugin.mPartyManager.getParty(player);

        if (party != null) {
            party.updateBoards(mPlugin);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (player.isOp()) {
            Scene scene = mPlugin.mSceneManager.getEditingScene(player);

            if (scene != null && scene.mRecordingRunnable != null) {
                Actor actor = scene.getActor(player);

                if (actor != null) {
                    // Recorded velocities are indexed by hotbar slot 0–8. Selecting a slot that
                    // has one launches the player and keeps the held item unchanged.
                    ActorVelocity velocity = actor.mVelocity[event.getNewSlot()];
                    if (velocity != null) {
                        velocity.launch(player);
                        event.setCancelled(true);
                        return;
                    }
                }
            }

            // Any hotbar change by an op stops a body-animation or camera-rotation recording in
            // progress.
            ActorBodyAnimation animation = mPlugin.mCutsceneManager.getRecordingAnimation(player.getUniqueId());
            if (animation != null) {
                animation.cancelRecording();
            }

            CameraCustomRotation rotation = mPlugin.mCutsceneManager.getRecordingCameraRotation(player.getUniqueId());
            if (rotation != null) {
                rotation.cancelRecording();
            }
        }

        // In casting mode a hotbar key picks a target instead of a skill. Casting mode ends and
        // the cast slot resets first.
        if (data.mCasting) {
            data.mCasting = false;
            data.resetCastSlot();

            int newSlot = event.getNewSlot();

            // Slot 0 targets the nearest valid ally the player looks at, within 64 blocks and with
            // a ray radius of 0.5. The player is excluded. No hit clears the target.
            if (newSlot == 0) {
                Location loc = player.getEyeLocation();
                Vector dir = loc.getDirection();
                double range = 64.0;
                LivingEntity target = null;

                RayTraceResult result = loc.getWorld().rayTraceEntities(loc, dir, range, 0.5, entity -> {
                    return entity instanceof LivingEntity && !entity.getUniqueId().equals(player.getUniqueId()) && Utils.isValidAlly(player, entity);
                });

                if (result != null) {
                    target = (LivingEntity) result.getHitEntity();
                }

                if (target == null) {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "No target selected...");
                }
                data.setTarget(target);
            } else {
                Party party = mPlugin.mPartyManager.getParty(player);
                if (party != null) {
                    // Other slots index the party order list directly. With 3 entries, only slots
                    // 1 and 2 find a player.
                    List<UUID> sortedList = party.getOrderUUIDs(player.getUniqueId());
                    if (newSlot >= sortedList.size()) {
                        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "No target selected...");
                        data.setTarget(null);
                    } else {
                        // Bukkit.getPlayer returns null for an offline member, which clears the
                        // target.
                        data.setTarget(Bukkit.getPlayer(sortedList.get(newSlot)));
                    }
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "You are not in a Party...");
                    data.setTarget(null);
                }
            }
        } else {
            // A normal slot change cancels channelling, recalculates stats and resets charged
            // attacks, unless an ignore count was pending.
            if (!data.removeIgnoreSwitch()) {
                SkillPalette palette = data.getSkillPalette();
                if (palette != null) {
                    palette.cancelChannel();
                }

                data.calculateStats(false, true);
                data.resetChargedAttack();

                for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                    skill.onItemHeld(event);
                }
            }
        }

    }

    @EventHandler
    public void onArmorChange(PlayerArmorChangeEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(event.getPlayer().getUniqueId());

        if (data != null) {
            PlayerEquipment equipment = data.getEquipment();

            // The equipment mirror is updated before stats are recalculated, so the new armour
            // counts.
            switch (event.getSlotType()) {
                case HEAD -> equipment.setHelmet(event.getNewItem());
                case CHEST -> equipment.setChestplate(event.getNewItem());
                case LEGS -> equipment.setLeggings(event.getNewItem());
                case FEET -> equipment.setBoots(event.getNewItem());
            }

            // The removed item's tooltip is refreshed, so it no longer shows equipped-state text.
            RPGItem rpgItem = Utils.getRPGItem(event.getOldItem());

            if (rpgItem != null) {
                rpgItem.updateTooltip(event.getOldItem());
            }

            data.calculateStats(false);
        }
    }

    /**
     * World changes like fading, growth, spread, fire and mob transforms are cancelled for the
     * whole server, not per world.
     */
    @EventHandler
    public void onBlockFade(BlockFadeEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onInsideBlock(EntityInsideBlockEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onBlockGrow(BlockGrowEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onStructureGrow(StructureGrowEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onBlockSpread(BlockSpreadEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onBlockFallingParticles(BlockFallingParticleEvent event) {
        // The vanilla falling particle is replaced with the same particle type shown through
        // ParticleEffect with a block-item texture, visible within 75 blocks.
        event.setCancelled(true);

        Location loc = event.getLocation();
        ParticleEffect.valueOf(event.getParticle().toString()).display("AMBIENT_LEAVES_PARTICLE", new ParticleEffect.ItemData(event.getBlock().getType(), (byte) 0), 0.0F, 0.0F, 0.0F, 0.0F, 1, loc, 75);
    }

    @EventHandler
    public void onPickup(PlayerAttemptPickupItemEvent event) {
        Player player = event.getPlayer();
        Item item = event.getItem();

        // Items tagged with a dropper UUID can only be picked up by that player. The tag is
        // removed once that player picks it up.
        if (item.hasMetadata("ItemDropMetakey")) {
            UUID uuid = (UUID) item.getMetadata("ItemDropMetakey").get(0).value();
            if (!player.getUniqueId().equals(uuid)) {
                event.setCancelled(true);

                return;
            }

            item.removeMetadata("ItemDropMetakey", mPlugin);
        }

        Party party = mPlugin.mPartyManager.getParty(player);

        if (item.getScoreboardTags().contains("ItemDropTag")) {
            // In a party of 2 or more, a tagged drop above COMMON goes to the party pool instead
            // of the inventory, and the world item is removed.
            if (party != null && party.getPlayerUUIDs().size() > 1) {
                RPGItem rpgItem = Utils.getRPGItem(item.getItemStack());

                if (rpgItem != null && rpgItem.mTier != ItemRarity.COMMON) {
                    party.depositItem(player, item.getItemStack());
                    event.setCancelled(true);
                    player.getWorld().playSound(item.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1.5f);
                    item.remove();

                    return;
                }
            }
        }

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Coin items are turned into the purse balance and never enter the inventory.
        if (data.attemptCoinage(item.getItemStack())) {
            event.setCancelled(true);
            event.getItem().remove();
        } else {
            Utils.updateInventory(player);
            data.calculateStats(false);
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        Player player = (Player) event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // The character-info item is refreshed each time any inventory opens.
        if (data.mClassData != null) {
            data.updateCharacterInfo();
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Clicks outside any inventory (a null clicked inventory) are ignored.
        if (event.getClickedInventory() == null) {
            return;
        }

        if (event.getClickedInventory().equals(player.getInventory())) {
            Trade trade = mPlugin.mTradeManager.getTrade(player);

            if (trade != null) {
                // Shift-clicking an item into an open trade sells it, but only when the last
                // recipe is selected and the trade allows buybacks.
                if (event.getClick() == ClickType.SHIFT_LEFT) {
                    MerchantInventory inventory = (MerchantInventory) event.getView().getTopInventory();
                    if (inventory.getSelectedRecipeIndex() >= trade.getTrades().size() - 1 && trade.mBuybacks) {

                        ItemStack item = event.getCurrentItem();

                        if (item != null && item.getType() != Material.AIR) {
                            NBTItem nbtItem = new NBTItem(item);
                            if (nbtItem.hasKey("ItemJsonNBTTag")) {
                                JsonParser parser = new JsonParser();
                                RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbtItem.getString("ItemJsonNBTTag")).getAsJsonObject());

                                if (rpgItem.mValue > 0) {
                                    int amount = item.getAmount();
                                    // A sale pays value × stack size. A value of 12 with 5 items
                                    // gives 60 coins. Items with value 0 or less are refused.
                                    int coins = rpgItem.mValue * amount;

                                    data.mCoins += coins;
                                    data.updateCoinPurse();

                                    // A negative amount empties the stack, which removes the sold
                                    // item.
                                    item.setAmount(-1);

                                    player.sendMessage(ChatColor.GREEN + "+" + Utils.getColor("#8bff85") + coins + " " + ChatColor.WHITE + "Silver Coins");
                                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
                                    player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 2f);
                                } else {
                                    player.sendMessage(ChatColor.RED + "This item doesn't have any value!");
                                }
                            }
                        }
                    }
                }

            }

            // Slot 40 is the off-hand slot of the player inventory. Clicks on it are always
            // cancelled, so the off hand is never changed by clicking.
            if (event.getSlot() == 40) {
                event.setCancelled(true);
            }

            // Stats are recalculated on every click in the player inventory, even a cancelled one.
            data.calculateStats(false);
        }

        if (event.getClickedInventory() instanceof MerchantInventory) {
            MerchantInventory inventory = (MerchantInventory) event.getClickedInventory();

            Trade trade = mPlugin.mTradeManager.getTrade(player);

            if (trade != null) {
                // Every click in a custom trade is cancelled by default. Only a plain purchase
                // below turns it back on.
                event.setCancelled(true);
                // Slot 2 is the result slot. Buying requires an empty cursor.
                if (event.getSlot() == 2 && (event.getCursor() == null || event.getCursor().getType() == Material.AIR)) {
                    if (inventory.getSelectedRecipeIndex() < trade.getTrades().size()) {
                        TradeEntry entry = trade.getTrades().get(inventory.getSelectedRecipeIndex());

                        // A trade's coin price is the coin cost of both ingredients combined.
                        // Coins and item ingredients must both be met.
                        int coinCost = (mPlugin.mTradeManager.getCoinCost(entry.mIngredientOne) + mPlugin.mTradeManager.getCoinCost(entry.mIngredientTwo));

                        if (data.mCoins >= coinCost) {

                            if (mPlugin.mTradeManager.hasItem(player, entry.mIngredientOne) && mPlugin.mTradeManager.hasItem(player, entry.mIngredientTwo)) {

                                // A shift purchase needs a free slot, because the result goes
                                // straight into the inventory.
                                if (event.isShiftClick() && player.getInventory().firstEmpty() < 0) {
                                    player.sendMessage(ChatColor.RED + "You do not have any space in your inventory to purchase this!");
                                    return;
                                }

                                if (entry.mComponent != null) {
                                    if (!entry.mComponent.getPrerequisites().prerequisiteMet(player, player)) {
                                        player.sendMessage(ChatColor.RED + "You do not meet the prerequisites to purchase this item!");
                                        return;
                                    }
                                }

                                // Ingredients and coins are taken before the result is handed out.
                                mPlugin.mTradeManager.removeItem(player, entry.mIngredientOne);
                                mPlugin.mTradeManager.removeItem(player, entry.mIngredientTwo);

                                data.mCoins -= coinCost;
                                data.updateCoinPurse();

                                if (entry.mComponent != null) {
                                    // Trades with a quest component give their reward through its
                                    // actions, so the vanilla result pickup stays cancelled. Plain
                                    // trades are uncancelled, so the client takes the result.
                                    event.setCancelled(true);
                                    entry.mComponent.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                                } else {
                                    event.setCancelled(false);
                                }

                                // The trade slots are refilled a tick later, after vanilla has
                                // consumed them, so the same recipe can be bought again.
                                new BukkitRunnable() {
                                    public void run() {

                                        inventory.setItem(0, mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientOne, false));
                                        inventory.setItem(1, mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientTwo, false));
                                        inventory.setItem(2, mPlugin.mTradeManager.getItemFromPaper(entry.mResult, true));
                                    }
                                }.runTaskLater(mPlugin, 1);

                                player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.75f, 2f);
                                Utils.updateInventory(player);
                            } else {
                                player.sendMessage(ChatColor.RED + "You do not have the items required!");
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "Not enough coins!");
                        }
                    }
                } else {
                    // A cursor item dropped on any other merchant slot is sold under the same
                    // buyback rules as the shift-click above.
                    if (inventory.getSelectedRecipeIndex() >= trade.getTrades().size() - 1 && trade.mBuybacks) {

                        ItemStack item = event.getCursor();

                        if (item != null && item.getType() != Material.AIR) {
                            NBTItem nbtItem = new NBTItem(item);
                            if (nbtItem.hasKey("ItemJsonNBTTag")) {
                                JsonParser parser = new JsonParser();
                                RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbtItem.getString("ItemJsonNBTTag")).getAsJsonObject());

                                if (rpgItem.mValue > 0) {
                                    int amount = item.getAmount();
                                    int coins = rpgItem.mValue * amount;

                                    data.mCoins += coins;
                                    data.updateCoinPurse();

                                    item.setAmount(-1);

                                    player.sendMessage(ChatColor.GREEN + "+" + Utils.getColor("#8bff85") + coins + " " + ChatColor.WHITE + "Silver Coins");
                                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
                                    player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 2f);
                                } else {
                                    player.sendMessage(ChatColor.RED + "This item doesn't have any value!");
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Clicking a coin item in a non-merchant inventory moves it into the purse and empties
            // the slot.
            if (data.attemptCoinage(event.getCurrentItem())) {
                event.getCurrentItem().setAmount(-1);
            }
        }

        if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
            NBTItem nbtItem = new NBTItem(event.getCurrentItem());

            // Inventory-locked items cannot be moved except in creative.
            if (nbtItem.hasKey("InventoryLockNBTTag")) {
                if (player.getGameMode() != GameMode.CREATIVE) {
                    event.setCancelled(true);
                }
            }

            if (nbtItem.hasKey("PurseNBTTag")) {
                if (data.mCoins > 0) {
                    // Right-clicking the purse drops one Silver Coin and takes 1 from the balance.
                    if (event.getClick() == ClickType.RIGHT) {
                        RPGItem silverCoin = mPlugin.mItemManager.getItem("Silver Coin");

                        if (silverCoin != null) {
                            ItemStack item = silverCoin.getItemStack();
                            ItemMeta meta = item.getItemMeta();

                            // Each dropped coin gets a random UUID as its display name, so no two
                            // coin entities are alike.
                            meta.setDisplayName(UUID.randomUUID().toString());
                            item.setItemMeta(meta);

                            Item drop = player.getLocation().getWorld().dropItem(player.getLocation().add(0, 1.25, 0), item);
                            // The pickup delay is 40 ticks, two seconds. This stops the dropper
                            // from picking the coin straight back up.
                            drop.setPickupDelay(40);
                            drop.setVelocity(player.getLocation().getDirection().multiply(0.35));
                            data.mCoins--;

                            player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 0.75f, 2f);
                            data.updateCoinPurse();
                        } else {
                            player.sendMessage(ChatColor.RED + "The item representing a 'Silver Coin' could not be found. Please report this.");
                        }

                    } else if (event.getClick() == ClickType.SHIFT_RIGHT) {
                        // Shift-right drops a Gold Coin only when the count shows at least one
                        // gold, and takes 100 from the balance.
                        int[] coins = Utils.getCoinCounts(data.mCoins);

                        if (coins[1] > 0) {
                            RPGItem goldCoin = mPlugin.mItemManager.getItem("Gold Coin");

                            if (goldCoin != null) {
                                ItemStack item = goldCoin.getItemStack();
                                ItemMeta meta = item.getItemMeta();

                                meta.setDisplayName(UUID.randomUUID().toString());
                                item.setItemMeta(meta);

                                Item drop = player.getLocation().getWorld().dropItem(player.getLocation().add(0, 1.25, 0), item);
                                drop.setPickupDelay(40);
                                drop.setVelocity(player.getLocation().getDirection().multiply(0.35));
                                data.mCoins -= 100;

                                player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 0.75f, 2f);
                                data.updateCoinPurse();
                            } else {
                                player.sendMessage(ChatColor.RED + "The item representing a 'Gold Coin' could not be found. Please report this.");
                            }
                        }
                    }

                }
            } else if (nbtItem.hasKey("CharacterInfoNBTTag")) {
                CharacterMenu.openCharacterMenu(mPlugin, player);
            } else if (nbtItem.hasKey("stanceButton")) {
                SkillCollection collection = data.getSkillCollection();
                if (event.getClick().isLeftClick()) {
                    String response = collection.nextStance();
                    if (response == null) {
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SKILLS, ChatColor.RED + response);
                    }
                } else {
                    collection.setStance(null);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                }

                data.updateStanceButton();
            } else if (nbtItem.hasKey("equipmentButton")) {
                data.getEquipment().openMenu(player, () -> {
                    player.closeInventory();
                });
            }
        }
    }

    /**
     * Gives a nameless black glass pane in place of a null or air item, so a menu slot is never
     * shown empty.
     */
    private ItemStack getItemOrEmpty(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);

            ItemMeta meta = glass.getItemMeta();
            meta.setDisplayName("");
            glass.setItemMeta(meta);

            return glass;
        }

        return item;
    }

    @EventHandler
    public void onTradeSelect(TradeSelectEvent event) {
        Player player = (Player) event.getWhoClicked();
        Trade trade = mPlugin.mTradeManager.getTrade(player);

        if (trade != null) {
            MerchantInventory inventory = event.getInventory();
            // Picking a recipe fills the two ingredient slots and the result slot straight away.
            // The recipe is expected to have two ingredients.
            MerchantRecipe recipe = event.getMerchant().getRecipe(event.getIndex());

            inventory.setItem(0, recipe.getIngredients().get(0));
            inventory.setItem(1, recipe.getIngredients().get(1));
            inventory.setItem(2, recipe.getResult());
            Utils.updateInventory(player);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() instanceof MerchantInventory) {
            // Closing any merchant ends the trade session and empties the ingredient slots, so the
            // shown items are not handed back.
            mPlugin.mTradeManager.removeTrade((Player) event.getPlayer());

            MerchantInventory inventory = (MerchantInventory) event.getInventory();
            inventory.setItem(0, new ItemStack(Material.AIR));
            inventory.setItem(1, new ItemStack(Material.AIR));
            ((Player) event.getPlayer()).updateInventory();
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        Entity e = event.getRightClicked();

        if (e instanceof LivingEntity entity) {
            // Plugin NPCs cancel the vanilla villager interaction and pass it to ScriptedQuests
            // under their mSQName, treated as a villager; a merchant also opens its trade, a reforger
            // the imbuement menu.
            if (entity.hasMetadata("NPCMetakey")) {
                event.setCancelled(true);

                Player player = event.getPlayer();
                RPGNPC npc = (RPGNPC) entity.getMetadata("NPCMetakey").get(0).value();

                QuestNpc questNpc = Plugin.getInstance().mNpcManager.getInteractNPC(npc.mSQName, EntityType.VILLAGER);

                if (questNpc != null) {
                    Plugin.getInstance().mNpcManager.interactEvent(Plugin.getInstance(), player, npc.mSQName, EntityType.VILLAGER, entity, questNpc, false);
                }
                if (npc.mTrade != null) {
                    mPlugin.mTradeManager.openTrade(player, npc.mTrade);
                }
                if (npc.mNPCType == NPCType.REFORGER) {
                    ImbuementMenu.openMenu(mPlugin, player);
                }
            }
        }
    }

    @EventHandler
    public void onCareerChange(VillagerCareerChangeEvent event) {
        event.setCancelled(true);
    }

    private static final Random RANDOM = new Random();

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Level and inventory are kept, and health is restored to max at once. Death is handled by
        // data.death() rather than by vanilla respawn.
        event.setKeepLevel(true);
        event.setKeepInventory(true);
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        data.death();

        event.setDeathMessage(null);
    }

    @EventHandler
    public void onKill(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // Non-player deaths drop no vanilla exp or items.
        if (!(entity instanceof Player)) {
            event.setDroppedExp(0);
            event.getDrops().clear();
        }
    }

    @EventHandler
    public void onSlimeSplit(SlimeSplitEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onMerge(ItemMergeEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onTransform(EntityTransformEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (data != null) {
            // Back-weapon displays are cleared before the teleport and restored one tick later
            // with the same items.
            ItemStack mainBackWeapon = data.getMainBackItem().getBackWeapon();
            ItemStack offBackWeapon = data.getOffBackItem().getBackWeapon();

            data.getMainBackItem().setBackWeapon(null);
            data.getOffBackItem().setBackWeapon(null);

            // restore the back weapons one tick later
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                data.getMainBackItem().setBackWeapon(mainBackWeapon);
                data.getOffBackItem().setBackWeapon(offBackWeapon);
            }, 1);
        }

        // Inside a shard world, teleporting outside the border of the player's own shard world is
        // cancelled. Teleports to other worlds are not checked here.
        if (player.getWorld().hasMetadata("ShardMetakey")) {
            Location to = event.getTo();
            ShardInstance instance = mPlugin.mShardManager.getShard(player);
            World world = instance.mWorld;

            if (to.getWorld().getUID().equals(world.getUID())) {
                if (!world.getWorldBorder().isInside(to)) {
                    event.setCancelled(true);
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You cannot teleport outside of an Instance's world border!");
                }
            }
        }

        if (data != null && data.mBody != null) {
            // A dead player cannot use spectator teleports. The destination is set to the body and
            // the event is cancelled.
            if (event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
                event.setTo(data.mBody.getEntity().getLocation());
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onFlightToggle(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    }

    @EventHandler
    public void onSwingOffhand(PlayerSwingOffhandEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());


    }

    @EventHandler
    public void onShieldBlock(ShieldBlockEvent event) {
        LivingEntity entity = event.getBlocker();

        if (entity instanceof Player) {
            Player player = (Player) entity;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());


        }
    }

    @EventHandler
    public void onCombust(EntityCombustEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void onAbilityDeath(AbilityDeathEvent event) {
        LivingEntity damager = event.getDamager();
        if (damager instanceof Player player) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            for (RPGEnchantment enchantment : data.mEnchantments.values()) {
                enchantment.onAbilityDeath(event);
            }
        }

        LivingEntity damagee = event.getDamagee();

        EntityData data = mPlugin.mEntityManager.getEntityData(damagee);
        if (data != null) {
            for (TemporaryStatus status : data.mStatuses) {
                status.onAbilityDeath(event);
            }
        }
    }

    @EventHandler
    public void onAbilityLearn(AbilityLearnEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

    }

    @EventHandler
    public void onAbilityBind(AbilityBindEvent event) {
        Player player = event.getCaster();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Tagged living entities found in a loading chunk are removed, so they do not survive a
        // reload.
        Entity[] entities = event.getChunk().getEntities();

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                if (livingEntity.getScoreboardTags().contains("RemoveOnEnableTag")) {
                    livingEntity.remove();
                }
            }
        }
    }

    @EventHandler
    public void onChunkUnload(EntitiesUnloadEvent event) {
        List<Entity> entities = event.getEntities();

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                // NPCs and model parts are removed through their own owners, which also clears
                // their extra parts. Other tagged entities are simply removed.
                if (livingEntity.hasMetadata("NPCMetakey")) {
                    RPGNPC npc = (RPGNPC) livingEntity.getMetadata("NPCMetakey").get(0).value();
                    npc.remove();
                } else if (livingEntity.hasMetadata("ScriptedQuestsPartModelMetakey")) {
                    ModelInstance modelInstance = (ModelInstance) livingEntity.getMetadata("ScriptedQuestsPartModelMetakey").get(0).value();

                    if (modelInstance != null) {
                        modelInstance.remove();
                    }

                } else if (livingEntity.getScoreboardTags().contains("RemoveOnEnableTag")) {
                    livingEntity.remove();
                }
            }
        }
    }

    @EventHandler
    public void onVelocityChange(VelocityChangeEvent event) {
        Entity entity = event.getEntity();

        if (entity.hasMetadata("MobRPGBossMetakey")) {
            RPGMobBoss boss = (RPGMobBoss) entity.getMetadata("MobRPGBossMetakey").get(0).value();

            if (event.getType() == VelocityChangeType.MELEE) {
                // Resistance scales knockback. A resistance of 0.3 keeps 70 % of the velocity.
                // Melee hits use their own value.
                event.setVelocity(event.getVelocity().multiply((1 - boss.mMob.mMeleeKnockbackResistance)));
            } else {
                event.setVelocity(event.getVelocity().multiply((1 - boss.mMob.mKnockbackResistance)));
            }
        }
    }

    @EventHandler
    public void onWorldInit(WorldInitEvent event) {
        // Spawn chunks are not kept loaded in any world.
        event.getWorld().setKeepSpawnInMemory(false);
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        if (event.getDismounted().hasMetadata("DismountMetakey")) {
            // A seat entity marked with DismountMetakey is always removed when dismounted, whoever
            // rides it.
            Seat seat = (Seat) event.getDismounted().getMetadata("DismountMetakey").get(0).value();

            Entity entity = event.getEntity();
            if (entity instanceof Player player && !entity.hasMetadata("NPC")) {
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

                // The player is moved 0.1 above the seat a tick later, so the teleport is not
                // overridden by the dismount.
                if (data.mSeat.equals(seat)) {
                    new BukkitRunnable() {
                        public void run() {
                            player.teleport(seat.mLoc.clone().add(0, 0.1, 0));
                        }
                    }.runTaskLater(mPlugin, 1);

                    data.mSeat = null;
                    player.getWorld().playSound(entity.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1f, 0.75f);
                }
            }

            event.getDismounted().remove();
        } else {
            Entity entity = event.getEntity();
            if (entity instanceof Player player) {
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

                // Leaving any other vehicle ends an active RPG mount.
                if (data.mMount != null) {
                    data.mMount.dismount();
                    data.mMount = null;
                }
            }
        }
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent event) {
        Entity entity = event.getExited();
        if (entity instanceof Player player) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            if (data.mMount != null) {
                data.mMount.dismount();
                data.mMount = null;
            }
        }
    }

    public List<Location> mPadRestoration = new ArrayList<>();

    @EventHandler
    public void onVehicleBlockCollision(VehicleBlockCollisionEvent event) {
        if (event.getVehicle() instanceof Boat && event.getBlock().getType() == Material.LILY_PAD) {
            Block block = event.getBlock();
            // A boat breaking a lily pad schedules its return after 300 ticks (15 seconds). The
            // location list keeps the same pad from being scheduled twice.
            if (!mPadRestoration.contains(block.getLocation())) {
                mPadRestoration.add(block.getLocation());
                new BukkitRunnable() {
                    public void run() {
                        block.setType(Material.LILY_PAD);
                        ParticleEffect.ITEM_CRACK.display(new ParticleEffect.ItemData(Material.LILY_PAD, (byte) 0), 0.0F, 0.0F, 0.0F, 0.15F, 65, block.getLocation().add(0.5, 0.5, 0.5), 40);
                        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_LILY_PAD_PLACE, 1, 1);

                        mPadRestoration.remove(block.getLocation());
                    }
                }.runTaskLater(mPlugin, 20 * 15);
            }
        }
    }

    @EventHandler
    public void onSprintToggle(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        for (Skill skill : data.getSkillCollection().getActiveSkills()) {
            skill.onSprintActivation(event);
        }

        for (RPGEnchantment enchantment : data.mEnchantments.values()) {
            enchantment.onSprintActivation(event);
        }

    }

    @EventHandler
    public void onZoneChange(ZoneChangeEvent event) {
        Player player = event.getPlayer();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Zone effects are skipped during scenes and before class login.
        if (!mPlugin.mSceneManager.isInActiveScene(player) && data.isLoggedIn()) {
            Zone oldZone = event.getFromZone();
            Zone newZone = event.getToZone();

            if (newZone != null) {
                ZoneInfo info = newZone.getZoneInfo();

                if (info != null) {
                    // Moving between zones with the same id changes nothing, so music is not
                    // restarted.
                    if (!(data.mZone != null && data.mZone.mId.equalsIgnoreCase(info.mId))) {
                        data.playZoneMusic(info);

                        // The first visit adds the zone to the discovered list, gives its XP once
                        // and runs its quest components. Later visits show the alert only if the
                        // option is on.
                        if (!data.mZones.contains(info.mId)) {
                            if (info.mDiscoverySounds) {
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 3f, 1.15f);
                                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 3f, 0.85f);
                                player.playSound(player.getLocation(), Sound.UI_TOAST_IN, 3f, 1f);
                            }
                            data.mZones.add(info.mId);

                            // Title timing is fade-in 10, stay 60, fade-out 20 ticks.
                            player.sendTitle(Utils.getColor("#baebff") + info.mName, ChatColor.WHITE + "* New Area Discovered *", 10, 60, 20);
                            player.sendMessage(ChatColor.GRAY + "[" + ChatColor.WHITE + "New Area Discovered: " + Utils.getColor("#baebff") + info.mName + ChatColor.GRAY + "]");

                            if (info.mXP > 0) {
                                data.giveXP(info.mXP);
                                player.sendMessage(ChatColor.GRAY + "[" + Utils.getColor("#73deff") + "+" + info.mXP + " " + Utils.getColor("#93ff73") + "Experience Points" + ChatColor.GRAY + "]");
                            }

                            for (QuestComponent questComponent : info.mComponents) {
                                questComponent.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                            }
                        } else {
                            if ((boolean) data.mOptions.getOptionValue(RPGOption.ZONE_ALERT)) {
                                player.playSound(player.getLocation(), Sound.UI_TOAST_IN, 3f, 1f);
                                player.sendTitle(
                                        " ",
                                        ChatColor.GRAY + "[Entering " + ChatColor.WHITE + info.mName + ChatColor.GRAY + "]",
                                        6, 60, 20
                                );
                            }
                        }
                        data.mZone = info;
                    }
                }
            } else if (oldZone.getZoneInfo() != null) {
                data.mZone = null;
                data.mMusic.clearMusic();
            }
        }
    }

    @EventHandler
    public void onCombatEnter(EntityEnterCombatEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            data.triggerCombatTimer();

            if ((boolean) data.getOption(RPGOption.COMBAT_MUSIC)) {
                ZoneInfo zoneInfo = data.mZone;
                if (zoneInfo != null) {
                    RPGMusicPack musicPack = mPlugin.mMusicManager.getMusicPack(zoneInfo.mCombatMusicPack);

                    if (musicPack != null) {
                        // A combat song already in progress resumes from its saved tick, and the
                        // ambient pack is cleared. Otherwise the zone's combat pack starts.
                        if (data.mMusic.mCombatSong != null) {
                            data.mMusic.mAmbientMusicPack = null;
                            data.mMusic.playSong(data.mMusic.mCombatSong, 3, data.mMusic.mCombatTick);
                        } else {
                            data.mMusic.playCombatMusicPack(musicPack);
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onChangeWorld(PlayerChangedWorldEvent event) {
        // Zone tracking for the player is reset on every world change.
        Plugin.getInstance().mZoneManager.unregisterPlayer(event.getPlayer());
    }

    @EventHandler
    public void onClassLogin(ClassLoginEvent event) {
        mPlugin.mLoginManager.classLogin(event);
    }

    @EventHandler
    public void onBlockChange(EntityChangeBlockEvent event) {
        // Tagged entities never change blocks.
        if (event.getEntity().getScoreboardTags().contains("RemoveOnEnableTag")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSpectateEntity(PlayerStartSpectatingEntityEvent event) {
        Player player = event.getPlayer();

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // During scenes and cutscenes only an entity tagged CutsceneCamera may be spectated.
        // Outside them, dead players cannot spectate anything.
        if (mPlugin.mSceneManager.isInActiveScene(player) || mPlugin.mCutsceneManager.getCutsceneInstance(player) != null) {
            if (!event.getNewSpectatorTarget().getScoreboardTags().contains("CutsceneCamera")) {
                event.setCancelled(true);
            }
        } else {
            if (data.isDead()) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onCauldronChange(CauldronLevelChangeEvent event) {
        // Cauldrons never wash armour or banners.
        if (event.getReason() == CauldronLevelChangeEvent.ChangeReason.ARMOR_WASH || event.getReason() == CauldronLevelChangeEvent.ChangeReason.BANNER_WASH) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityAdd(EntityAddToWorldEvent event) {
        Entity entity = event.getEntity();
        World world = entity.getWorld();

        if (world.hasMetadata("ShardMetakey")) {
            // In shard worlds, tagged entities are removed when added unless they were spawned in
            // the shard. onCreatureSpawn marks those with ShardMobTag.
            if (entity.getScoreboardTags().contains("RemoveOnEnableTag") && !entity.getScoreboardTags().contains("ShardMobTag")) {
                entity.remove();
            }
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity entity = event.getEntity();
        World world = entity.getWorld();

        if (world.hasMetadata("ShardMetakey")) {
            if (entity.getScoreboardTags().contains("RemoveOnEnableTag")) {
                entity.addScoreboardTag("ShardMobTag");
            }
        }
    }

    @EventHandler
    public void onGamemodeChange(PlayerGameModeChangeEvent event) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(event.getPlayer().getUniqueId());

        if (data != null) {
            // Spectators hide their name tag and back items. Leaving spectator shows them again,
            // and the tag is re-sent to everyone tracking the player.
            if (event.getNewGameMode() == GameMode.SPECTATOR) {
                data.getNameTag().hideNameTag();
                data.hideBackItems();
            } else {
                if (data.getNameTag().isHidden()) {
                    data.getNameTag().showNameTag();
                }
                data.showBackItems();
            }

            data.getNameTag().broadcastTagToTracked();
        }
    }

    @EventHandler
    public void onSwimToggle(EntityToggleSwimEvent event) {
        if (event.getEntity() instanceof Player player) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

            if (data != null) {
                // Back items are hidden while swimming.
                if (event.isSwimming()) {
                    data.hideBackItems();
                } else {
                    data.showBackItems();
                }
            }
        }
    }

    @EventHandler
    public void onKnockback(EntityKnockbackByEntityEvent event) {
        // Vanilla entity knockback is always cancelled. Knockback goes through VelocityChangeEvent
        // instead.
        event.setCancelled(true);
        mPlugin.getLogger().fine(event.getAcceleration().toString());
    }
}
