package me.Ralvimex.utils;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftLivingEntity;
import org.bukkit.entity.LivingEntity;

public class NMSUtils {

    /**
     * Entity damage source that reports no source position
     */
    private static class UnblockableEntityDamageSource extends EntityDamageSource {
        public UnblockableEntityDamageSource(Entity entity) {
            super("custom", entity);
        }

        @Override
        public Vec3D E() {
            return null;
        }

        /**
         * Death message hook; it always returns the component from IChatBaseComponent.g(), and the
         * local string is unused.
         */
        public IChatBaseComponent a(EntityLiving entityliving) {
            String s = "death.attack.mob";

            return IChatBaseComponent.g();
        }
    }

    /**
     * Damage an entity in a way that the target can not block
     *
     * @param damagee target entity to deal damage to
     * @param amount  amount of damage to deal
     * @param damager entity the damage is attributed to
     */
    public static void unblockableEntityDamageEntity(@Nonnull LivingEntity damagee, double amount, @Nonnull LivingEntity damager) {
        // Both entities must be CraftBukkit living entities; any other implementation throws
        // ClassCastException on the cast.
        DamageSource reason = new UnblockableEntityDamageSource(((CraftLivingEntity) damager).getHandle());
        ((CraftLivingEntity) damagee).getHandle().W = 0;
        ((CraftLivingEntity) damagee).getHandle().a(reason, (float) amount);
    }

    /**
     * Only creature handles have navigation, so this silently does nothing for other living
     * entities.
     */
    public static void pathfind(LivingEntity entity, Location loc, double speed) {
        if (((CraftEntity) entity).getHandle() instanceof EntityCreature) {
            EntityCreature c = (EntityCreature) ((CraftEntity) entity).getHandle();
            // The speed is passed straight to the navigation call.
            c.D().a(loc.getX(), loc.getY(), loc.getZ(), speed);
        }
    }

}
