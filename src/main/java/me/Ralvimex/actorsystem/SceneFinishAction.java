/*
 * Callback that receives the player when a scene's playback finishes.
 */
package me.Ralvimex.actorsystem;

import org.bukkit.entity.Player;

public interface SceneFinishAction {
    void onSceneFinish(Player player);
}
