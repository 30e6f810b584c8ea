/*
 * Registers an operator-only /refreshchunks command that resends the chunks around a player to
 * that player alone. For each chunk it builds a chunk-with-light packet from the chunk's
 * server-side handle.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;

import java.util.LinkedHashMap;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;

import org.bukkit.Chunk;
import org.bukkit.craftbukkit.v1_19_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;

public class RefreshChunks {
    public static void register(Core plugin) {
        new LinkedHashMap<>();

        CommandAPICommand refreshChunks = new CommandAPICommand("refreshchunks")
                .withPermission(CommandPermission.OP)
                .withArguments(new IntegerArgument("radius"))
                .executesPlayer((player, args) -> {
                    // The radius comes straight from the command argument; which chunks it covers
                    // is left to Utils.getChunks, starting from the player's current chunk.
                    int radius = (int) args[0];
                    List<Chunk> chunks = Utils.getChunks(player.getChunk(), radius);
                    for (Chunk chunk : chunks) {
                        // The CraftChunk cast reaches the server chunk object the packet
                        // constructor needs; the packet then goes through the executing player's
                        // own handle, so no other player receives it.
                        net.minecraft.world.level.chunk.Chunk chunkHandle = ((CraftChunk) chunk).getHandle();
                        ((CraftPlayer) player).getHandle().b.b.a(new ClientboundLevelChunkWithLightPacket(chunkHandle, chunkHandle.D().l_(), null, null, true));
                    }
                    // Sent once after every packet has gone out, not once per chunk.
                    FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.GREEN + "Chunks within " + radius + " chunks of you have been refreshed!");
                });
        refreshChunks.register();
    }
}
