/*
 * Cubic region that runs scripted-quest components for a player when they enter it. checkRegion is
 * polled with each player, and the list of ids currently inside makes the components fire on the
 * move from outside to inside rather than on every check.
 */
package me.Ralvimex.shards.regions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class QuestRegion extends CubicRegion {
    private final List<QuestComponent> mComponents = new ArrayList<>();
    private final List<UUID> mInside = new ArrayList<>();

    public QuestRegion(JsonObject json) {
        super(json.getAsJsonObject("region"));

        for (JsonElement element : json.getAsJsonArray("quest_components")) {
            try {
                mComponents.add(new QuestComponent("", "", EntityType.VILLAGER, element));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkRegion(Player player) {
        if (isInRegion(player.getLocation())) {
            if (!mInside.contains(player.getUniqueId())) {
                mInside.add(player.getUniqueId());

                for (QuestComponent component : mComponents) {
                    component.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                }
            }
        } else {
            mInside.remove(player.getUniqueId());
        }
    }

    /**
     * Forgetting the player lets the next check inside the region fire the components again.
     */
    public void removePlayer(Player player) {
        mInside.remove(player.getUniqueId());
    }
}
