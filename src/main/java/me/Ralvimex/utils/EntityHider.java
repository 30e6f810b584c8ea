package me.Ralvimex.utils;

import me.Ralvimex.Core;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Hides and shows entities per viewer, through the server's own per-player entity hiding.
 */
public class EntityHider {

    private final Core mPlugin;

    public EntityHider(Core plugin) {
        mPlugin = plugin;
    }

    public void hideEntity(Player viewer, Entity entity) {
        // The hide is tied to this plug-in; showEntity here lifts only this plug-in's hide.
        viewer.hideEntity(mPlugin, entity);
    }

    public void showEntity(Player viewer, Entity entity) {
        viewer.showEntity(mPlugin, entity);
    }

    public boolean canSee(Player viewer, Entity entity) {
        // Reports any hide on the entity, not only this plug-in's.
        return viewer.canSee(entity);
    }
}
