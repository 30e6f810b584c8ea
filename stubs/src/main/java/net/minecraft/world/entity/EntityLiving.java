// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.EnumHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;

/**
 * A living entity, around the Bukkit living entity: health, equipment and attributes are read
 * from it.
 */
public class EntityLiving extends Entity {
    private EntityLiving lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private float speed;
    /** W as last read from the Bukkit entity. */
    private int syncedW;

    public EntityLiving(LivingEntity bukkitEntity) {
        super(bukkitEntity);
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return (LivingEntity) super.getBukkitEntity();
    }

    protected static int currentTick() {
        return (int) ((CraftServer) Bukkit.getServer()).getCurrentTick();
    }

    @Override
    public boolean bp() {
        return super.bp() && getBukkitEntity().getHealth() > 0.0D;
    }

    /**
     * Whether a mob may take this entity as its target: alive, not invulnerable, and not a player
     * in creative or spectator mode.
     */
    public boolean canBeSeenAsEnemy() {
        return bp() && !cj() && IEntitySelector.e.test(this);
    }

    /**
     * The mob that last hurt this entity, or null.
     */
    public EntityLiving dS() {
        return lastHurtByMob;
    }

    /**
     * The tick at which dS() was last set.
     */
    public int dT() {
        return lastHurtByMobTimestamp;
    }

    /**
     * Records attacker as the last mob that hurt this entity, now.
     */
    public void setLastHurtByMob(EntityLiving attacker) {
        this.lastHurtByMob = attacker;
        // This stub stores the server tick. Minecraft stores the entity's own tick count.
        this.lastHurtByMobTimestamp = currentTick();
    }

    /**
     * Hurts the entity by amount through the Bukkit entity, attributed to the source's entity; the
     * Bukkit entity calls the damage event and records the attacker here (dS()). W set since the
     * last hit becomes the Bukkit entity's no-damage ticks first (else W takes theirs), and W holds
     * theirs after the hit. Returns whether the entity could be hurt.
     */
    public boolean a(DamageSource source, float amount) {
        LivingEntity self = getBukkitEntity();
        if (!bp() || cj()) {
            return false;
        }
        if (W != syncedW) {
            self.setNoDamageTicks(W);
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            self.damage(amount, attacker.getBukkitEntity());
        } else {
            self.damage(amount);
        }
        W = self.getNoDamageTicks();
        syncedW = W;
        // This is true even when no-damage ticks absorbed the hit. Minecraft's hurt answers false
        // then.
        return true;
    }

    /**
     * The item in hand.
     */
    public ItemStack b(EnumHand hand) {
        EntityEquipment equipment = getBukkitEntity().getEquipment();
        if (equipment == null) {
            return new ItemStack(null);
        }
        return new ItemStack(hand == EnumHand.a ? equipment.getItemInMainHand() : equipment.getItemInOffHand());
    }

    /**
     * Swings hand.
     */
    public void a(EnumHand hand) {
        if (hand == EnumHand.a) {
            getBukkitEntity().swingMainHand();
        } else {
            getBukkitEntity().swingOffHand();
        }
    }

    /**
     * The value of attribute, or its default when the entity lacks it.
     */
    public double b(AttributeBase attribute) {
        AttributeInstance instance = getBukkitEntity().getAttribute(attribute.getBukkitAttribute());
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    /**
     * Sets the speed the entity moves at when it strafes.
     */
    public void r(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
