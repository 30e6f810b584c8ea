/*
 * Fixed set of chat prefixes, one per message category, each built into a colored string once when
 * the enum class initializes and read through getPrefix. Prefixes end with a separator and a
 * trailing space, so FormattedMessage can append the message text directly. Because the strings
 * are built during class initialization, Constants and Utils are touched the first time any
 * MessageFormat value is used.
 */
package me.Ralvimex.utils;

import me.Ralvimex.Constants;

import net.md_5.bungee.api.ChatColor;

public enum MessageFormat {

    /**
     * translateAlternateColorCodes turns each '&' followed by a color code character into
     * Minecraft's section-sign form, so these literals can be written with '&'.
     */
    INFO(ChatColor.translateAlternateColorCodes('&', "&7[&f!&7] &f> ")),
    NOTICE(ChatColor.translateAlternateColorCodes('&', "&e[&f!&e] > ")),
    ALERT(ChatColor.RED + "[Alert] - "),
    WARNING(ChatColor.translateAlternateColorCodes('&',"&4[&c!&4] > ")),
    CHAT(ChatColor.BLUE + "[Chat] - "),
    SPELLBOOK(ChatColor.LIGHT_PURPLE + "[Spellbook] - "),
    BATTLEGROUNDS(ChatColor.GOLD + "[Battlegrounds] - "),
    DUELS(ChatColor.BLUE + "[Duel] - "),
    TOURNAMENTS(ChatColor.GOLD + "[Tournament] - "),
    DUNGEONS(ChatColor.GOLD + "[Dungeon] - "),
    /**
     * Hex colors from Utils.getColor follow the pattern outer bracket color, inner label color,
     * then the outer color again, as the later hex and Constants entries also do.
     */
    CLASS(Utils.getColor("#fcb103") + "[" + Utils.getColor("#ffdd00") + "Class" + Utils.getColor("#fcb103") + "] > "),
    WAR(ChatColor.RED + "[War] - "),
    SUBCLASS(ChatColor.AQUA + "[Warkit] - "),
    SCENE(ChatColor.BLUE + "[Scene] - "),
    PARTY(ChatColor.translateAlternateColorCodes('&', "&3[&bParty&3] &b> ")),
    BUFF(ChatColor.GOLD + "[Buff] - "),
    SHOP(ChatColor.BLUE + "[Shop] - "),
    TUTORIAL(ChatColor.AQUA + "[Tutorial] - "),
    EVENT_BOMB(ChatColor.DARK_AQUA + "[Event Bomb] - "),
    VOTE(ChatColor.GREEN + "[Vote] - "),
    MUSIC(Utils.getColor("#1c93c7") + "[" + Utils.getColor("#75e5ff") + "Music" + Utils.getColor("#1c93c7") + "] " + Utils.getColor("#00ceff") + "> "),
    TRACKING(Utils.getColor("#26a5ff") + "[" + Utils.getColor("#6ed8ff") + "Tracking" + Utils.getColor("#26a5ff") + "] " + Utils.getColor("#6ed8ff") + "> "),
    HANDBOOK(Utils.getColor("#fcff36") + "[" + Utils.getColor("#fdff87") + "Handbook" + Utils.getColor("#fcff36") + "] " + Utils.getColor("#fdff87") + "> "),
    IMBUEMENT(Constants.IMBUE_COLOR_DARK + "[" + Constants.IMBUE_COLOR + "Imbuement" + Constants.IMBUE_COLOR_DARK + "] " + Constants.IMBUE_COLOR + "> "),
    SHARD(Constants.INSTANCE_COLOR_DARK + "[" + Constants.INSTANCE_COLOR + "Shards" + Constants.INSTANCE_COLOR_DARK + "] " + Constants.INSTANCE_COLOR + "> "),
    PROFESSIONS(ChatColor.translateAlternateColorCodes('&', "&6[&eProfessions&6] > ")),
    SKILLS(Constants.SKILL_COLOR_DARK + "[" + Constants.SKILL_COLOR + "Skills" + Constants.SKILL_COLOR_DARK + "] " + Constants.SKILL_COLOR + "> "),
    RP(ChatColor.AQUA + "[Resource Pack] - "),
    WAVE(ChatColor.BLUE + "[Wave] - "),
    BOSSFIGHT(ChatColor.GOLD + "[Boss Fights] - "),
    LEVEL(ChatColor.AQUA + "[Level] - "),
    UPGRADES(ChatColor.AQUA + "[Upgrades] - "),
    HOUSING(ChatColor.AQUA + "[Housing] - "),
    GUILD(ChatColor.DARK_AQUA + "[Guild] - "),
    BLUEPRINT(ChatColor.BLUE + "[Blueprints] - "),
    QUESTS(Constants.QUEST_MAIN_COLOR + "[" + Constants.QUEST_SUB_COLOR + "Quests" + Constants.QUEST_MAIN_COLOR + "] " + Constants.QUEST_SUB_COLOR + "> "),
    TITLES(Constants.TITLE_MAIN_COLOR + "[" + Constants.TITLE_SUB_COLOR + "Titles" + Constants.TITLE_MAIN_COLOR + "] " + Constants.TITLE_SUB_COLOR + "> ");

    /**
     * Final and set only in the constructor, so every call to getPrefix returns the same string.
     */
    private final String prefix;

    MessageFormat(String pre) {
        prefix = pre;
    }

    public String getPrefix() {
        return prefix;
    }


}
