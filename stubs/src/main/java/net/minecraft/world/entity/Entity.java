// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;
import net.minecraft.world.scores.ScoreboardTeam;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.entity.Player;

/**
 * An entity, around the Bukkit entity: position, world, type and life are read from it, so both
 * views agree.
 */
public class Entity {
    /** The world (refreshed by W()). */
    public World s;
    /** Ticks during which further damage is ignored. */
    public int W;

    private final org.bukkit.entity.Entity bukkitEntity;
    private final RandomSource random = RandomSource.create();

    public Entity(org.bukkit.entity.Entity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
        this.s = worldHandle(bukkitEntity.getWorld());
    }

    /**
     * The handle of a Bukkit entity, or null.
     */
    public static Entity handleOf(org.bukkit.entity.Entity entity) {
        return entity == null ? null : ((CraftEntity) entity).getHandle();
    }

    protected static World worldHandle(org.bukkit.World world) {
        return world == null ? null : ((CraftWorld) world).getHandle();
    }

    public org.bukkit.entity.Entity getBukkitEntity() {
        return bukkitEntity;
    }

    /**
     * The world the entity is in.
     */
    public World W() {
        org.bukkit.World world = bukkitEntity.getWorld();
        if (s == null || s.getWorld() != world) {
            s = worldHandle(world);
        }
        return s;
    }

    /**
     * The entity's type.
     */
    public EntityTypes<?> ad() {
        return EntityTypes.of(bukkitEntity.getType());
    }

    /**
     * The entity's UUID.
     */
    public UUID cp() {
        return bukkitEntity.getUniqueId();
    }

    public double dg() {
        return bukkitEntity.getLocation().getX();
    }

    public double di() {
        return bukkitEntity.getLocation().getY();
    }

    public double dm() {
        return bukkitEntity.getLocation().getZ();
    }

    /**
     * The position.
     */
    public Vec3D cZ() {
        Location loc = bukkitEntity.getLocation();
        return new Vec3D(loc.getX(), loc.getY(), loc.getZ());
    }

    /**
     * The block the entity is in.
     */
    public BlockPosition db() {
        return new BlockPosition(dg(), di(), dm());
    }

    /**
     * Squared distance from the entity to x, y, z.
     */
    public double h(double x, double y, double z) {
        double dx = dg() - x;
        double dy = di() - y;
        double dz = dm() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return h(other.dg(), other.di(), other.dm());
    }

    /**
     * The width of the entity's box.
     */
    public float cX() {
        return (float) bukkitEntity.getWidth();
    }

    /**
     * The height of the entity's box.
     */
    public float cY() {
        return (float) bukkitEntity.getHeight();
    }

    public float getEyeY() {
        // Uses 0.85 of the height for every entity; Minecraft's eye heights differ, a standing
        // player's being 1.62.
        return (float) (di() + cY() * 0.85D);
    }

    public AxisAlignedBB getBoundingBox() {
        double half = cX() / 2.0D;
        return new AxisAlignedBB(dg() - half, di(), dm() - half, dg() + half, di() + cY(), dm() + half);
    }

    /**
     * Whether the entity is alive.
     */
    public boolean bp() {
        return !bukkitEntity.isDead();
    }

    /**
     * Whether the entity is a player in spectator mode.
     */
    public boolean B_() {
        return bukkitEntity instanceof Player player && player.getGameMode() == GameMode.SPECTATOR;
    }

    /**
     * Whether the entity is invulnerable.
     */
    public boolean cj() {
        return bukkitEntity.isInvulnerable();
    }

    /**
     * Takes the pose; a player's crouching pose is its sneaking.
     */
    public void b(EntityPose pose) {
        // Only players change, and every pose but crouching stands; Minecraft stores any pose on
        // any entity.
        if (bukkitEntity instanceof Player player) {
            player.setSneaking(pose == EntityPose.f);
        }
    }

    /**
     * The entity's random source.
     */
    public RandomSource dR() {
        return random;
    }

    /**
     * The name the entity has on scoreboards: a player's name, else the UUID.
     */
    public String getScoreboardName() {
        return bukkitEntity instanceof Player player ? player.getName() : cp().toString();
    }

    public ScoreboardTeam getTeam() {
        World world = W();
        return world == null ? null : world.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    /**
     * Whether the entity is on the same team as other.
     */
    public boolean p(Entity other) {
        ScoreboardTeam team = getTeam();
        return other != null && team != null && team.a(other.getTeam());
    }

    /**
     * Moves the entity to x, y, z, facing yaw and pitch.
     */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        // Goes through Bukkit's teleport, which fires an event and can fail; Minecraft's moveTo
        // sets the position directly.
        bukkitEntity.teleport(new Location(bukkitEntity.getWorld(), x, y, z, yaw, pitch));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + bukkitEntity.getType() + " " + cp() + "]";
    }
}
