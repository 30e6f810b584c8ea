/*
 * Shows a stack of floating text lines above an entity using armor stands that exist only as
 * server-side objects and reach clients through ProtocolLib packets. The text lines and the stands
 * are kept as parallel lists, where the stand at index i carries line i. Every line edit goes
 * through updateName, which grows or shrinks the stand list to match and then sends position and
 * metadata packets to each player tracking the entity. While hidden, updateName does nothing and
 * the stands are destroyed on clients, so line edits are held until showNameTag.
 */
package me.Ralvimex.player;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import me.Ralvimex.packets.WrapperPlayServerEntityMetadata;
import me.Ralvimex.packets.WrapperPlayServerEntityTeleport;
import me.Ralvimex.packets.WrapperPlayServerSpawnEntityLiving;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class EntityNameTag {

    /**
     * Vertical gap in blocks between stacked lines.
     */
    private static final double SPACING = 0.275;

    final Entity mEntity;
    private final List<String> mLines = new ArrayList<>();
    /**
     * Grown and trimmed only by updateName; while the tag is hidden it can fall out of step with
     * mLines.
     */
    final List<EntityArmorStand> mStandLines = new ArrayList<>();

    private boolean mHidden = false;
    private boolean mSneaking = false;

    public EntityNameTag(Entity entity) {
        mEntity = entity;
    }

    /**
     * Destroys a single stand for a single viewer; ProtocolLib's checked InvocationTargetException
     * is rethrown unchecked so callers need no try block.
     */
    private void sendDestroyPacket(Player viewer, ArmorStand stand) {
        PacketContainer destroyEntity = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroyEntity.getIntLists().write(0, new ArrayList<>(Collections.singletonList(stand.getEntityId())));

        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(viewer, destroyEntity);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot send server packet.", e);
        }
    }

    public void broadcastTagToTracked() {
        broadcastTagToTracked(false);
    }

    /**
     * The update flag is passed as refresh, so true also resends spawn packets and full metadata,
     * while false only moves the stands.
     */
    public void broadcastTagToTracked(boolean update) {
        for (Player player : mEntity.getTrackedPlayers()) {
            sendPacket(player, update, false);
        }
    }

    public void sendDestroyPacket(Player viewer) {
        for (EntityArmorStand stand : getStandLines()) {
            sendDestroyPacket(viewer, (ArmorStand) stand.getBukkitEntity());
        }
    }

    /**
     * The flag is stored first because the sneakUpdate pass reads mSneaking to choose the flag
     * byte at metadata index 0.
     */
    public void setSneaking(boolean sneaking) {
        mSneaking = sneaking;
        for (Player player : mEntity.getTrackedPlayers()) {
            sendPacket(player, false, true);
        }
    }

    public void sendPacket(Player viewer) {
        sendPacket(viewer, false, false);
    }

    /**
     * Sends, in order, an optional spawn, a teleport, and then metadata when refresh or
     * sneakUpdate is set. The loop stops at mLines.size(), so extra stands are never sent.
     */
    public void sendPacket(Player viewer, boolean refresh, boolean sneakUpdate) {
        int i = 0;
        for (EntityArmorStand stand : getStandLines()) {
            if (i >= mLines.size()) {
                break;
            }
            // The entity's own player never receives its tag. The check gives the same result on
            // every pass, so such a viewer gets nothing.
            if (viewer.getUniqueId().equals(mEntity.getUniqueId())) {
                continue;
            }

            if (refresh) {
                WrapperPlayServerSpawnEntityLiving spawnPacket = new WrapperPlayServerSpawnEntityLiving(stand.getBukkitEntity());
                spawnPacket.setX(mEntity.getLocation().getX());
                spawnPacket.setZ(mEntity.getLocation().getZ());
                // Line i sits at the entity's feet plus its height plus SPACING times i; with
                // height 1.8 and i = 2 that is y + 2.35.
                spawnPacket.setY(mEntity.getLocation().getY() + mEntity.getHeight() + (SPACING * i));
                spawnPacket.sendPacket(viewer);
            }

            WrapperPlayServerEntityTeleport packetTeleport = new WrapperPlayServerEntityTeleport();
            packetTeleport.setX(mEntity.getLocation().getX());
            packetTeleport.setZ(mEntity.getLocation().getZ());
            packetTeleport.setY(mEntity.getLocation().getY() + mEntity.getHeight() + (SPACING * i));
            packetTeleport.setEntityID(stand.getBukkitEntity().getEntityId());
            // Attaches ProtocolLib packet meta, which any packet listener can read back with
            // getMeta.
            packetTeleport.getHandle().setMeta("NameTagEntity", true);
            packetTeleport.sendPacket(viewer);

            if (sneakUpdate || refresh) {
                WrapperPlayServerEntityMetadata packet = new WrapperPlayServerEntityMetadata();
                WrappedDataWatcher watcher = new WrappedDataWatcher();
                String line = mLines.get(i);
                // Only the first component produced from the line is used.
                WrappedChatComponent wrappedChatComponent = WrappedChatComponent.fromChatMessage(line)[0];

                Optional<?> opt = Optional.of(wrappedChatComponent.getHandle());
                if (mSneaking) {
                    watcher.setObject(0, WrappedDataWatcher.Registry.get(Byte.class), (byte) 0x22);
                } else {
                    watcher.setObject(0, WrappedDataWatcher.Registry.get(Byte.class), (byte) 0x20);
                }
                watcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(
                        2, WrappedDataWatcher.Registry.getChatComponentSerializer(true)), opt);
                // Index 3 is true only when the line has text, so a null or empty line sends
                // false.
                watcher.setObject(3, WrappedDataWatcher.Registry.get(Boolean.class),
                        (line != null && !line.isEmpty()));
                watcher.setObject(15, WrappedDataWatcher.Registry.get(Byte.class), (byte) 0x19);
                packet.getHandle().setMeta("NameTagEntity", true);
                packet.setMetadata(watcher.getWatchableObjects());
                packet.setEntityID(stand.getBukkitEntity().getEntityId());
                packet.sendPacket(viewer);
            }

            i++;
        }
    }

    public List<EntityArmorStand> getStandLines() {
        // Returns a copy, so callers can loop over it while updateName removes entries from the
        // real list.
        return new ArrayList<>(mStandLines);
    }

    public void addLine(String line) {
        mLines.add(line);
        updateName();
    }

    public void removeLine(String line) {
        // Removes only the first equal entry; when no entry matches, the list is unchanged but
        // updateName still runs.
        mLines.remove(line);
        updateName();
    }

    /**
     * Like setLine, this throws IndexOutOfBoundsException for an index that hasLine would reject.
     */
    public void removeLine(int index) {
        mLines.remove(index);
        updateName();
    }

    public void setLine(int index, String line) {
        mLines.set(index, line);
        updateName();
    }

    public boolean hasLine(int index) {
        return index >= 0 && index < mLines.size();
    }

    public void clearLines() {
        mLines.clear();
        updateName();
    }

    public void hideNameTag() {
        mHidden = true;

        for (Player player : mEntity.getTrackedPlayers()) {
            sendDestroyPacket(player);
        }
    }

    public void showNameTag() {
        mHidden = false;
        // Resends the tag through updateName with the sneak-update pass, which means teleport and
        // metadata but no spawn packets.
        updateName();
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Brings the stands in line with the text: missing stands are created, surplus ones are
     * destroyed for trackers, and every tracker gets fresh positions and metadata.
     */
    public void updateName() {
        if (mHidden) {
            return;
        }

        WorldServer level = ((CraftWorld) mEntity.getWorld()).getHandle();
        for (int i = 0; i < mLines.size(); i++) {
            Location loc = mEntity.getLocation().add(0, (mEntity.getHeight() + SPACING * (i + 1)), 0);
            // With 3 lines and 1 stand, stands are created for i = 1 and 2. They are built against
            // the world handle but not added to it.
            if (i >= mStandLines.size()) {
                EntityArmorStand stand = new EntityArmorStand(level, loc.getX(), loc.getY(), loc.getZ());
                mStandLines.add(stand);
            }
        }

        Iterator<EntityArmorStand> iterator = mStandLines.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            EntityArmorStand stand = iterator.next();
            // With 3 lines and 5 stands, the stands at i = 3 and 4 are destroyed and removed.
            // Removal goes through the iterator so the loop can continue.
            if (i >= mLines.size()) {
                for (Player player : mEntity.getTrackedPlayers()) {
                    sendDestroyPacket(player, (ArmorStand) stand.getBukkitEntity());
                }
                iterator.remove();
            }
            i++;
        }

        for (Player player : mEntity.getTrackedPlayers()) {
            sendPacket(player, false, true);
        }
    }

    /**
     * Sends the destroy packet to every online player rather than only to trackers. clearLines
     * then empties the stand list through updateName.
     */
    public void destroy() {
        for (EntityArmorStand stand : getStandLines()) {
            PacketContainer destroyEntity = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
            destroyEntity.getIntLists().write(0, new ArrayList<>(Collections.singletonList(stand.getBukkitEntity().getEntityId())));
            ProtocolLibrary.getProtocolManager().broadcastServerPacket(destroyEntity);
        }
        clearLines();
    }

}
