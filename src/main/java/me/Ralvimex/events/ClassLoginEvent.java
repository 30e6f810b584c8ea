package me.Ralvimex.events;

import me.Ralvimex.player.ClassData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called once a player has logged into one of their characters and reached its location.
 */
public class ClassLoginEvent extends Event {

    /**
     * One list for all instances; Bukkit registers listeners through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player mPlayer;
    private final ClassData mClassData;
    private final boolean mNewClass;

    /**
     * @param newClass Whether the character was just created
     */
    public ClassLoginEvent(Player player, ClassData classData, boolean newClass) {
        mPlayer = player;
        mClassData = classData;
        // False when an existing character logs in again, true only right after creation.
        mNewClass = newClass;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public boolean isNewClass() {
        return mNewClass;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
