// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * A player, around the Bukkit player.
 */
public class EntityHuman extends EntityLiving {

    public EntityHuman(Player bukkitEntity) {
        super(bukkitEntity);
    }

    @Override
    public Player getBukkitEntity() {
        return (Player) super.getBukkitEntity();
    }

    /**
     * Whether the player is in creative mode.
     */
    public boolean f() {
        return getBukkitEntity().getGameMode() == GameMode.CREATIVE;
    }
}
