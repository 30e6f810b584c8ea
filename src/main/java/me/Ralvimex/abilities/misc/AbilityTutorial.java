/*
 * A hidden ability, flagged as given, that walks a player through learning, binding and casting a
 * skill, keyed to the "warmup" quest's "warmed_up" entry. It applies only while that entry is 1.
 * onPickup gives the first instructions. onAbilityLearn records one castable class skill and one
 * castable weapon skill, then sets mBindStage and schedules the bind instructions. The next bind
 * sets mCastStage and shows the key combination. The first non-auto-attack cast while the entry is
 * still 1 raises it to 2. Stage flags only move forward within one instance.
 */
package me.Ralvimex.abilities.misc;

import com.playmonumenta.scriptedquests.quests.QuestData;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.player.ClassData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AbilityTutorial extends Ability {

    /**
     * Most recent castable learned ability with a class set; it keeps being overwritten until
     * mBindStage becomes true.
     */
    public Ability mClassAbility = null;
    /**
     * Most recent castable learned ability with no class but a weapon type. Its weapon type name
     * is used in later messages, and it is non-null whenever mBindStage is true.
     */
    public Ability mWeaponAbility = null;

    /**
     * Becomes true once both abilities are recorded. From then on onAbilityLearn ignores learns
     * and onAbilityBind can respond.
     */
    public boolean mBindStage = false;
    /**
     * Set by the first bind after mBindStage, so the casting instructions appear at most once per
     * instance.
     */
    public boolean mCastStage = false;

    public AbilityTutorial(Core plugin, Player player) {
        super(plugin, player);
        mGiven = true;
        mVisible = false;
        mId = "Ability Tutorial";
        mName = mId;
        mShortName = mId;
        mDescription = "TUTORIAL TIME";
    }
    @Override
    public boolean meetsRequirements(Player player) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        QuestData questData = data.getQuestData("warmup");
        if (questData != null) {
            return questData.getEntry("warmed_up") == 1;
        }
        return false;
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Auto-attacks never complete the tutorial; only other casts are considered.
        if (!event.isAutoAttack()) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            QuestData questData = data.getQuestData("warmup");
            // Requiring exactly 1 before writing 2 means completion, with its sound and messages,
            // happens once; later casts fall through to return true.
            if (questData.getEntry("warmed_up") == 1) {
                questData.setEntry("warmed_up", 2);
                mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                PlayerScoreboard s = data.mScoreboard;
                // Only a quest-template scoreboard is redrawn so the new entry value shows; other
                // templates are left alone.
                if (s.mTemplate != null && s.mTemplate instanceof QuestTemplate) {
                    s.updateScoreboard();
                }
                data.updateQuestVisibility();
                FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! You should now know how to cast skills.");
                FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "This concludes the Skill Tutorial. Good luck!");
            }
        }
        return true;
    }
    @Override
    public void onPickup() {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // The player's class data supplies the class name inserted into the second instruction
        // line.
        ClassData classData = data.mClassData;
        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1, 1.5f);
        // Bukkit title timings are in ticks: 10 fade-in, 100 stay, 10 fade-out, about 6 seconds in
        // total at 20 ticks per second.
        mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.AQUA + "Learning Skills" + ChatColor.GREEN + "]=-", ChatColor.YELLOW + "Open your Character Menu (Nether Star, 9th Slot)", 10, 100, 10);
        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Open the " + ChatColor.AQUA + "Character Menu (Nether Star) " + ChatColor.WHITE + "and click on " + Utils.getColor("#00a2ff") + "'Class & Weapon Abilities.'");
        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.RESET + "Once you do, learn a Castable " + Utils.getColor("#00a2ff") + "Class Skill [" + classData.mClass.getName() + "] " + ChatColor.RESET + "and a " + ChatColor.of("#78ff47") + "Weapon Skill" + ChatColor.RESET + " of your choice.");
    }

    @Override
    public boolean onAbilityBind(AbilityBindEvent event) {
        // Acts only on the first bind after both skills are learned. Binds before the bind stage,
        // or after mCastStage is set, just return true.
        if (mBindStage && !mCastStage) {
            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
            FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! Now for the final lesson.");

            String castKey = "F [Swap Key] + ";
            // Bind indices of 4 and up get a Shift step. For example, index 5 yields "F [Swap Key]
            // + Shift + " followed by the trigger's input name, while index 2 omits "Shift + ".
            if (event.getIndex() >= 4) {
                castKey += "Shift + ";
            }
            castKey += event.getTrigger().getInputName();

            mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.LIGHT_PURPLE + "Casting Skills" + ChatColor.GREEN + "]=-", ChatColor.YELLOW + "Cast your skill using " + ChatColor.of("#78ff47") + castKey, 10, 100, 10);

            // mWeaponAbility is non-null here because mBindStage is only set after both fields are
            // filled.
            FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Using a " + mWeaponAbility.mWeaponType.getName() + ", cast your ability using the following keyboard combination:");

            mPlayer.sendMessage("    " + ChatColor.of("#78ff47") + ChatColor.BOLD + castKey);
            // Set last so this branch cannot run again on later binds.
            mCastStage = true;
        }
        return true;
    }

    @Override
    public boolean onAbilityLearn(AbilityLearnEvent event) {
        Ability ability = event.getAbility();
        // Once binding has started, learns pass through unchanged and the recorded abilities stay
        // fixed.
        if (mBindStage) {
            return true;
        }
        if (ability.mCastable) {
            // A class takes precedence: an ability with both a class and a weapon type counts as
            // the class skill. A castable ability with neither is allowed but recorded nowhere.
            if (ability.mClass != null) {
                mClassAbility = ability;
            } else if (ability.mWeaponType != null) {
                mWeaponAbility = ability;
            }
            if (mWeaponAbility != null && mClassAbility != null) {
                mBindStage = true;
                // Runs one server tick after this handler returns. It closes the player's open
                // inventory, then gives the binding instructions.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        mPlayer.closeInventory();
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                        mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.YELLOW + "Binding Skills" + ChatColor.GREEN + "]=-", ChatColor.YELLOW + "Open your Character Menu (Nether Star, 9th Slot)", 10, 100, 10);
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! Now to learn how to bind skills.");
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Open the " + ChatColor.AQUA + "Character Menu " + ChatColor.WHITE + "and click on " + Utils.getColor("#00a2ff") + "'Class & Weapon Abilities.'");
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Once you do, open the " + ChatColor.of("#78ff47") + mWeaponAbility.mWeaponType.getName() + " Skills Menu. " + ChatColor.RESET + "At the top, choose a slot to bind an ability in.");
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "It is recommend to use the Left Click Bind first.");
                    }
                }.runTaskLater(mPlugin, 1);
            }
        } else {
            // Non-castable skills are cancelled and explained to the player; neither recorded
            // ability nor any stage flag changes.
            event.setCancelled(true);
            mPlayer.sendMessage(ChatColor.RED + "That is not a castable skill! For the sake of this tutorial you must learn a castable skill.");
            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0f);
        }
        return true;
    }
}
