/*
 * Sound action for a melee animation state that delays the inherited sound by the JSON "frame"
 * value.
 */
package me.Ralvimex.mobs.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MeleeStateSoundAction extends SoundAction {
    private final int mFrame;

    public MeleeStateSoundAction(JsonElement value) throws Exception {
        super(value);
        JsonObject object = value.getAsJsonObject();
        mFrame = object.get("frame").getAsInt();
    }

    @Override
    public void playSound(Location loc, Player player) {
        if (mFrame <= 0) {
            super.playSound(loc, player);
        } else {
            // runTaskLater counts the delay in server ticks, so a frame of 5 plays the sound 5
            // ticks after playSound is called; zero or negative frames play at once.
            Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> super.playSound(loc, player), mFrame);
        }
    }
}
