package me.Ralvimex.utils;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.packets.WrapperPlayServerEntityMetadata;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Makes an entity glow for one viewer only, by sending that viewer the entity's flags byte with the
 * glowing bit set (or cleared).
 */
public class GlowingAPI {

    /**
     * The glowing bit of the flags byte at metadata index 0.
     */
    private static final byte GLOWING_FLAG = 0x40;

    /** Viewer to the entities that glow for them. */
    private final Map<UUID, Set<UUID>> mGlowing = new HashMap<>();

    public void setGlowing(Entity entity, Player viewer) {
        // Recorded per viewer; this map is all that isGlowingFor reads.
        mGlowing.computeIfAbsent(viewer.getUniqueId(), k -> new HashSet<>()).add(entity.getUniqueId());
        sendFlags(entity, viewer, true);
    }

    public void stopGlowing(Entity entity, Player viewer) {
        Set<UUID> glowing = mGlowing.get(viewer.getUniqueId());
        // A viewer's set is dropped once it is empty, so the map keeps no empty entries.
        if (glowing != null && glowing.remove(entity.getUniqueId()) && glowing.isEmpty()) {
            mGlowing.remove(viewer.getUniqueId());
        }
        // Sent even when nothing was recorded, so the viewer always gets the server's current
        // flags back.
        sendFlags(entity, viewer, false);
    }

    public boolean isGlowingFor(Entity entity, Player viewer) {
        Set<UUID> glowing = mGlowing.get(viewer.getUniqueId());
        return glowing != null && glowing.contains(entity.getUniqueId());
    }

    private void sendFlags(Entity entity, Player viewer, boolean glowing) {
        // The server's flags byte already holds fire, sneaking and the entity's own glowing.
        byte flags = WrappedDataWatcher.getEntityWatcher(entity).getByte(0);
        // The bit is only ever added. With glowing false, the server's byte goes out unchanged, so
        // an entity that glows on its own keeps glowing.
        if (glowing) {
            flags |= GLOWING_FLAG;
        }
        WrapperPlayServerEntityMetadata packet = new WrapperPlayServerEntityMetadata();
        WrappedDataWatcher watcher = new WrappedDataWatcher();
        // Only index 0 goes in the packet, so the viewer's other metadata for the entity is left
        // as it was.
        watcher.setObject(0, WrappedDataWatcher.Registry.get(Byte.class), flags);
        packet.setMetadata(watcher.getWatchableObjects());
        packet.setEntityID(entity.getEntityId());
        packet.sendPacket(viewer);
    }
}
