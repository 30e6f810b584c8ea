/*
 * Defines the seven player attributes as enum constants. Each constant carries display text, a
 * symbol, two hex colours, an icon material, and the AttributeBooster list tying it to item stats.
 * Colours are passed through Utils.getColor whenever they are read, rather than once when the
 * constant is built. spawnStat plays a short floating-label effect for an attribute at a world
 * location. getAttributeFromStat maps the matching *_POINTS stats back to these constants.
 */
package me.Ralvimex.player.attributes;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;

public enum AttributeStat {
    STRENGTH(
            "Strength",
            "Str",
            "strength",
            "\uD83E\uDE93",
            "#ff7b00",
            "#ffb26b",
            Material.BLAZE_POWDER,
            new AttributeBooster(Stat.PHYSICAL_POWER, 2)
    ),
    INTELLIGENCE(
            "Intelligence",
            "Int",
            "intelligence",
            "✎",
            "#2b90e3",
            "#a5cef0",
            Material.ENCHANTED_BOOK,
            new AttributeBooster(Stat.MAGICAL_POWER, 2)
    ),
    DEXTERITY(
            "Dexterity",
            "Dex",
            "dexterity",
            "\uD83D\uDDE1",
            "#faf750",
            "#fffeb3",
            Material.GOLDEN_SWORD,
            new AttributeBooster(Stat.PHYSICAL_CRIT_POWER, 2)
    ),
    WISDOM(
            "Wisdom",
            "Wis",
            "wisdom",
            "⭐",
            "#9059ff",
            "#c5a6ff",
            Material.AMETHYST_SHARD,
            new AttributeBooster(Stat.MAGICAL_CRIT_POWER, 2)
    ),
    ENDURANCE(
            "Endurance",
            "End",
            "endurance",
            "\uD83D\uDEE1",
            "#eb2828",
            "#ff8585",
            Material.DIAMOND_CHESTPLATE,
            new AttributeBooster(Stat.PHYSICAL_POWER, 1),
            new AttributeBooster(Stat.ARMOR_RAW, 1)
    ),
    SPIRIT(
            "Spirit",
            "Spr",
            "spirit",
            "☽",
            "#57ff68",
            "#b0ffb8",
            Material.NETHER_STAR,
            new AttributeBooster(Stat.MAGICAL_POWER, 1),
            new AttributeBooster(Stat.RESISTANCE_RAW, 1),
            new AttributeBooster(Stat.HEALING_POWER, 1)
    ),
    VITALITY(
            "Vitality",
            "Vit",
            "vitality",
            "❤",
            "#4dff00",
            "#a4ff7d",
            Material.APPLE,
            new AttributeBooster(Stat.HEALTH, 2),
            new AttributeBooster(Stat.HEALTH_REGEN_RAW, 0.25)
    );

    private final String mName;
    private final String mAbbreviation;
    private final String mJson;
    private final String mSymbol;
    private final String mHexColor;
    private final String mHexSubColor;
    private final Material mIcon;
    /**
     * Holds the constructor's varargs array itself, and getBoosters hands out that same array, so
     * callers must treat it as read-only or they alter the constant for everyone.
     */
    private final AttributeBooster[] mBoosters;

    AttributeStat(String name, String abbreviation, String json, String symbol, String hexColor, String hexSubColor, Material icon, AttributeBooster... boosters) {
        mName = name;
        mAbbreviation = abbreviation;
        mJson = json;
        mSymbol = symbol;
        mHexColor = hexColor;
        mHexSubColor = hexSubColor;
        mIcon = icon;
        mBoosters = boosters;
    }

    public String getName() {
        return mName;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getJson() {
        return mJson;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public Material getIcon() {
        return mIcon;
    }

    /**
     * Converts on every call instead of caching, so each call does a Utils.getColor pass over the
     * stored hex string.
     */
    public String getColor() {
        return Utils.getColor(mHexColor);
    }

    public String getSubColor() {
        return Utils.getColor(mHexSubColor);
    }

    public AttributeBooster[] getBoosters() {
        return mBoosters;
    }

    /**
     * Schedules a task every tick starting immediately; the label object lives only inside this
     * task, and the method returns at once.
     */
    public void spawnStat(Location loc) {
        new BukkitRunnable() {
            // The clone is needed because Location.add mutates in place, and moving l upward must
            // not shift the caller's location.
            Location l = loc.clone();
            ThreadLocalRandom rand = ThreadLocalRandom.current();
            // The rise per tick is fixed once per call, between 0.01 and 0.025 blocks; for
            // example, 0.02 over 60 ticks lifts the label 1.2 blocks.
            double y = rand.nextDouble(0.01, 0.025);
            int t = 0;
            boolean initialize = false;
            ArmorStand stand;

            @Override
            public void run() {
                // The stand is spawned on the first run rather than at construction, so the spawn
                // happens on the scheduler thread.
                if (!initialize) {
                    stand = loc.getWorld().spawn(l, ArmorStand.class, entity -> {
                        entity.setVisible(false);
                        entity.setGravity(false);
                        // The stand is an invisible, gravity-free marker whose only visible part
                        // is its name: the sub-colour arrow followed by the main-colour symbol.
                        entity.setMarker(true);
                        // Tags the stand so it can be picked out later by this scoreboard tag.
                        entity.addScoreboardTag("RemoveOnEnableTag");
                        entity.setCustomName(getSubColor() + "↑" + getColor() + getSymbol());
                        entity.setCustomNameVisible(true);
                    });
                    initialize = true;
                }
                t++;
                l.add(0, y, 0);
                stand.teleport(l);

                // The limit is re-rolled every tick as 50 plus 0 to 24, so the stand stops and is
                // removed somewhere between tick 50 and tick 74.
                if (t >= 50 + rand.nextInt(25)) {
                    cancel();
                    stand.remove();
                }
            }
        }.runTaskTimer(Core.getInstance(), 0, 1);
    }

    /**
     * Only the seven *_POINTS stats map to an attribute; any other stat returns null, and a null
     * argument throws from the enum switch.
     */
    public static AttributeStat getAttributeFromStat(Stat stat) {
        switch (stat) {
            case STRENGTH_POINTS -> { return STRENGTH; }
            case DEXTERITY_POINTS -> { return DEXTERITY; }
            case INTELLIGENCE_POINTS -> { return INTELLIGENCE; }
            case WISDOM_POINTS -> { return WISDOM; }
            case VITALITY_POINTS -> { return VITALITY; }
            case ENDURANCE_POINTS -> { return ENDURANCE; }
            case SPIRIT_POINTS -> { return SPIRIT; }
        }
        return null;
    }

}
