/*
 * Stores one character class of a player as a JSON object and moves it between that JSON and the
 * live player. Either constructor builds the JSON, one for a fresh class and one from stored data.
 * loadData then resets the shared PlayerData, fills it from mJson, teleports the player and fires
 * a ClassLoginEvent once the teleport completes. serialize rebuilds mJson from the live player and
 * PlayerData. Inventory items pass through jsonifyItem on save and updateItem on load, so saved
 * items are rebuilt against the item definitions current at load time.
 */
package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.SkillCollection;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.ClassLoginEvent;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.player.equipment.PlayerEquipment;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.titles.PlayerTitle;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ClassData {
  /**
   * NBT keys used by jsonifyItem and read back by updateItem; both methods must use the same keys
   * or saved items cannot be restored.
   */
  private static final String SAVED_ITEM_KEY = "savedItem";
  private static final String SAVED_RPG_KEY = "savedRPGItem";
  private static final String SAVED_IMBUE_KEY = "savedImbue";
  private static final String SAVED_MODIFIER_KEY = "savedModifier";
  private static final String SAVED_MAIN_AFFIX_KEY = "savedMainAffix";
  private static final String SAVED_ENCHANT_KEY = "savedEnchant";
  private static final String SAVED_AMOUNT_KEY = "savedAmount";
  
  /**
   * Fields read directly by other code; mLevel, mXp, mTotalXp and mPlayTime are written back by
   * serialize, and mHealth is refreshed there too.
   */
  public int mId;
  public ClassType mClass;
  public int mLevel;
  private int mHealth;
  public int mXp;
  public int mTotalXp;
  public long mPlayTime;
  /**
   * Backing JSON that loadData reads from; serialize replaces it with a fresh snapshot, so a later
   * loadData on this object sees the last saved state.
   */
  public JsonObject mJson;

  // Title of the player
  private PlayerTitle mTitle = null;
  /**
   * Created anew by each loadData, so it stays null until the first load.
   */
  private PlayerEquipment mEquipment = null;
  /**
   * Unlocked titles. loadData keeps only ids the title manager still resolves, and serialize
   * writes them back as id strings.
   */
  private List<PlayerTitle> mTitles = new ArrayList<PlayerTitle>();

  /**
   * Builds the JSON for a brand-new class at level 1 with 50 health and zero attributes. It has no
   * "location", "inventory" or "skills" keys, so the first loadData treats it as a new class,
   * clears the inventory and builds a fresh skill cache.
   */
  public ClassData(int id, ClassType type) {
    mId = id;
    mClass = type;

    mLevel = 1;
    mHealth = 50;
    mPlayTime = 0;

    JsonObject json = new JsonObject();
    json.addProperty("id", mId);
    json.addProperty("class", mClass.getId());
    json.addProperty("level", mLevel);
    json.addProperty("xp", 0);
    json.addProperty("totalXp", 0);
    json.addProperty("health", 50);
    json.addProperty("coins", 0);
    json.addProperty("lastLogin", System.currentTimeMillis());
    json.addProperty("playTime", 0);

    JsonObject attributes = new JsonObject();
    // One zero entry per AttributeStat, keyed by its JSON name, so loadData finds each attribute
    // key present.
    for (AttributeStat attribute : AttributeStat.values()) {
      attributes.addProperty(attribute.getJson(), 0);
    }
    json.add("attributes", attributes);

    JsonObject abilities = new JsonObject();

    JsonObject collection = new JsonObject();
    abilities.add("collection", collection);

    JsonArray palettes = new JsonArray();
    abilities.add("palettes", palettes);

    json.add("abilities", abilities);

    mJson = json;
  }
  
  /**
   * Rebuilds from stored JSON. Only "id" and "class" are required; missing level or health fall
   * back to 1 and 50, and missing xp, totalXp or playTime stay 0.
   */
  public ClassData(JsonObject json) {
    mJson = json;

    mId = json.get("id").getAsInt();
    mClass = ClassType.getDescription(json.get("class").getAsString());

    if (json.has("level")) {
      mLevel = json.get("level").getAsInt();
    } else {
      mLevel = 1;
    }

    if (json.has("health")) {
      mHealth = json.get("health").getAsInt();
    } else {
      mHealth = 50;
    }
    // Caps the level at one past the level table. With a 49-entry LEVEL_INFO, a stored level of 60
    // becomes 50.
    if (mLevel > PlayerData.LEVEL_INFO.length + 1) {
      mLevel = PlayerData.LEVEL_INFO.length + 1;
    }
    if (json.has("xp")) {
      mXp = json.get("xp").getAsInt();
    }
    if (json.has("totalXp")) {
      mTotalXp = json.get("totalXp").getAsInt();
    }
    if (json.has("playTime")) {
      mPlayTime = json.get("playTime").getAsLong();
    }
  }

  /**
   * Makes this class the player's active class. It returns false if any loading step throws; in
   * that case the shared data is wiped and no teleport happens. On success it returns true before
   * the asynchronous teleport finishes, and onTeleport runs only after that teleport completes.
   */
  public boolean loadData(PlayerData data, Runnable onTeleport) {
    Player player = data.mPlayer;
    JsonParser parser = new JsonParser();

    // Remove the player from the shard if they're changing classes
    ShardInstance shardInstance = data.mPlugin.mShardManager.getShard(player);
    if (shardInstance != null) {
      shardInstance.removePlayer(player, true, false);
    }

    try {
      // Marks PlayerData as mid-load for the duration of the try block; it is reset only on the
      // success path below.
      data.mLoadingClass = true;

      mTitle = null;
      mEquipment = new PlayerEquipment(data);
      mTitles.clear();

      // PlayerData is pointed at this class before anything is loaded, so the later steps and
      // calculateStats see this class as current.
      data.mClass = mClass;
      data.mClassData = this;

      // In case of leftovers from another class, clear it
      data.getSkillPalettes().clear();
      data.getAttributes().clear();
      data.getQuestDataList().clear();
      data.getTimerData().clear();
      data.getProfessions().clear();

      // Any leftover body is destroyed; serialize writes "dead" from whether mBody exists.
      if (data.mBody != null) {
        data.mBody.destroy();
        data.mBody = null;
      }

      data.mCoins = 0;
      if (mJson.has("coins")) {
        data.mCoins = mJson.get("coins").getAsInt();
      }


      if (mJson.has("attributes")) {
        // Set their attribute counts
        JsonObject attributes = mJson.get("attributes").getAsJsonObject();

        // See how many points they have
        int points = PlayerData.getAccumulativeAllocatablePoints(mLevel);

        int strength = attributes.get("strength").getAsInt();
        int intelligence = attributes.get("intelligence").getAsInt();
        int dexterity = attributes.get("dexterity").getAsInt();
        int wisdom = attributes.has("wisdom") ? attributes.get("wisdom").getAsInt() : 0;
        int endurance = attributes.get("endurance").getAsInt();
        int spirit = attributes.get("spirit").getAsInt();
        int vitality = attributes.get("vitality").getAsInt();

        // Each value is paired with the AttributeStat at the same position in values(). A missing
        // wisdom key counts as 0, while any other missing key throws and sends the whole load to
        // the catch block.
        int[] statArray = { strength, intelligence, dexterity, wisdom, endurance, spirit, vitality };
        AttributeStat[] stats = AttributeStat.values();
        boolean cancel = false;

        for (int i = 0; i < statArray.length; i++) {
          int attributePoints = statArray[i];
          AttributeStat attribute = stats[i];
          // Points are applied one at a time until the allowance runs out. With 5 allowed,
          // strength 3 and intelligence 4, strength gets 3, intelligence gets 2, then one warning
          // is sent and both loops stop.
          for (int j = attributePoints; j > 0; j--) {
              if (points <= 0) {
                cancel = true;
                player.sendMessage(ChatColor.RED + "Some of your allocated Attribute Points could not be loaded! This could be due to some of the points you gained in previous levels being changed. Please re-allocate your points.");
                break;
              }

            points--;
            data.setAllocatedAttribute(attribute, data.getAllocatedAttributes(attribute, false) + 1);
          }

          if (cancel) {
            break;
          }
        }
      }

      // Load the abilities as well
      SkillCollection cache = data.getSkillCollection();
      cache.setClassType(mClass);
      cache.setWeaponType(null);

      // Saved data holds the skill state under skills.skill_cache. Without it, for example for a
      // new class, the collection is emptied and rebuilt for the current level.
      if (mJson.has("skills")) {
        JsonObject collType = mJson.getAsJsonObject("skills");
        JsonObject skillcache = collType.getAsJsonObject("skill_cache");
        cache.loadJsonData(skillcache, mLevel);
      } else {
        cache.clearCollectionData();
        cache.cache(mLevel);
      }

      // Make sure to destroy any existing status effects
      List<TemporaryStatus> statuses = new ArrayList<TemporaryStatus>(data.mStatuses);
      data.mStatuses.clear();
      for (TemporaryStatus status : statuses) {
        status.cancel();
      }

      PlayerInventory playerInventory = player.getInventory();
      if (mJson.has("inventory")) {
        JsonObject inventory = mJson.get("inventory").getAsJsonObject();
        JsonArray contents = inventory.get("contents").getAsJsonArray();
        // Slot i of the saved array matches slot i of the storage contents written by serialize. A
        // null entry, which includes items tagged IgnoreSaveNBTTag at save time, becomes air.
        for (int i = 0; i < contents.size(); i++) {
          JsonElement element = contents.get(i);
          if (!element.isJsonNull()) {
            NBTContainer stringNBT = new NBTContainer(element.getAsString());
            ItemStack updated = updateItem(data.mPlugin, player, stringNBT, parser);
            if (updated != null) {
              // This is in case the server was outdated and thus items couldn't load
              // Only load items where they're found
              playerInventory.setItem(i, updated);
            }
          } else {
            playerInventory.setItem(i, new ItemStack(Material.AIR));
          }
        }

        if (inventory.has("offhand")) {
          // The offhand is emptied first, so if updateItem returns null the slot is left as air
          // instead of keeping the previous class's item.
          playerInventory.setItemInOffHand(new ItemStack(Material.AIR));

          NBTContainer stringNBT = new NBTContainer(inventory.get("offhand").getAsString());
          ItemStack updated = updateItem(data.mPlugin, player, stringNBT, parser);
          if (updated != null) {
            playerInventory.setItemInOffHand(updated);
          }
        }

        if (inventory.has("equipment")) {
          mEquipment.loadFromJsonObject(inventory.getAsJsonObject("equipment"));
        }
      } else {
        // Without saved inventory, as for a new class, the previous class's items are wiped.
        playerInventory.clear();
      }

      // Load quests
      if (mJson.has(("quests"))) {
        JsonArray quests = mJson.getAsJsonArray("quests");
        // Each entry becomes a QuestData added to the quest list that was cleared earlier.
        for (JsonElement q : quests) {
          JsonObject j = q.getAsJsonObject();
          if (j == null) {
            continue;
          }
          QuestData qd = new QuestData(j);
          data.getQuestDataList().add(qd);
        }
      }

      // Load zones
      data.mZones.clear();
      if (mJson.has("zones")) {
        JsonArray zones = mJson.get("zones").getAsJsonArray();
        for (JsonElement z : zones) {
          String zone_id = z.getAsString();
          data.mZones.add(zone_id);
        }
      }

      // Load professions
      data.getProfessions().clear();
      if (mJson.has("professions")) {
        JsonObject profObject = mJson.get("professions").getAsJsonObject();

        // Each profession sits in its own try block, so one bad entry is reported and skipped
        // without failing the whole load. For example, an unknown type name makes valueOf throw
        // and only that entry is lost.
        for (Map.Entry<String, JsonElement> entry : profObject.entrySet()) {
          try {
            ProfessionType professionType = ProfessionType.valueOf(entry.getKey());
            JsonObject jsonObject = entry.getValue().getAsJsonObject();
            ProfessionData professionData = new ProfessionData(professionType);
            professionData.mLevel = jsonObject.get("level").getAsInt();
            professionData.mXP = jsonObject.get("xp").getAsInt();

            JsonArray recipeArray = jsonObject.get("recipes").getAsJsonArray();

            for (JsonElement r : recipeArray) {
              String recipeId = r.getAsString();
              ProfessionRecipe recipe = data.mPlugin.mRecipeManager.getRecipe(recipeId);
              // Recipe ids that no longer resolve are reported and left out, but the profession
              // itself is still loaded.
              if (recipe != null) {
                professionData.mRecipes.add(recipe);
              } else {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Profession ERROR: Could not find Profession Recipe " + recipeId + ". Report this to an admin.");
              }
            }

            data.getProfessions().put(professionType, professionData);
            // Default recipes are applied after the profession is in the map, on top of the saved
            // recipes.
            data.mPlugin.mRecipeManager.learnDefaults(player, professionType);
          } catch (Exception e) {
            e.printStackTrace();
            FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Something went wrong with loading your professions! Please report this to an admin.");
          }
        }
      }

      // Load timer data
      if (mJson.has("timers")) {
        JsonArray timers = mJson.get("timers").getAsJsonArray();
        for (JsonElement t : timers) {
          JsonObject j = t.getAsJsonObject();
          PlayerTimerData ptd = new PlayerTimerData(j);
          data.getTimerData().add(ptd);
        }
      }

      // The current title is chosen only if its id is among the unlocked titles the manager still
      // knows; otherwise mTitle stays null.
      if (mJson.has("titles")) {
        JsonArray array = mJson.getAsJsonArray("titles");
        String currentTitle = mJson.has("title") ? mJson.get("title").getAsString() : null;

        for (JsonElement t : array) {
          String id = t.getAsString();
          PlayerTitle title = data.mPlugin.mTitleManager.getTitle(id);

          if (title != null) {
            mTitles.add(title);
            if (title.getId().equals(currentTitle)) {
              mTitle = title;
            }
          }
        }
      }

      // Mana is optional; without it the current mana value is left as is.
      if (mJson.has("mana")) {
        data.setMana(mJson.get("mana").getAsDouble());
      }
    } catch (Exception e) {
      // Something bad happened - clear everything
      data.getSkillCollection().clearCollectionData();
      data.mZones.clear();
      data.getTimerData().clear();
      data.getProfessions().clear();
      player.getInventory().clear();
      data.getSkillPalettes().clear();
      data.getAttributes().clear();
      data.getQuestDataList().clear();
      data.mStatuses.clear();
      data.mCoins = 0;

      FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Something went wrong while loading your data! Please report this ASAP! " + e.getMessage());

      return false;
    }
    data.mLoadingClass = false;

    // Stats are recalculated before health is set, so mMaxHealth reflects the loaded attributes
    // and equipment.
    data.calculateStats(true);

    int health = mHealth;
    // Saved health is capped at the new maximum. Stored 80 with a maximum of 60 gives 60.
    if (health > data.mMaxHealth) {
      health = data.mMaxHealth;
    }
    player.setHealth(health);

    Utils.updateInventory(player);
    data.updateXP();
    data.updateCoinPurse();
    data.updateCharacterInfo();
    data.updateStanceButton();
    data.updateEquipmentButton();
    player.setGameMode(GameMode.ADVENTURE);

    QuestData trackingQuest = null;
    // Only the first tracked quest is looked at. It is used if it has no QuestDataLink or its link
    // is visible; otherwise no quest is tracked.
    for (QuestData qd : data.getQuestDataList()) {
      if (qd.mTracked) {
        QuestDataLink qdl = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(qd.mId);
        if (qdl == null || qdl.mVisible) {
          trackingQuest = qd;
        }
        break;
      }
    }
    PlayerScoreboard scoreboard = data.mScoreboard;
    // An unfinished tracked quest gets a fresh QuestTemplate unless another kind of template is
    // showing. With no such quest, only a QuestTemplate is removed.
    if (trackingQuest != null && !trackingQuest.mCompleted) {
      // Has a quest, set the template if needed
      if (scoreboard.mTemplate == null || scoreboard.mTemplate instanceof QuestTemplate) {
        scoreboard.mTemplate = new QuestTemplate();
        scoreboard.updateScoreboard();
      }
    } else {
      // No quest, maybe need to remove it
      if (scoreboard.mTemplate instanceof QuestTemplate) {
        scoreboard.mTemplate = null;
        scoreboard.updateScoreboard();
      }
    }

    // Clear their seat
    data.mSeat = null;

    Location spawn = null;
    boolean newClass = false;
    if (mJson.has("location")) {    
      Location loc = Utils.getLocation(mJson.get("location").getAsString(), true);

      // A character saved while dead goes to the nearest safe spot, or else to the spawn of the
      // saved world or the current world. The method then returns here, so the teleport,
      // onTeleport and ClassLoginEvent below are skipped on this path.
      if (mJson.has("dead")) {
        boolean dead = mJson.get("dead").getAsBoolean();
        if (dead) {
          DeathSafeSpot safeSpot = loc != null ? data.mPlugin.mDeathManager.findNearestSafeSpot(data, loc) : null;
          if (safeSpot != null) {
            spawn = safeSpot.mLoc;
          } else {
            spawn = loc != null ? loc.getWorld().getSpawnLocation() : player.getWorld().getSpawnLocation();
          }

          FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "Your character was dead when logging in, so you were revived at the nearest Safe Spot.");
          Plugin.getInstance().mDeathManager.runDeaths(Plugin.getInstance(), player);
          return true;
        }
      }

      // A null location, reported to the player as a world that no longer exists, falls back to
      // the current world's spawn.
      if (loc != null) {
        spawn = loc;
      } else {
        spawn = player.getWorld().getSpawnLocation();
        FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "The world you were in no longer existed, so you were teleported back to the regular world.");
      }
    } else {
      // New class!
      spawn = player.getWorld().getSpawnLocation();
      newClass = true;
      FormattedMessage.sendMessage(player, MessageFormat.INFO,
          ChatColor.GREEN + "Please remember to turn your " + ChatColor.AQUA + "Particles to All " + ChatColor.GREEN
              + "in your settings. This server uses many of them to show effects and abilities!");
    }

    CompletableFuture<Boolean> future = player.teleportAsync(spawn);
    // The lambda needs an effectively final copy of the flag.
    boolean finalNewClass = newClass;
    // Runs once the asynchronous teleport completes: the callback first, then the login event,
    // with the teleport result passed through.
    future.thenApply((result) -> {
      onTeleport.run();

      ClassLoginEvent event = new ClassLoginEvent(player, this, finalNewClass);
      Bukkit.getPluginManager().callEvent(event);

      return result;
    });

    return true;
  }

  /**
   * Builds a complete snapshot of the live player for this class. It stores the snapshot as mJson
   * and returns it; loadData reads back the same keys.
   */
  public JsonObject serialize(PlayerData data) {
    Player player = data.mPlayer;

    JsonObject json = new JsonObject();

    Location loc = player.getLocation();
    // A seated player's saved location is raised half a block.
    if (data.mSeat != null) {
      loc.add(0, 0.5, 0);
    }

    json.addProperty("id", mId);
    json.addProperty("class", mClass.getId());
    json.addProperty("level", mLevel);
    json.addProperty("xp", mXp);
    json.addProperty("totalXp", mTotalXp);
    json.addProperty("health", (int)Math.round(player.getHealth()));
    // mHealth is kept in step with the saved value, so a later loadData on this object restores
    // the same health.
    mHealth = (int)Math.round(player.getHealth());
    json.addProperty("mana", data.getMana());
    json.addProperty("coins", data.mCoins);
    // While mInstanceOrigin is set, that location is saved instead of where the player stands.
    json.addProperty("location", Utils.serializeLocation(data.mInstanceOrigin != null ? data.mInstanceOrigin : loc));
    json.addProperty("lastLogin", System.currentTimeMillis());
    json.addProperty("playTime", mPlayTime);
    // Saved as dead when a body exists, which sends the next load through the safe-spot path.
    if (data.mBody != null) {
      json.addProperty("dead", true);
    } else {
      json.addProperty("dead", false);
    }

    JsonObject attributes = new JsonObject();
    for (AttributeStat attribute : AttributeStat.values()) {
      attributes.addProperty(attribute.getJson(), data.getAllocatedAttributes(attribute, false));
    }
    json.add("attributes", attributes);

    JsonObject skills = new JsonObject();
    SkillCollection cache = data.getSkillCollection();
    // Skill data is pushed into the collection before it is read as JSON, so the snapshot holds
    // the current state.
    cache.saveSkillData();
    skills.add("skill_cache", cache.getAsJsonObject());
    json.add("skills", skills);

    JsonObject inventory = new JsonObject();
    inventory.add("equipment", mEquipment.getAsJsonObject());

    PlayerInventory playerInv = player.getInventory();
    JsonArray contents = new JsonArray();
    // Storage slots are written in order with null placeholders, so indexes line up with setItem
    // on load. Items tagged IgnoreSaveNBTTag are stored as empty.
    for (ItemStack item : playerInv.getStorageContents()) {
      if (item == null || item.getType() == Material.AIR) {
        contents.add(JsonNull.INSTANCE);
      } else {
        NBTItem nbt = new NBTItem(item);
        if (!nbt.hasKey("IgnoreSaveNBTTag")) {
          contents.add(jsonifyItem(item));
        } else {
          contents.add(JsonNull.INSTANCE);
        }
      }
    }

    inventory.add("contents", contents);
    json.add("inventory", inventory);

    // Quests

    JsonArray questJson = new JsonArray();
    for (QuestData qd : data.getQuestDataList()) {
      questJson.add(qd.getAsJsonObject());
    }
    json.add("quests", questJson);

    // Zones

    JsonArray zoneJson = new JsonArray();
    for (String s : data.mZones) {
      zoneJson.add(s);
    }
    json.add("zones", zoneJson);

    // Professions
    {
      Map<ProfessionType, ProfessionData> professions = data.getProfessions();
      // The professions key is written only when at least one profession exists, while quests,
      // zones, timers and titles are always written, possibly as empty arrays.
      if (professions.size() > 0) {
        JsonObject profObject = new JsonObject();
        for (ProfessionType key : professions.keySet()) {
          ProfessionData value = professions.get(key);
          profObject.add(key.toString(), value.getAsJsonObject());
        }
        json.add("professions", profObject);
      }
    }

    // Timers
    JsonArray timers = new JsonArray();
    for (PlayerTimerData ptd : data.getTimerData()) {
      timers.add(ptd.getAsJsonObject());
    }
    json.add("timers", timers);

    JsonArray titlesJson = new JsonArray();
    for (PlayerTitle title : mTitles) {
      titlesJson.add(title.getId());
    }
    json.add("titles", titlesJson);

    // The title key is left out when none is selected, which loadData reads as no current title.
    if (mTitle != null) {
      json.addProperty("title", mTitle.getId());
    }

    mJson = json;
    return json;
  }

  /**
   * Turns one saved NBT entry back into an ItemStack, or returns null. It returns null for a saved
   * air stack, for an entry with neither known key, and for RPG JSON that the item manager cannot
   * build; the last two also warn the player.
   */
  public static ItemStack updateItem(Core plugin, Player player, NBTContainer item, JsonParser parser) {
    if (item.hasKey(SAVED_ITEM_KEY)) {
      ItemStack itemStack = item.getItemStack(SAVED_ITEM_KEY);
      if (itemStack == null || itemStack.getType() == Material.AIR) {
        return null;
      }

      NBTItem nbtItem = new NBTItem(itemStack);
      // Plain saved stacks that carry item JSON are refreshed from the current base definition
      // when one exists, otherwise from the stored JSON. If neither can be built, the stack is
      // returned unchanged.
      if (nbtItem.hasKey("ItemJsonNBTTag")) {
        // Try to see if it's a valid item now. If it isn't, then the plugin is out of date, so just return what's there.
        JsonObject json = parser.parse(nbtItem.getString("ItemJsonNBTTag")).getAsJsonObject();
        RPGItem rpgItem = plugin.mItemManager.constructItem(json);
        if (rpgItem != null) {
          RPGItem base = plugin.mItemManager.getItem(rpgItem.mId);

          if (base != null) {
            return base.updateItemStack(itemStack);
          } else {
            // Base item no longer exists! Return what the player has...
            return rpgItem.updateItemStack(itemStack);
          }
        } else {
          player.sendMessage(ChatColor.RED + "One of your items could not update correctly! Please report this!");
          return itemStack;
        }
      }
      return itemStack;
    } else if (item.hasKey(SAVED_RPG_KEY)) {
      // RPG entries are rebuilt from their JSON, then amount, enchantment, lock, imbuement,
      // modifier and main affix are copied back from the extra keys written by jsonifyItem.
      JsonObject json = parser.parse(item.getString(SAVED_RPG_KEY)).getAsJsonObject();
      RPGItem rpgItem = plugin.mItemManager.constructItem(json);
      if (rpgItem != null) {
        ItemStack itemStack = rpgItem.getItemStack();
        if (item.hasKey(SAVED_AMOUNT_KEY)) {
          itemStack.setAmount(item.getInteger(SAVED_AMOUNT_KEY));
        }

        NBTItem nbtItem = new NBTItem(itemStack);

        if (item.hasKey(SAVED_ENCHANT_KEY)) {
          nbtItem.setString("EnchantmentJson", item.getString(SAVED_ENCHANT_KEY));
        }
        if (item.hasKey("ItemLockNBTTag")) {
          nbtItem.setBoolean("ItemLockNBTTag", true);
        }
        if (item.hasKey(SAVED_IMBUE_KEY)) {
          nbtItem.setString("imbuement", item.getString(SAVED_IMBUE_KEY));
        }
        if (item.hasKey(SAVED_MODIFIER_KEY)) {
          nbtItem.setString("modifier", item.getString(SAVED_MODIFIER_KEY));
        }
        if (item.hasKey(SAVED_MAIN_AFFIX_KEY)) {
          nbtItem.setString("mainAffix", item.getString(SAVED_MAIN_AFFIX_KEY));
        }

        itemStack = nbtItem.getItem();

        RPGItem base = plugin.mItemManager.getItem(rpgItem.mId);
        if (base != null) {
          // When the base item still exists, its current JSON, parsed into a fresh object,
          // replaces the saved JSON. Changes to the definition therefore reach saved copies, and
          // only refinement data is carried over.
          JsonObject newJson = parser.parse(base.mJson.toString()).getAsJsonObject();

          // Modify the parameters we need for truly different item types
          if (rpgItem instanceof RPGRefineable playerRefineable) {
            RefinementData refinementData = playerRefineable.getRefinementData();

            if (base instanceof RPGRefineable baseRefineable) {
              // The base item's refinement XP is copied into the player's refinement data before
              // the level is recomputed.
              refinementData.mRefinementXP = baseRefineable.getRefinementData().mRefinementXP;
            }

            // Make sure the refinement is up to date with the current calculation
            refinementData.updateLevel();

            newJson.add("refinement", refinementData.getAsJsonObject());
          }

          rpgItem = plugin.mItemManager.constructItem(newJson);
          return rpgItem.updateItemStack(itemStack);
        } else {
          return rpgItem.updateItemStack(itemStack);
        }
      } else {
        player.sendMessage(ChatColor.RED + "One of your saved items could not be loaded in. Please report this to an Admin immediately!");
      }
    } else {
      player.sendMessage(ChatColor.RED + "One of your saved items could not be loaded in. Please report this to an Admin immediately!");
    }

    return null;
  }

  /**
   * Serializes one stack as an NBT string for updateItem. RPG items keep their JSON, amount and
   * extra tags under the saved keys, other items keep the raw stack, and null or air becomes a
   * saved air stack that updateItem turns into null.
   */
  public static String jsonifyItem(ItemStack itemStack) {
    NBTContainer nbt = new NBTContainer();

    // RPG items are saved as their JSON plus extra tags, anything else as the raw ItemStack
    if (itemStack != null && itemStack.getType() != Material.AIR) {
      RPGItem rpgItem = Utils.getRPGItem(itemStack);
      NBTItem stackNBT = new NBTItem(itemStack);

      if (rpgItem != null) {
        nbt.setString(SAVED_RPG_KEY, rpgItem.mJson.toString());
        nbt.setInteger(SAVED_AMOUNT_KEY, itemStack.getAmount());

        // The enchantment is stored as its own JSON, and updateItem writes it back under
        // EnchantmentJson.
        RPGEnchantment enchantment = Utils.getEnchantment(null, itemStack);
        if (enchantment != null) {
          nbt.setString(SAVED_ENCHANT_KEY, enchantment.getAsJsonObject().toString());
        }

        if (stackNBT.hasKey("imbuement")) {
          nbt.setString(SAVED_IMBUE_KEY, stackNBT.getString("imbuement"));
        }
        if (stackNBT.hasKey("modifier")) {
          nbt.setString(SAVED_MODIFIER_KEY, stackNBT.getString("modifier"));
        }
        if (stackNBT.hasKey("mainAffix")) {
          nbt.setString(SAVED_MAIN_AFFIX_KEY, stackNBT.getString("mainAffix"));
        }
        if (stackNBT.hasKey("ItemLockNBTTag")) {
          nbt.setBoolean("ItemLockNBTTag", true);
        }
      } else {
        nbt.setItemStack(SAVED_ITEM_KEY, itemStack);
      }
    } else {
      nbt.setItemStack(SAVED_ITEM_KEY, new ItemStack(Material.AIR));
    }
    return nbt.toString();
  }

  public PlayerTitle getTitle() {
    return mTitle;
  }

  public void setTitle(PlayerTitle title) {
    mTitle = title;
  }

  /**
   * Returns the live list, so changes made by callers are saved by serialize.
   */
  public List<PlayerTitle> getTitles() {
    return mTitles;
  }

  public PlayerEquipment getEquipment() {
    return mEquipment;
  }

  public ClassType getClassType() {
    return mClass;
  }
}
