// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player has died. It shares EntityDeathEvent's handler list.
 */
public class PlayerDeathEvent extends EntityDeathEvent {

    /**
     * Unlike Bukkit, this stub keeps no new level or experience values, such as getNewLevel or
     * setNewExp.
     */
    private String mDeathMessage;
    private boolean mKeepInventory;
    private boolean mKeepLevel;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, drops, droppedExp);
        mDeathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public String getDeathMessage() {
        return mDeathMessage;
    }

    public void setDeathMessage(String deathMessage) {
        mDeathMessage = deathMessage;
    }

    public boolean getKeepInventory() {
        return mKeepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        mKeepInventory = keepInventory;
    }

    public boolean getKeepLevel() {
        return mKeepLevel;
    }

    public void setKeepLevel(boolean keepLevel) {
        mKeepLevel = keepLevel;
    }
}
