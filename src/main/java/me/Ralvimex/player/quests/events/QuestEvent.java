/*
 * Holds one event built from a JSON object with an optional "skill_cast" section that names a
 * category and a list of quest components. When a skill is cast, the components run only if the
 * ability's kind matches that category, and the casting player is passed as both arguments to each
 * component.
 */
package me.Ralvimex.player.quests.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.abilities.core.Ability;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class QuestEvent {

	private String mSkillCategory;
	private List<QuestComponent> mSkillComponents = new ArrayList<QuestComponent>();

	public QuestEvent(JsonObject json) throws Exception {
		if (json.has("skill_cast")) {
			JsonObject skillObject = json.get("skill_cast").getAsJsonObject();
			// If "skill_category" or "quest_components" is missing, this line throws, and the
			// loader skips the file.
			this.mSkillCategory = skillObject.get("skill_category").getAsString();
			JsonArray skillComponents = skillObject.get("quest_components").getAsJsonArray();
			for (JsonElement element : skillComponents) {
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
				this.mSkillComponents.add(component);
			}
		}
	}

	public void onSkillCast(Player player, Ability ability) {
		// Events without a skill_cast section have no category
		if (this.mSkillCategory == null) {
			return;
		}
		// Ignoring case, "weapon" matches abilities whose mClass is null and "class" matches
		// abilities that have an mClass; any other category never fires.
		if ((ability.mClass == null && this.mSkillCategory.equalsIgnoreCase("weapon")) ||
			(ability.mClass != null && this.mSkillCategory.equalsIgnoreCase("class"))) {
			for (QuestComponent component : mSkillComponents) {
				component.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
			}
		}
	}

}
