// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntities;
import org.bukkit.entity.ArmorStand;

/**
 * An armor stand. One made here is not added to the world: it exists for packets only.
 */
public class EntityArmorStand extends EntityLiving {

    public EntityArmorStand(WorldServer level, double x, double y, double z) {
        super(CraftEntities.create((CraftWorld) level.getWorld(), new Location(level.getWorld(), x, y, z), ArmorStand.class));
    }

    @Override
    public ArmorStand getBukkitEntity() {
        return (ArmorStand) super.getBukkitEntity();
    }
}
