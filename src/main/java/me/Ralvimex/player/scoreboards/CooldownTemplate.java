/*
 * Fills the sidebar with one row per bound skill and one per passive that has a cooldown, showing
 * either the remaining seconds or a check mark. Rows are written from score 16 downward: an
 * optional weapon-type row, then the eight palette slots, then a blank separator and the passives.
 * A shared set of skill IDs stops a skill bound in the palette from being listed again as a
 * passive.
 */
package me.Ralvimex.player.scoreboards;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class CooldownTemplate extends SidebarTemplate {

	public CooldownTemplate() {
		mId = "cooldowns";
	}

	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		objective.setDisplayName(Utils.getColor("#ff8d36") + ChatColor.BOLD + "Skill Cooldowns");

		Player player = scoreboard.mPlayer;

		// Reset text for changes
		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(objective, i)) {
				scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, i));
			}
		}

		// Higher scores sit higher in the sidebar, so counting down from 16 keeps the rows in the
		// order they are written.
		int score = 16;
		CooldownManager cooldown = scoreboard.mPlugin.mCooldowns;
		PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		RPGWeapon mainHand = data.getMainWeapon();
		if (mainHand != null) {
			Utils.replaceScore(objective, score--, ChatColor.DARK_AQUA + "Weapon Type: " + ChatColor.YELLOW + mainHand.mWeapon.getName());
		}

		Set<String> shown = new HashSet<String>();

		SkillPalette palette = data.getSkillPalette();
		if (palette != null) {
			for (int i = 0; i < 8; i++) {
				Skill ability = palette.getSkill(i);
				if (ability != null) {
					// Slots 4 to 7 reuse the triggers of slots 0 to 3 with sneak held; for
					// example, slot 5 uses trigger 1 and puts "Sneak + " before its input name.
					int index = i > 3 ? i - 4 : i;
					AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(index);
					int cd = cooldown.getCooldown(player, ability.getSkillId());
					String bindName = i > 3 ? "Sneak + " + trigger.getInputName() : trigger.getInputName();
					if (ability.getMaxCharges() > 1) {
						bindName += ", " + ability.getCharges();
					}
					// The cooldown is divided by 20 with integer division, so 45 shows as 2s; a
					// value of zero or less switches the row to the green check mark.
					String title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.YELLOW + ability.getName() + ": " + ChatColor.GOLD + (cd / 20) + "s";
					if (cd <= 0) {
						title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.GREEN + ability.getName() + ": " + ChatColor.GREEN + "✔";
					}
					int lengthCut = 0;
					// The 40-character limit counts the colour codes too. Each pass cuts one more
					// character from the skill name, adds "...", and rebuilds whichever of the two
					// forms applies.
					while (title.length() >= 40) {
						lengthCut++;
						String name = ability.getName().substring(0, ability.getName().length() - lengthCut) + "...";
						title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.YELLOW + name + ": " + ChatColor.GOLD + (cd / 20) + "s";
						if (cd <= 0) {
							title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.GREEN + name + ": " + ChatColor.GREEN + "✔";
						}
					}
					Utils.replaceScore(objective, score--, title);
					shown.add(ability.getSkillId());
				}
			}
		}

		boolean linebreak = false;

		for (Skill ability : data.getSkillCollection().getPassives()) {
			// Stops once score 1, the lowest row used, has been written.
			if (score < 1) {
				break;
			}
			// add returns false for an ID already shown, which skips palette skills and repeated
			// passives; passives with no cooldown are also left out.
			if (ability != null && shown.add(ability.getSkillId())) {
				if (ability.getCooldown() > 0) {
					if (!linebreak) {
						// A lone black colour code shows as an empty line, written once before the
						// first passive row.
						Utils.replaceScore(objective, score--, "" + ChatColor.BLACK);
						linebreak = true;
					}
					int cd = cooldown.getCooldown(player, ability.getSkillId());
					String bindName = "Passive";
					if (ability.getMaxCharges() > 1) {
						bindName += ", " + ability.getCharges();
					}
					String title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.YELLOW + ability.getName() + ": " + ChatColor.GOLD + (cd / 20) + "s";
					if (cd <= 0) {
						title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.GREEN + ability.getName() + ": " + ChatColor.GREEN + "✔";
					}
					int lengthCut = 0;
					while (title.length() >= 40) {
						lengthCut++;
						String name = ability.getName().substring(0, ability.getName().length() - lengthCut) + "...";
						title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.YELLOW + name + ": " + ChatColor.GOLD + (cd / 20) + "s";
						if (cd <= 0) {
							title = ChatColor.GOLD + "[" + bindName + "] " + ChatColor.GREEN + name + ": " + ChatColor.GREEN + "✔";
						}
					}
					Utils.replaceScore(objective, score--, title);
				}
			}
		}
	}

}
