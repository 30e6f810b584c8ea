/*
 * Implements a catalyst skill that, after a channel, keeps three trident-headed armor stands
 * orbiting beside the caster and spends one on each auto attack as a homing projectile.
 * onBeginCast resets the channel state, onTickCast draws converging helices at the three future
 * lance slots, and onSuccessfulCast creates the lances and starts a per-tick orbit task.
 * onAutoAttack takes the front lance from mLances, which removes it from orbit control, and hands
 * it to fireLance. fireLance moves it in sub-steps and runs the constructor's cast mechanic each
 * step, using the shared mDir field for the ray length.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.packets.WrapperPlayServerEntityTeleport;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ManaLance extends Skill {
    /**
     * Shared by every instance; it only decides which trail particles are drawn, so each trail
     * looks slightly different.
     */
    private static final Random RANDOM = new Random();
    private static final int LANCE_COUNT = 3;

    /**
     * A single lance: an invisible marker armor stand wearing a trident, plus the particle effects
     * around it. mActive separates the first placement (activate) from later frames (move).
     */
    private class Lance {
        public boolean mActive;
        public ArmorStand mStand;
        /**
         * The helix phase starts at a random value so the lances' helices are out of step with one
         * another.
         */
        private double mRotation = 360 * Math.random();

        public Lance() {

        }

        /**
         * Creates the stand only on the first call, so repeated activation reuses it. The stand
         * sits 1.3 below the requested point, and every effect point adds 1.3 back, so the
         * particles line up with the given location.
         */
        public void activate(Location loc) {
            loc = loc.clone().subtract(0, 1.30, 0);
            if (mStand == null) {
                Location finalLoc = loc;
                // The spawn consumer configures the stand before it is added to the world, so it
                // never appears visible or with gravity.
                mStand = loc.getWorld().spawn(loc, ArmorStand.class, entity -> {
                    entity.setVisible(false);
                    entity.setGravity(false);
                    entity.setMarker(true);
                    entity.setInvulnerable(true);
                    // Only pitch is applied to the head pose; yaw comes from the stand's own
                    // location.
                    entity.setHeadPose(new EulerAngle(Math.toRadians(finalLoc.getPitch()), 0, 0));
                    entity.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);
                    ItemStack item = new ItemStack(Material.TRIDENT);
                    item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
                    entity.getEquipment().setHelmet(item);
                });
                mStand.addScoreboardTag("RemoveOnEnableTag");
                mStand.addScoreboardTag("NameTagEntity");
            }
            Location l = mStand.getLocation().add(0, 1.3, 0);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.1f, 30, l, 40);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.45f, 20, l, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.125f, 10, l, 40);
            mActive = true;
        }

        /**
         * Teleports the stand and also sends an explicit teleport packet to every tracked player,
         * so clients get the new position each tick. When active, it then draws a trail and a
         * rotating double helix around loc, oriented by loc's pitch and yaw.
         */
        public void move(Location loc, Vector dir) {
            dir = dir.clone().normalize();
            Location l = loc.clone().subtract(0, 1.3, 0);
            l.setDirection(dir);
            mStand.setHeadPose(new EulerAngle(Math.toRadians(l.getPitch()), 0, 0));
            mStand.teleport(l, true);
            WrapperPlayServerEntityTeleport packetTeleport = new WrapperPlayServerEntityTeleport();
            packetTeleport.setX(l.getX());
            packetTeleport.setY(l.getY());
            packetTeleport.setZ(l.getZ());
            packetTeleport.setYaw(l.getYaw());
            packetTeleport.setPitch(l.getPitch());
            packetTeleport.setEntityID(mStand.getEntityId());
            packetTeleport.getHandle().setMeta("NameTagEntity", true);
            for (Player player : mStand.getTrackedPlayers()) {
                packetTeleport.sendPacket(player);
            }
            if (mActive) {
                Vector flatDir = dir.clone().normalize();
                // The trail starts one block behind the lance head and steps forward 0.4 six
                // times, spanning about 2.4 blocks along dir.
                l.add(0, 1.3, 0).subtract(flatDir);
                flatDir = flatDir.multiply(0.4);
                double pi = Math.PI / 5;
                for (int i = 0; i < 6; i++) {
                    if (RANDOM.nextBoolean()) {
                        // Spread follows sin(pi/5 * i) * 0.1. It is 0 at i = 0 and i = 5 and about
                        // 0.095 at i = 2 and 3, so the trail is widest in the middle.
                        float offsetPi = (float) (FastMath.sin(pi * i) * 0.1);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.15f), offsetPi, offsetPi, offsetPi, 1, 1, l, 40);
                    }
                    l.add(flatDir);
                }
                // helix
                for (int strand = 0; strand < 2; strand++) {
                    // The two strands are 180 degrees apart at radius 0.4. The circle is tilted by
                    // pitch and turned by yaw, so it wraps around the lance's facing.
                    double radian = Math.toRadians(mRotation + 180 * strand);
                    Vector vec = new Vector(FastMath.cos(radian) * 0.4, 0, FastMath.sin(radian) * 0.4);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90);
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.6), 0.85f), 0, 0, 0, 1, 1, loc.clone().add(vec), 40);
                }
                // At 8 degrees per frame, the helix makes a full turn every 45 calls.
                mRotation += 8;
            }
        }

        /**
         * The effects flag lets an expiring lance burst visibly while a fired lance, which has its
         * own impact effects, vanishes quietly.
         */
        public void destroy(boolean effects) {
            if (effects) {
                Location l = mStand.getLocation().add(0, 1.3, 0);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.1f, 30, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.45f, 20, l, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.125f, 10, l, 40);
            }
            mStand.remove();
            mActive = false;
        }
    }

    /**
     * Lances still held by the caster, in slot order. Index 0 is fired first, and an empty list
     * means the buff is over.
     */
    private final List<Lance> mLances = new ArrayList<>();

    /**
     * The orbit task. It is null when no lances are held, and its cancel override clears mLances.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Per-step travel vector of the lance in flight. The cast mechanic reads it as its ray length,
     * so it must be set before the mechanic runs.
     */
    private Vector mDir = null;

    /**
     * Helix phase for the channel visuals, advanced 8 degrees per cast tick.
     */
    private double mRotation = 0;
    /**
     * Helix height factor for the channel. It is reset to -1 and rises by 2 / mChannelTime per
     * tick, so with mChannelTime 20 it reaches 1 after 20 ticks.
     */
    private double mY = -1;

    public ManaLance(Core plugin) {
        super(plugin);
        mId = "Mana Lance";
        mName = "Mana Lance";
        mShortName = "MaLa";
        mWeaponType = WeaponType.CATALYST;
        mCooldown = 140;
        mMana = 7;
        mLevel = 6;
        mChannelTime = 20;
        mRole = SkillRole.MAGICAL;
        mDescription = "Conjure 3 mana lances above your head and gain 100%% bonus Attack Speed on your next 3 Catalyst Normal Attacks within 7 seconds, each one dealing %d%% Magical Damage to all enemies in a line.";
        mSkillMultipliers.add(new SkillMultiplier("Mana Lance Damage", 1, 1, 3, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
        // Cast mechanic: ray-traces entities from the mechanic location along its direction for
        // mDir's length with a 0.5 ray size. It damages the first damageable hit with the first
        // skill multiplier and returns true only when something was hit.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();
            World world = loc.getWorld();
            RayTraceResult result = world.rayTraceEntities(loc, loc.getDirection(), mDir.length(), 0.5, entity -> Utils.canBeDamaged(mEntity, entity));
            if (result != null) {
                LivingEntity target = (LivingEntity) result.getHitEntity();
                if (target != null) {
                    mData.skillDamage(new DamageParameters(target).damageType(DamageType.MAGICAL).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).attackParameters(mParameters));
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // While lances remain, the normal attack is suppressed and replaced by a lance. Removing
        // it from the list before firing stops the orbit task from moving it.
        if (mLances.size() > 0) {
            event.setNoAttack(true);
            Lance lance = mLances.get(0);
            mLances.remove(0);
            fireLance(lance);
            // Firing the last lance ends the buff early. Because the list is already empty, the
            // orbit task's cancel plays no depletion sound and destroys nothing.
            if (mLances.isEmpty() && mRunnable != null && !mRunnable.isCancelled()) {
                mRunnable.cancel();
                mRunnable = null;
            }
        }
    }

    @Override
    protected void onBeginCast() {
        mRotation = 0;
        mY = -1;
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.75f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
    }

    @Override
    protected void onTickCast(int ticks) {
        // Slot angles are 15, 90 and 165 degrees at radius 2 and height 1.25. These match the
        // positions onSuccessfulCast uses for three lances, so the channel visuals show where the
        // lances will appear.
        double rotationPerLance = 75;
        double degree = 15;
        mY += (double) 2 / (double) mChannelTime;
        Location loc = mEntity.getLocation();
        for (int i = 0; i < LANCE_COUNT; i++) {
            double radian1 = FastMath.toRadians(degree);
            Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90);
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec).add(0, 1.25, 0);

            // helix
            for (int helix = 0; helix < 2; helix++) {
                for (int strand = 0; strand < 2; strand++) {
                    double radian = Math.toRadians(mRotation + 180 * strand);
                    // The two helices sit above and below the slot, offset by (1 - mY). On the
                    // first tick mY is -0.9, so the offset is 1.9. At mY = 1 it is 0, so the
                    // strands close in on the slot as the channel completes.
                    vec = new Vector(FastMath.cos(radian) * 0.4, (1 - mY) * ((helix % 2 == 0) ? -1 : 1), FastMath.sin(radian) * 0.4);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90);
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.6), 0.85f), 0, 0, 0, 1, 1, l.clone().add(vec), 40);
                }
            }

            // forward lance
            Vector flatDir = loc.getDirection();
            // The preview trail starts one block behind the slot point and runs six 0.4 steps
            // along the caster's look direction.
            l.subtract(flatDir);
            flatDir = flatDir.multiply(0.4);
            for (int j = 0; j < 6; j++) {
                if (RANDOM.nextBoolean()) {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.15f), 0, 0, 0, 1, 1, l, 40);
                }
                l.add(flatDir);
            }
            degree += rotationPerLance;
        }
        mRotation += 8;
    }

    @Override
    protected void onSuccessfulCast() {
        // Recasting cancels the previous orbit task. Its cancel override destroys any leftover
        // lances, so at most three exist after this point.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.75f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.45f);
        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1, 2f);
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setYaw(0f);
        l.setPitch(0f);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.3f, false, ParticleEffect.SMOKE_NORMAL);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 40, 0.25f, false, ParticleEffect.SOUL_FIRE_FLAME);
        for (int i = 0; i < LANCE_COUNT; i++) {
            mLances.add(new Lance());
        }

        mRunnable = new BukkitRunnable() {
            double sin = 0;
            int t = 0;
            // With three lances the spacing is 150 / 2 = 75 degrees. Fewer than two lances at this
            // point would make the divisor zero or negative.
            final double rotationPerLance = (double) 150 / (double) (mLances.size() - 1);
            final int lanceCount = mLances.size();

            @Override
            public void cancel() {
                super.cancel();
                if (!mLances.isEmpty()) {
                    World world = mEntity.getWorld();
                    Location loc = mEntity.getLocation();
                    world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.75f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1, 1.45f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.45f);
                    world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1, 1f);
                }
                for (Lance lance : mLances) {
                    lance.destroy(true);
                }
                mLances.clear();
                mRunnable = null;
            }

            @Override
            public void run() {
                t++;
                // The start angle moves forward by one slot for each fired lance, so the remaining
                // lances keep their places. With all three held they sit at 15, 90 and 165. After
                // one is fired, the two left sit at 90 and 165, the same slots they had before.
                double degree = 15 + rotationPerLance * (lanceCount - mLances.size());
                Location loc = mEntity.getLocation();
                for (int i = 0; i < lanceCount; i++) {
                    if (i < mLances.size()) {
                        Lance lance = mLances.get(i);
                        double radian1 = FastMath.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        // A slow sine bob of ±0.1 blocks, advancing 0.1 radians per tick.
                        Location l = loc.clone().add(vec).add(0, 1.25 + FastMath.sin(sin) * 0.1, 0);
                        // The first tick spawns each stand; later ticks only move it.
                        if (!lance.mActive) {
                            lance.activate(l);
                        } else {
                            lance.move(l, loc.getDirection());
                        }
                    }
                    degree += rotationPerLance;
                }
                sin += 0.1;
                // After 140 ticks (7 seconds at the standard 20 ticks per second), unused lances
                // expire.
                if (t >= 140) {
                    cancel();
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    private void fireLance(Lance lance) {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.1f);
        // Aims from 1.25 above the caster's feet along the look direction up to 16 blocks,
        // ignoring fluids and passable blocks. If nothing is hit, it falls back to the point 16
        // blocks ahead.
        RayTraceResult raytrace = world.rayTrace(mEntity.getLocation().add(0, 1.25, 0), mEntity.getLocation().getDirection(), 16, FluidCollisionMode.NEVER, true, 0.25, entity -> Utils.canBeDamaged(mEntity, entity));
        final Location target = raytrace != null ? raytrace.getHitPosition().toLocation(world) : mEntity.getLocation().add(0, 1.25, 0).add(mEntity.getLocation().getDirection().multiply(16));
        new BukkitRunnable() {
            int t = 0;
            Location loc = lance.mStand.getLocation().add(0, 1.3, 0);
            final Vector dir = Utils.getDirectionTo(mEntity.getEyeLocation(), loc);
            Vector facing = null;
            // The bounding box only carries the lance position: box.shift moves it, and the centre
            // is read back as loc.
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);

            @Override
            public void cancel() {
                super.cancel();
                // Every end of the flight, whether by impact or by timeout, removes the stand
                // without the destroy burst.
                lance.destroy(false);
            }

            @Override
            public void run() {
                t++;
                // Three sub-steps per tick of at most 0.5 blocks each give up to 1.5 blocks per
                // tick. Over the 14-tick limit that is at most 21 blocks of travel.
                for (int i = 0; i < 3; i++) {
                    loc = box.getCenter().toLocation(loc.getWorld());
                    // Homing lasts only the first 10 ticks. Each sub-step adds 0.35 times the
                    // getDirectionTo(target, loc) term and clamps speed to 0.5. After that, dir
                    // and facing stay fixed.
                    if (t <= 10) {
                        facing = Utils.getDirectionTo(target, loc);
                        dir.add(Utils.getDirectionTo(target, loc).multiply(0.35));
                        if (dir.length() > 0.5) {
                            dir.normalize().multiply(0.5);
                        }
                    }
                    loc.setDirection(dir);
                    box.shift(dir);
                    loc = box.getCenter().toLocation(loc.getWorld());
                    lance.move(loc, facing);
                    // mDir must hold this step's travel before the mechanic runs, so its ray
                    // covers the distance just moved.
                    mDir = dir.clone();
                    // The flight stops on the first entity hit or on entering a solid block. The
                    // break skips the remaining sub-steps of the tick.
                    if (executeMechanicWithLocation(mCastMechanics.get(0), loc) || loc.getBlock().getType().isSolid()) {
                        cancel();
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.85f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.25f, 1.15f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
                        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.15f);
                        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.165f, 50, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 15, loc, 40);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 15, loc, 40);
                        // The impact ring is oriented by facing, the last steering direction,
                        // rather than the current dir.
                        Utils.drawParticleCircleExplosion(mEntity, loc.clone().setDirection(facing), 0, 0.75, 0, 90, 0, 0, 0, 40, 1.5f, true, ParticleEffect.CRIT_MAGIC);
                        break;
                    }
                    // mDir is cleared after a step with no hit, so it is non-null only while the
                    // mechanic check for a step is running.
                    mDir = null;
                }
                // The flight ends after 14 ticks even if nothing was hit.
                if (t >= 14) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
