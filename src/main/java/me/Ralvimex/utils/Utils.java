package me.Ralvimex.utils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.actorsystem.SceneManager;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.VelocityChangeEvent;
import me.Ralvimex.items.affixes.AffixGroup;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.packets.WrapperPlayServerCustomSoundEffect;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Static helpers shared across the plug-in: colours and text, targeting, movement and healing,
 * item lookups, the stat curves, scoreboards, particle shapes and parsing.
 */
public class Utils {

    /**
     * One generator shared by affix rolls, loot and the scatter of colour effects.
     */
    private static final Random RANDOM = new Random();

    /**
     * Draws one step of an arc or stab animation at a location; ring 0 is the innermost ring.
     * Also usable where a BiConsumer of location and ring is expected.
     */
    @FunctionalInterface
    public interface ArcAnimation extends BiConsumer<Location, Integer> {
        void draw(Location l, int ring);

        @Override
        default void accept(Location l, Integer ring) {
            draw(l, ring);
        }
    }

    /* Colours and text */

    /**
     * The chat colour code of a "#rrggbb" string, to prefix text with.
     */
    public static String getColor(String hex) {
        // A string ChatColor.of cannot read makes it throw.
        return ChatColor.of(hex).toString();
    }

    /**
     * Mixes from one colour to another; progress 0 gives the first and 1 the second, and values
     * outside are clamped.
     */
    public static Color getTransition(Color from, Color to, double progress) {
        // For example, black to white at 0.5 gives 127.5 on each channel, which rounds to 128.
        double t = Math.max(0, Math.min(1, progress));
        int red = (int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * t);
        int green = (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * t);
        int blue = (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * t);
        return Color.fromRGB(red, green, blue);
    }

    /**
     * Fades the colour toward white as progress goes from 0 to 1, as the outer rings of the
     * arcs do.
     */
    public static Color getTransition(Color color, double progress) {
        return getTransition(color, Color.fromRGB(255, 255, 255), progress);
    }

    /**
     * Green above half health, yellow above a quarter, red below.
     */
    public static String getHealthColor(double health, double maxHealth) {
        // A non-positive maximum reads as no health, so red; both tests are strict, so exactly
        // half is yellow and exactly a quarter is red.
        double ratio = maxHealth <= 0 ? 0 : health / maxHealth;
        if (ratio > 0.5) {
            return ChatColor.GREEN.toString();
        } else if (ratio > 0.25) {
            return ChatColor.YELLOW.toString();
        }
        return ChatColor.RED.toString();
    }

    /**
     * Wraps text into lines of at most lineLength characters, breaking at spaces; a word longer
     * than a line gets its own line. Colours carry over to the next line.
     */
    public static List<String> getSplitLore(String text, int lineLength) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        // Counts visible characters only, since colour codes take no width.
        int visible = 0;
        for (String word : text.split(" ")) {
            int wordLength = ChatColor.stripColor(word).length();
            // The +1 counts the space before the word; "aa bb cc" at 5 gives "aa bb", then "cc".
            if (visible > 0 && visible + 1 + wordLength > lineLength) {
                String done = line.toString();
                lines.add(done);
                // The new line opens with the colours still in effect, so the wrapped text keeps
                // its look.
                line = new StringBuilder(lastColors(done));
                visible = 0;
            }
            if (visible > 0) {
                line.append(' ');
                visible++;
            }
            line.append(word);
            visible += wordLength;
        }
        // Empty or all-space text still yields one empty line.
        if (visible > 0 || lines.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Cuts text into pieces of at most length characters, without looking for spaces (for
     * commands and paths).
     */
    public static List<String> getSplitString(String text, int length) {
        List<String> pieces = new ArrayList<>();
        // For example, "abcdefg" at 3 gives "abc", "def" and "g".
        for (int i = 0; i < text.length(); i += length) {
            pieces.add(text.substring(i, Math.min(text.length(), i + length)));
        }
        return pieces;
    }

    /**
     * The colour codes still in effect at the end of the text ("\u00a7x" hex colours included).
     */
    private static String lastColors(String text) {
        StringBuilder colors = new StringBuilder();
        // Stops one short of the end, so a trailing colour char with no code after it is ignored.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) != ChatColor.COLOR_CHAR) {
                continue;
            }
            char code = Character.toLowerCase(text.charAt(i + 1));
            // A hex colour is the x code plus six code pairs, 14 characters in all; one cut short
            // is ignored.
            if (code == 'x' && i + 13 < text.length()) {
                colors = new StringBuilder(text.substring(i, i + 14));
                i += 13;
            } else if ("0123456789abcdefr".indexOf(code) >= 0) {
                // A colour replaces everything before it, formats included, and r clears
                // everything.
                colors = new StringBuilder(code == 'r' ? "" : text.substring(i, i + 2));
                i++;
            } else if ("klmno".indexOf(code) >= 0) {
                // Formats stack on top of the current colour.
                colors.append(text, i, i + 2);
                i++;
            }
        }
        return colors.toString();
    }

    public static String toRoman(int number) {
        // Zero and negative numbers come back as plain digits.
        if (number <= 0) {
            return String.valueOf(number);
        }
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        // Greedy from the largest value: 1994 takes M, CM, XC and IV, giving MCMXCIV.
        for (int i = 0; i < values.length; i++) {
            while (number >= values[i]) {
                roman.append(numerals[i]);
                number -= values[i];
            }
        }
        return roman.toString();
    }

    /**
     * Primary, Secondary, Tertiary... for 1, 2, 3...; past the list, the number with "th".
     */
    public static String getAryWord(int number) {
        String[] words = {"Primary", "Secondary", "Tertiary", "Quaternary", "Quinary", "Senary", "Septenary", "Octonary",
                "Nonary", "Denary"};
        if (number >= 1 && number <= words.length) {
            return words[number - 1];
        }
        // Outside 1 to 10 the number just gets "th", as in 11th.
        return number + "th";
    }

    /**
     * Ticks as seconds, with one decimal only when needed: 40 gives "2", 30 gives "1.5".
     */
    public static String getTime(int ticks) {
        double seconds = ticks / 20.0;
        // Whole seconds drop the decimal; anything else rounds to one place, so 25 ticks gives
        // 1.3.
        if (seconds == Math.floor(seconds)) {
            return String.valueOf((long) seconds);
        }
        return String.valueOf(Math.round(seconds * 10) / 10.0);
    }

    /**
     * Splits ticks into {seconds, minutes, hours, days}.
     */
    public static long[] convertTicksIntoTime(long ticks) {
        long totalSeconds = ticks / 20;
        // For example, 90000 ticks is 4500 seconds, giving {0, 15, 1, 0}.
        return new long[]{totalSeconds % 60, (totalSeconds / 60) % 60, (totalSeconds / 3600) % 24, totalSeconds / 86400};
    }

    /**
     * Splits a silver total into {silver, gold, platinum}, 100 of each making one of the next.
     */
    public static int[] getCoinCounts(int coins) {
        // Gold is taken mod 100, which matches the silver split only while PLATINUM_COIN_WORTH is
        // 100 times GOLD_COIN_WORTH.
        return new int[]{coins % Constants.GOLD_COIN_WORTH, (coins / Constants.GOLD_COIN_WORTH) % 100, coins / Constants.PLATINUM_COIN_WORTH};
    }

    public static String translatePlayerName(Player player, String message) {
        // Every @S becomes the player's name.
        return message.replaceAll("@S", player.getName());
    }

    public static void sendActionBarMessage(Player player, String message) {
        player.sendActionBar(message);
    }

    /**
     * The item's display name (or material name), showing its name and lore when hovered.
     */
    public static Component getItemComponent(ItemStack item) {
        LegacyComponentSerializer serializer = LegacyComponentSerializer.legacySection();
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
        StringBuilder hover = new StringBuilder(name);
        if (meta != null && meta.hasLore()) {
            for (String line : meta.getLore()) {
                hover.append('\n').append(line);
            }
        }
        // The §r after the name ends its colours, so the closing bracket is plain.
        return serializer.deserialize("[" + name + "\u00a7r]").hoverEvent(HoverEvent.showText(serializer.deserialize(hover.toString())));
    }

    /* Targeting */

    /**
     * Whether the damager may hurt the target: a living, valid target other than the damager,
     * not an armor stand, not invulnerable, not a Citizens NPC nor a player outside survival and
     * adventure, and on the other side (players hurt non-players and non-players hurt players).
     */
    public static boolean canBeDamaged(Entity damager, Entity target) {
        // A null damager counts as a non-player, so it can hurt only players.
        if (!isLivingTarget(damager, target)) {
            return false;
        }
        // A player marked NPC sits on the non-player side here.
        return isPlayerSide(damager) != isPlayerSide(target);
    }

    /**
     * Whether the entity is a living, valid fellow of the source: same side, as canBeDamaged
     * counts sides.
     */
    public static boolean isValidAlly(Entity source, Entity entity) {
        // The source itself never counts, because isLivingTarget rejects the same entity.
        if (!isLivingTarget(source, entity)) {
            return false;
        }
        return isPlayerSide(source) == isPlayerSide(entity);
    }

    /**
     * Whether the RPG mob may target the entity: living and valid, with one of the scoreboard
     * tags that its AI type or its own definition names as targets, or any such entity when its
     * AI type strikes back (its target goal still seeks out only the tagged ones).
     */
    public static boolean isValidTarget(RPGMob mob, Entity target) {
        if (!(target instanceof LivingEntity) || target.isDead() || !target.isValid() || target.hasMetadata("NPC")) {
            return false;
        }
        if (target instanceof Player player && !isSurvival(player)) {
            return false;
        }
        // A retaliating AI accepts every living, valid target before any tag is checked.
        if (mob.mAI != null && mob.mAI.willRetaliate()) {
            return true;
        }
        // Tags from the mob and from its AI are pooled, and one shared tag is enough.
        List<String> tags = new ArrayList<>(List.of(mob.mTargetTags));
        if (mob.mAI != null) {
            tags.addAll(List.of(mob.mAI.getTargetTags()));
        }
        for (String tag : target.getScoreboardTags()) {
            if (tags.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public static List<LivingEntity> targetsInRange(LivingEntity source, Location loc, double range) {
        List<LivingEntity> targets = new ArrayList<>();
        // getNearbyEntities gives a cube, and the distance check cuts it down to a sphere.
        for (Entity entity : loc.getWorld().getNearbyEntities(loc, range, range, range)) {
            if (entity.getLocation().distance(loc) <= range && canBeDamaged(source, entity)) {
                // canBeDamaged passes only living entities, so the cast holds.
                targets.add((LivingEntity) entity);
            }
        }
        return targets;
    }

    /**
     * The source's allies within range, the source included.
     */
    public static List<LivingEntity> alliesInRange(LivingEntity source, Location loc, double range) {
        List<LivingEntity> allies = new ArrayList<>();
        for (Entity entity : loc.getWorld().getNearbyEntities(loc, range, range, range)) {
            // The source gets its own check because isValidAlly rejects it, and it is still left
            // out when it stands outside the range.
            if (entity.getLocation().distance(loc) <= range
                    && (entity.getUniqueId().equals(source.getUniqueId()) || isValidAlly(source, entity))) {
                allies.add((LivingEntity) entity);
            }
        }
        return allies;
    }

    /**
     * Online players (not NPCs) of the location's world within radius.
     */
    public static List<Player> getNearbyPlayers(Location loc, double radius) {
        List<Player> players = new ArrayList<>();
        for (Player player : loc.getWorld().getPlayers()) {
            // getPlayers holds only the location's world, so distance is never taken across
            // worlds.
            if (!player.hasMetadata("NPC") && player.getLocation().distance(loc) <= radius) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Dead, removed, or a player whose RPG data counts them as dead (downed).
     */
    public static boolean isDead(Core plugin, LivingEntity entity) {
        // A null entity counts as dead.
        if (entity == null || entity.isDead() || !entity.isValid()) {
            return true;
        }
        if (entity instanceof Player player) {
            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // A player whose RPG data is not loaded counts as alive.
            return data != null && data.isDead();
        }
        return false;
    }

    /**
     * Runs the action with the entity as a player, if it is one.
     */
    public static void runPlayer(Entity entity, Consumer<Player> action) {
        if (entity instanceof Player player) {
            action.accept(player);
        }
    }

    private static boolean isLivingTarget(Entity source, Entity target) {
        if (!(target instanceof LivingEntity) || target instanceof ArmorStand) {
            return false;
        }
        if (target.isDead() || !target.isValid() || target.isInvulnerable() || target.hasMetadata("NPC")) {
            return false;
        }
        // An entity is never its own target.
        if (source != null && source.getUniqueId().equals(target.getUniqueId())) {
            return false;
        }
        // A player counts only in survival or adventure.
        return !(target instanceof Player player) || isSurvival(player);
    }

    private static boolean isPlayerSide(Entity entity) {
        // Entities marked NPC count as non-players even when they are Player objects.
        return entity instanceof Player && !entity.hasMetadata("NPC");
    }

    private static boolean isSurvival(Player player) {
        return player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE;
    }

    /* Movement and healing */

    /**
     * The vector from one location to another, as a unit vector; a zero vector when they meet.
     */
    public static Vector getDirectionTo(Location to, Location from) {
        return getDirectionTo(to, from, true);
    }

    public static Vector getDirectionTo(Location to, Location from, boolean normalize) {
        // to minus from, so the vector points from "from" toward "to".
        Vector direction = to.toVector().subtract(from.toVector());
        // A zero vector is returned as it is, since normalising it would divide by zero.
        if (normalize && direction.lengthSquared() > 0) {
            direction.normalize();
        }
        return direction;
    }

    /**
     * Sets the entity's velocity through a VelocityChangeEvent, whose listeners may change or
     * cancel it.
     */
    public static void setVelocity(Entity entity, Vector velocity) {
        VelocityChangeEvent event = new VelocityChangeEvent(entity, velocity);
        Bukkit.getPluginManager().callEvent(event);
        // Listeners may replace the velocity, so the event's value is used rather than the
        // argument.
        if (!event.isCancelled()) {
            entity.setVelocity(event.getVelocity());
        }
    }

    /**
     * Knocks the target away from the location at the given horizontal speed, with an upward
     * speed of 0.5.
     */
    public static void KnockAway(Location loc, Entity target, float speed) {
        KnockAway(loc, target, speed, 0.5f);
    }

    /**
     * A speed of 0 (or a target standing on the location) gives a purely vertical push.
     */
    public static void KnockAway(Location loc, Entity target, float speed, float y) {
        // Only the horizontal offset counts, and y is set on its own; speed 1 with the target 3
        // blocks east gives (1, 0.5, 0).
        Vector direction = target.getLocation().toVector().subtract(loc.toVector()).setY(0);
        // This also avoids normalising a zero vector when the target stands on the location.
        if (speed == 0 || direction.lengthSquared() == 0) {
            direction = new Vector(0, y, 0);
        } else {
            direction.normalize().multiply(speed).setY(y);
        }
        setVelocity(target, direction);
    }

    public static void teleportPacket(Player player, Location loc) {
        player.teleport(loc);
    }

    public static void healEntity(LivingEntity entity, double amount) {
        healEntity(entity, null, amount, HealType.CUSTOM, false);
    }

    public static void healEntity(LivingEntity entity, double amount, HealType healType) {
        healEntity(entity, null, amount, healType, false);
    }

    /**
     * Heals through an EntityHealEvent, whose listeners may scale or cancel the amount; health
     * never goes past the maximum, and a dead entity is not healed. With effects set, hearts
     * show where the entity stands.
     */
    public static void healEntity(LivingEntity entity, LivingEntity healer, double amount, HealType healType, boolean effects) {
        // A dead entity or a non-positive amount stops here, before any event fires.
        if (entity == null || entity.isDead() || amount <= 0) {
            return;
        }
        EntityHealEvent event = new EntityHealEvent(entity, healer, amount, healType);
        Bukkit.getPluginManager().callEvent(event);
        // Listeners that cut the amount to 0 or below also stop the heal.
        if (event.isCancelled() || event.getAmount() <= 0) {
            return;
        }
        AttributeInstance maxHealth = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Without a max health attribute, the current health is the cap, so nothing is healed.
        double max = maxHealth != null ? maxHealth.getValue() : entity.getHealth();
        entity.setHealth(Math.min(max, entity.getHealth() + event.getAmount()));
        if (effects) {
            // The healer, when given, is the particle source, so viewers' options are judged
            // against the healer, not the healed entity.
            ParticleEffect.HEART.display(healer != null ? healer : entity, 0.3f, 0.3f, 0.3f, 0, 3,
                    entity.getLocation().add(0, entity.getHeight() + 0.25, 0), 40);
        }
    }

    /* Items */

    /**
     * The RPG item an item stack was made from, rebuilt from the JSON it carries; null for other
     * items.
     */
    public static RPGItem getRPGItem(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        NBTItem nbt = new NBTItem(item);
        if (!nbt.hasKey(Constants.ITEMJSON_NBT)) {
            return null;
        }
        JsonObject json = JsonParser.parseString(nbt.getString(Constants.ITEMJSON_NBT)).getAsJsonObject();
        return Core.getInstance().mItemManager.constructItem(json);
    }

    public static RPGAffix getAffix(ItemStack item, AffixGroup group) {
        return getAffix(item, group, Constants.MODIFIERJSON_NBT);
    }

    /**
     * The affix whose id the item keeps under the key, looked up in the group (or among all
     * affixes when there is no group); an item without one rolls a random affix of the group.
     * Never null: no group or no match gives an empty affix, whose id is empty.
     */
    public static RPGAffix getAffix(ItemStack item, AffixGroup group, String key) {
        RPGAffix affix = null;
        // Null or air items have no data and fall through to the random roll.
        NBTItem nbt = item == null || item.getType().isAir() ? null : new NBTItem(item);
        if (nbt != null && nbt.hasKey(key)) {
            String id = nbt.getString(key);
            // With no group, the id is looked up among all affixes.
            affix = group != null ? group.getAffix(id) : Core.getInstance().mItemManager.getAffix(id);
        } else if (group != null && !group.mAffixes.isEmpty()) {
            // The roll is not written back to the item, so each call on such an item may pick a
            // different one.
            affix = group.mAffixes.get(RANDOM.nextInt(group.mAffixes.size()));
        }
        // Callers can read the id of the empty affix without a null check.
        return affix != null ? affix : new RPGAffix();
    }

    /**
     * A fresh instance of the enchantment the item carries, for that player (may be null);
     * null when the item has none.
     */
    public static RPGEnchantment getEnchantment(Player player, ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        NBTItem nbt = new NBTItem(item);
        if (!nbt.hasKey(Constants.ENCHANTMENTJSON_NBT)) {
            return null;
        }
        JsonObject json = JsonParser.parseString(nbt.getString(Constants.ENCHANTMENTJSON_NBT)).getAsJsonObject();
        // The level is only written above 1.
        int level = json.has("level") ? json.get("level").getAsInt() : 1;
        // The id must be present; only the level may be absent.
        return Core.getInstance().mEnchantmentManager.getEnchantment(json.get("id").getAsString(), level, item, player);
    }

    public static RPGImbuementMaterial getImbuement(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        NBTItem nbt = new NBTItem(item);
        if (!nbt.hasKey(Constants.IMBUEMENTJSON_NBT)) {
            return null;
        }
        RPGItem material = Core.getInstance().mItemManager.getItem(nbt.getString(Constants.IMBUEMENTJSON_NBT));
        // An id that names any other kind of item gives null.
        return material instanceof RPGImbuementMaterial imbuement ? imbuement : null;
    }

    public static void addEnchantLore(RPGEnchantment enchantment, List<String> lore) {
        lore.add("");
        lore.add(getColor("#0077b8") + enchantment.mName + " " + toRoman(enchantment.mLevel));
        // Wrapped at 30 visible characters, with each line indented one space.
        for (String line : getSplitLore(enchantment.mDescription, 30)) {
            lore.add(getColor("#7dc4ff") + " " + line);
        }
    }

    public static void addModifierLore(RPGModifier modifier, List<String> lore) {
        lore.add(Constants.STAT_NUMBER_COLOR + "  +" + Constants.STAT_NAME_COLOR + " " + modifier.mDisplayName);
        // A blank description adds no lines, only the name line.
        if (!modifier.mDescription.isBlank()) {
            for (String line : getSplitLore(modifier.mDescription.trim(), 30)) {
                lore.add(ChatColor.GRAY + "    " + line);
            }
        }
    }

    public static void addAbilityLore(Ability ability, List<String> lore) {
        lore.add("");
        lore.add(Constants.SKILL_COLOR_DARK + "Ability: " + Constants.SKILL_COLOR + ability.mName);
        for (String line : getSplitLore(ability.mDescription, 30)) {
            lore.add(ChatColor.GRAY + " " + line);
        }
    }

    /**
     * The items a loot table gives; "ITEM:" papers in it become the RPG items they name.
     */
    public static Collection<ItemStack> generateLoot(LootTable lootTable) {
        List<ItemStack> loot = new ArrayList<>();
        // The spawn of the first loaded world serves as the context location.
        LootContext context = new LootContext.Builder(Bukkit.getWorlds().get(0).getSpawnLocation()).build();
        for (ItemStack item : lootTable.populateLoot(RANDOM, context)) {
            // Loot the trade manager recognises is swapped for its RPG item, keeping the original
            // stack amount.
            RPGItem rpgItem = Core.getInstance().mTradeManager.getRPGItem(item);
            if (rpgItem != null) {
                ItemStack stack = rpgItem.getItemStack();
                stack.setAmount(item.getAmount());
                loot.add(stack);
            } else {
                loot.add(item);
            }
        }
        return loot;
    }

    /**
     * Attunes a dropped item to a player, so that only they can pick it up; a null player leaves
     * it free. With glow set, the drop also glows.
     */
    public static void attuneDrop(Item item, Player player, boolean glow) {
        if (player != null) {
            // The owner is kept as their UUID under ITEMDROP_METAKEY, with this plug-in as the
            // owning plug-in.
            item.setMetadata(Constants.ITEMDROP_METAKEY, new FixedMetadataValue(Core.getInstance(), player.getUniqueId()));
        }
        if (glow) {
            item.setGlowing(true);
        }
    }

    @SuppressWarnings("deprecation")
    public static void updateInventory(Player player) {
        player.updateInventory();
    }

    /**
     * A 27-slot menu showing the item, with a green "yes" on its left and a red "no" on its
     * right; either choice closes the menu before its action runs.
     */
    public static void openYesNoMenu(Player player, String title, ItemStack item, Runnable yes, Runnable no) {
        // Three rows of nine: the item sits in the centre at 13, yes two slots to its left at 11,
        // and no two slots to its right at 15.
        MenuPage page = new MenuPage(player, title, 27);
        page.setMenuElement(new MenuItem(item), 13);
        page.setMenuElement(choice(player, Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN + "Yes", yes), 11);
        page.setMenuElement(choice(player, Material.RED_STAINED_GLASS_PANE, ChatColor.RED + "No", no), 15);
        page.displayMenu();
    }

    private static MenuItem choice(Player player, Material material, String name, Runnable action) {
        ItemStack icon = new ItemStack(material);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(name);
        icon.setItemMeta(meta);
        MenuItem menuItem = new MenuItem(icon);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run(ClickType click) {
                // The menu closes first, so a menu that the action opens is not closed by it.
                player.closeInventory();
                action.run();
            }
        });
        return menuItem;
    }

    /* Stat curves */

    /**
     * The defense that halves damage at a level: DEFENSE_BASE, growing by DEFENSE_SCALER per
     * DEFENSE_DIVIDEND levels.
     */
    private static double getDefenseConstant(double level) {
        // Level 0 gives DEFENSE_BASE, and level DEFENSE_DIVIDEND gives DEFENSE_BASE *
        // DEFENSE_SCALER.
        return Constants.DEFENSE_BASE * Math.pow(Constants.DEFENSE_SCALER, level / Constants.DEFENSE_DIVIDEND);
    }

    /**
     * The share of damage that defense points take off at a level: points / (points + constant),
     * so it nears 1 but never reaches it.
     */
    public static double getDamageReduction(double points, double level) {
        if (points <= 0) {
            return 0;
        }
        // Points equal to the constant take off 0.5, and three times the constant takes off 0.75.
        return points / (points + getDefenseConstant(level));
    }

    /**
     * The defense points that give the damage reduction at a level, the inverse of
     * getDamageReduction, rounded.
     */
    public static int getDefensePoints(double damageReduction, double level) {
        // Capped at 0.99 so that 1 - reduction never reaches 0; 0.99 asks for 99 times the
        // constant.
        double reduction = Math.min(damageReduction, 0.99);
        if (reduction <= 0) {
            return 0;
        }
        // A reduction of 0.5 gives the constant itself, the inverse of the example above.
        return (int) Math.round(getDefenseConstant(level) * reduction / (1 - reduction));
    }

    /**
     * The damage per second expected of a player at a level: DPS_BASELINE growing by
     * DEFENSE_SCALER each level (level 1 gives the baseline).
     */
    public static double getEstimatedDPS(double level) {
        // Level 1 gives DPS_BASELINE, and level 2 gives DPS_BASELINE * DEFENSE_SCALER.
        return Constants.DPS_BASELINE * Math.pow(Constants.DEFENSE_SCALER, level - 1);
    }

    /**
     * Scales a damage range so its midpoint hits the estimated DPS at the attack speed, keeping
     * the range's spread: {min, max}.
     */
    public static int[] getRoundedDPS(double minDamage, double maxDamage, double estimatedDPS, double attackSpeed) {
        double midpoint = (minDamage + maxDamage) / 2;
        double perHit = estimatedDPS / attackSpeed;
        // A non-positive midpoint leaves the range unscaled.
        double scale = midpoint <= 0 ? 1 : perHit / midpoint;
        // For example, 4 to 6 at 20 DPS and attack speed 2 makes 10 per hit over a midpoint of 5,
        // doubling the range to {8, 12}.
        return new int[]{(int) Math.round(minDamage * scale), (int) Math.round(maxDamage * scale)};
    }

    /**
     * The health curve: what lasts ten seconds against the estimated DPS of the level.
     */
    public static double getDecimalHealth(double level) {
        // Level 1 gives ten times DPS_BASELINE.
        return getEstimatedDPS(level) * 10;
    }

    public static int getAccumulativeHealth(double level) {
        return (int) Math.round(getDecimalHealth(level));
    }

    /**
     * The DPS that power adds: one per DPS_BASELINE points.
     */
    public static double getPowerAmount(double power) {
        // For example, power of twice DPS_BASELINE adds 2.
        return power / Constants.DPS_BASELINE;
    }

    /**
     * The crit chance that crit power gives at a level, diminishing like damage reduction and
     * capped at half the defense curve's share.
     */
    public static double getCritChancePower(double power, double level) {
        // Never more than 0.5; power equal to the defense constant gives 0.25.
        return getDamageReduction(power, level) * 0.5;
    }

    /**
     * A charge time in ticks scaled by the weapon's attack speed: slower weapons charge longer.
     */
    public static int getScaledChargeTime(RPGWeapon weapon, int ticks) {
        // No weapon, or a non-positive attack speed, leaves the time unchanged.
        if (weapon == null || weapon.getAttackSpeed() <= 0) {
            return ticks;
        }
        // For example, 20 ticks at attack speed 2 gives 10, and at 0.5 gives 40.
        return (int) Math.round(ticks / weapon.getAttackSpeed());
    }

    /* Scoreboards: the sidebar keeps one entry per score value */

    public static boolean hasScoreTaken(Objective objective, int score) {
        return getEntryFromScore(objective, score) != null;
    }

    /**
     * The entry that has the score in the objective, or null.
     */
    public static String getEntryFromScore(Objective objective, int score) {
        // No objective or no scoreboard means no entry.
        if (objective == null || objective.getScoreboard() == null) {
            return null;
        }
        // Every entry of the scoreboard is scanned, and isScoreSet drops those with no score in
        // this objective; the first match found is returned.
        for (String entry : objective.getScoreboard().getEntries()) {
            Score s = objective.getScore(entry);
            if (s.isScoreSet() && s.getScore() == score) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Puts the text at the score, replacing what was there.
     */
    public static void replaceScore(Objective objective, int score, String text) {
        String old = getEntryFromScore(objective, score);
        // If the same text is already there, nothing needs doing.
        if (text.equals(old)) {
            return;
        }
        if (old != null) {
            // resetScores drops the old entry from every objective of the scoreboard, not just
            // this one.
            objective.getScoreboard().resetScores(old);
        }
        // An entry holds one score per objective, so text already shown at another score moves
        // here.
        objective.getScore(text).setScore(score);
    }

    /* Menus and inventories: rows of nine slots */

    /**
     * {row, column} of an inventory slot.
     */
    public static int[] getInventoryCoords(int slot) {
        // For example, slot 13 is {1, 4}.
        return new int[]{slot / 9, slot % 9};
    }

    /**
     * The slot at the mirrored column of the same row.
     */
    public static int getMirrorSlot(int slot) {
        // For example, slots 11 and 15 swap, and the centre column 4 maps to itself.
        return (slot / 9) * 9 + (8 - slot % 9);
    }

    /* World */

    /**
     * The loaded chunks within radius chunks of the given one, in a square.
     */
    public static List<Chunk> getChunks(Chunk center, int radius) {
        List<Chunk> chunks = new ArrayList<>();
        World world = center.getWorld();
        // A radius of 1 spans 3 by 3, so up to 9 chunks.
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                // Unloaded chunks are skipped, so none get loaded here.
                if (world.isChunkLoaded(x, z)) {
                    chunks.add(world.getChunkAt(x, z));
                }
            }
        }
        return chunks;
    }

    /**
     * The solid blocks whose cells overlap the box.
     */
    public static List<Block> getBlocks(World world, BoundingBox box) {
        List<Block> blocks = new ArrayList<>();
        // Cells run from floor(min) up to just below ceil(max): x from 0.5 to 2.0 gives cells 0
        // and 1, with none for the max sitting on 2.
        for (int x = (int) Math.floor(box.getMinX()); x < Math.ceil(box.getMaxX()); x++) {
            for (int y = (int) Math.floor(box.getMinY()); y < Math.ceil(box.getMaxY()); y++) {
                for (int z = (int) Math.floor(box.getMinZ()); z < Math.ceil(box.getMaxZ()); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType().isSolid()) {
                        blocks.add(block);
                    }
                }
            }
        }
        return blocks;
    }

    /* Parsing: "world,x,y,z,yaw,pitch"; commas or spaces both separate */

    public static String serializeLocation(Location loc) {
        // Yaw and pitch are always written; getLocation reads them back only when rotation is set.
        return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ() + "," + loc.getYaw() + "," + loc.getPitch();
    }

    public static Location getLocation(String text, boolean rotation) {
        return getLocation(text, rotation, null);
    }

    /**
     * Reads [world,]x,y,z[,yaw,pitch]. A given world takes the place of the named one, and without
     * either the first loaded world is used; a named world that is not loaded gives null. Yaw and
     * pitch are read only when rotation is set.
     */
    public static Location getLocation(String text, boolean rotation, World world) {
        // Commas, whitespace or both separate the parts, and a run of them counts as one.
        String[] parts = text.trim().split("[,\\s]+");
        int i = 0;
        // A first part that is not a number is taken as a world name.
        if (!isNumber(parts[0])) {
            // A given world wins, and the name is skipped without being read.
            if (world == null) {
                world = Bukkit.getWorld(parts[0]);
                if (world == null) {
                    return null;
                }
            }
            i = 1;
        }
        if (world == null) {
            world = Bukkit.getWorlds().get(0);
        }
        // At least three numbers must follow any world name; fewer throw an index error, and a bad
        // number throws NumberFormatException.
        Location loc = new Location(world, Double.parseDouble(parts[i]), Double.parseDouble(parts[i + 1]), Double.parseDouble(parts[i + 2]));
        // Yaw and pitch must both be present; with only one, neither is set.
        if (rotation && parts.length >= i + 5) {
            loc.setYaw(Float.parseFloat(parts[i + 3]));
            loc.setPitch(Float.parseFloat(parts[i + 4]));
        }
        return loc;
    }

    /**
     * Reads "x,y,z".
     */
    public static Vector getVector(String text) {
        String[] parts = text.trim().split("[,\\s]+");
        return new Vector(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
    }

    private static boolean isNumber(String text) {
        try {
            // Anything parseDouble accepts counts, so a world named like a number is read as x.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static BufferedImage cloneImage(BufferedImage image) {
        // Type 0 is TYPE_CUSTOM, which the constructor rejects, so such images are copied as ARGB.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType());
        // getData hands back a copy of the pixels, so the clone shares none with the original.
        copy.setData(image.getData());
        return copy;
    }

    /* Sounds */

    public static void playCutsceneSound(Player player, Location loc, String sound, float volume, float pitch) {
        playCutsceneSound(player, loc, sound, EnumWrappers.SoundCategory.MASTER, volume, pitch);
    }

    /**
     * Plays a sound by name to this player alone, through a custom sound packet.
     */
    public static void playCutsceneSound(Player player, Location loc, String sound, EnumWrappers.SoundCategory category, float volume, float pitch) {
        WrapperPlayServerCustomSoundEffect packet = new WrapperPlayServerCustomSoundEffect();
        packet.setSoundName(new MinecraftKey(sound));
        packet.setSoundCategory(category);
        // The cast cuts toward zero, so -2.7 becomes -2.
        packet.setX((int) loc.getX());
        packet.setY((int) loc.getY());
        packet.setZ((int) loc.getZ());
        packet.setVolume(volume);
        packet.setPitch(pitch);
        // A scene the player watches lets through only the sound packets registered with it.
        if (Core.getInstance().mSceneManager.isInActiveScene(player)) {
            SceneManager.addCutscenePacket(packet.getHandle());
        }
        // Sent only after it is registered, so an active scene already lets it through.
        packet.sendPacket(player);
    }

    /* Particle shapes */

    /**
     * Dust of the colour at the location: amount particles spread over the offsets. The colour
     * rides on the particle's direction, so each particle is shown with a count of 0.
     */
    public static void playColorEffect(Entity source, ParticleEffect effect, int red, int green, int blue,
                                       double offsetX, double offsetY, double offsetZ, Location loc, int amount) {
        for (int i = 0; i < amount; i++) {
            // Each particle lands up to the offset away on each axis, spread evenly.
            Location l = loc.clone().add((RANDOM.nextDouble() * 2 - 1) * offsetX, (RANDOM.nextDouble() * 2 - 1) * offsetY,
                    (RANDOM.nextDouble() * 2 - 1) * offsetZ);
            // The channels become offsets of 0 to 1, so red 255 gives 1.0, and they are sent with
            // a count of 0.
            effect.display(source, red / 255f, green / 255f, blue / 255f, 1, 0, l, 40);
        }
    }

    /**
     * A ring of points particles pushed outward from the location. The ring lies flat, is turned
     * by angle in its own plane, tilted by the location's pitch plus pitch and faced along its
     * yaw. y tilts the push out of the ring's plane. With atOrigin the particles start at the
     * centre instead of on the ring.
     */
    public static void drawParticleCircleExplosion(Entity source, Location loc, double angle, double radius, double pitch, double y,
                                                   int points, float speed, boolean atOrigin, ParticleEffect... effects) {
        drawParticleCircleExplosion(source, loc, angle, radius, 0, pitch, 0, y, 0, points, speed, atOrigin, effects);
    }

    /**
     * The ring as above, with an extra yaw, and a push (x, y, z) in the ring's own frame added to
     * each point's outward direction before it is normalised.
     */
    public static void drawParticleCircleExplosion(Entity source, Location loc, double angle, double radius, double yaw, double pitch,
                                                   double x, double y, double z, int points, float speed, boolean atOrigin,
                                                   ParticleEffect... effects) {
        // Points are evenly spaced, so 8 points lie 45 degrees apart; 0 points draws nothing.
        for (int i = 0; i < points; i++) {
            double radian = FastMath.toRadians((360.0 / points) * i);
            Vector ring = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
            // The push starts from the ring point, so with no extra push each particle flies
            // straight outward.
            Vector push = ring.clone().add(new Vector(x, y, z));

            Vector position = orient(ring, loc, angle, yaw, pitch);
            Vector direction = orient(push, loc, angle, yaw, pitch);
            // A zero push stays zero instead of being normalised into NaN.
            if (direction.lengthSquared() > 0) {
                direction.normalize();
            }

            // With atOrigin every particle shares the centre, and only their directions differ.
            Location l = atOrigin ? loc : loc.clone().add(position);
            for (ParticleEffect effect : effects) {
                // With a count of 0 the normalised direction becomes the motion, scaled by speed;
                // the range is 150.
                effect.display(source, (float) direction.getX(), (float) direction.getY(), (float) direction.getZ(), speed, 0, l, 150);
            }
        }
    }

    private static Vector orient(Vector v, Location loc, double angle, double yaw, double pitch) {
        // Order matters: turn by angle, then pitch, then yaw, since rotations done in another
        // order give a different shape.
        v = VectorUtils.rotateZAxis(v, angle);
        // The location's pitch is negated before the extra pitch is added.
        v = VectorUtils.rotateXAxis(v, -loc.getPitch() + pitch);
        return VectorUtils.rotateYAxis(v, loc.getYaw() + yaw);
    }

    /**
     * A swing arc that fans out: its rings start together and spread apart (by spacing each) as
     * the swing goes on, over a quarter sine wave.
     */
    public static void drawHalfArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                   boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, ArcAnimation animation) {
        // The casts pick the BiConsumer overloads.
        drawHalfArc(plugin, loc, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing, false,
                (BiConsumer<Location, Integer>) animation);
    }

    public static void drawHalfArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                   boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, BiConsumer<Location, Integer> animation) {
        drawHalfArc(plugin, loc, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing, false, animation);
    }

    public static void drawHalfArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                   boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, boolean instant,
                                   ArcAnimation animation) {
        // Without the cast, this call would resolve to this same overload and recurse without end.
        drawHalfArc(plugin, loc, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing, instant,
                (BiConsumer<Location, Integer>) animation);
    }

    /**
     * With instant set, the whole arc is drawn at once instead of 40 degrees per tick.
     */
    public static void drawHalfArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                   boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, boolean instant,
                                   BiConsumer<Location, Integer> animation) {
        // Double.MAX_VALUE degrees per tick lets the first run reach endingDegrees, drawing the
        // whole arc at once.
        drawArc(plugin, loc, radius, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing,
                instant ? Double.MAX_VALUE : 40, Math.PI / 2, false, animation);
    }

    /**
     * A full cleave: the rings spread apart and close again over the swing, half a sine wave.
     */
    public static void drawCleaveArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                     boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, ArcAnimation animation) {
        drawCleaveArc(plugin, loc, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing, 40, animation);
    }

    /**
     * degreesPerTick sets how fast the cleave sweeps.
     */
    public static void drawCleaveArc(Plugin plugin, Location loc, double radius, double angle, double startingDegrees, double endingDegrees,
                                     boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing, double degreesPerTick,
                                     ArcAnimation animation) {
        drawArc(plugin, loc, radius, radius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing,
                degreesPerTick, Math.PI, false, animation);
    }

    /**
     * A thrust along an ellipse of xRadius by zRadius: the rings start spread apart (by spacing
     * each) and close into one curve at the tip.
     */
    public static void drawCurvedStab(Plugin plugin, Location loc, double xRadius, double zRadius, double angle, double startingDegrees,
                                      double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing,
                                      ArcAnimation animation) {
        // Closing uses cos, which falls from 1 to 0 over the quarter wave.
        drawArc(plugin, loc, xRadius, zRadius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, spacing, 40,
                Math.PI / 2, true, animation);
    }

    /**
     * Sweeps from startingDegrees to endingDegrees in 5 degree steps, degreesPerTick each tick.
     * Ring i lies spacing * i * wave(phase) outside the radius, where the phase runs from 0 to
     * phaseEnd over the sweep and the wave is sin (or cos when closing). Mirroring reflects the
     * turn (angle becomes 180 - angle) and the extra yaw, for the other hand.
     */
    private static void drawArc(Plugin plugin, Location loc, double xRadius, double zRadius, double angle, double startingDegrees,
                                double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, double spacing,
                                double degreesPerTick, double phaseEnd, boolean closing, BiConsumer<Location, Integer> animation) {
        double span = endingDegrees - startingDegrees;
        // An empty or reversed sweep, or no rings, schedules nothing.
        if (span <= 0 || rings <= 0) {
            return;
        }
        // For example, an angle of 30 becomes 150 when mirrored.
        double finalAngle = mirrored ? 180 - angle : angle;
        double finalYaw = mirrored ? -extraYaw : extraYaw;
        // Cloned so that later changes to the caller's location do not move a running arc.
        Location origin = loc.clone();

        // Starts at once and runs every tick until the sweep ends.
        new BukkitRunnable() {
            double mDegrees = startingDegrees;

            @Override
            public void run() {
                // Each run covers up to degreesPerTick and never goes past endingDegrees, so 0 to
                // 180 at 40 takes 5 runs.
                double stop = Math.min(endingDegrees, mDegrees + degreesPerTick);
                // endingDegrees itself is never drawn: 0 to 180 draws 36 steps, 0 through 175.
                // Steps restart at each run's start, so a rate that is not a multiple of 5 shifts
                // later steps off the 5-degree grid.
                for (double d = mDegrees; d < stop; d += 5) {
                    // Halfway through a half arc the phase is π/4, where sin gives about 0.707, so
                    // ring 2 at spacing 0.5 sits 0.707 outside the radius.
                    double phase = (d - startingDegrees) / span * phaseEnd;
                    double wave = closing ? FastMath.cos(phase) : FastMath.sin(phase);
                    double radian = FastMath.toRadians(d);
                    for (int i = 0; i < rings; i++) {
                        // Ring 0 always lies on the radius.
                        double spread = wave * i * spacing;
                        // The spread is added to both radii, so the rings of a stab stay
                        // elliptical.
                        Vector vec = new Vector(FastMath.cos(radian) * (xRadius + spread), 0, FastMath.sin(radian) * (zRadius + spread));
                        vec = orient(vec, origin, finalAngle, finalYaw, extraPitch);
                        animation.accept(origin.clone().add(vec), i);
                    }
                }
                mDegrees = stop;
                // Cancels on the run that reaches the end.
                if (mDegrees >= endingDegrees) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }
}
