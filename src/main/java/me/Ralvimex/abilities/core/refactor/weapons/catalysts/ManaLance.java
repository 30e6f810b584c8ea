/*
 * Implements a catalyst skill that, after a channel, conjures three floating trident armor stands
 * around the caster and spends one on each following auto attack. While channelling, onTickCast
 * draws converging helices at the three slots. onSuccessfulCast then creates the lances and a
 * per-tick runnable that keeps the unfired ones on an arc, bobbing, for up to 140 ticks.
 * onAutoAttack suppresses the normal attack, takes the first lance off the list and hands it to
 * fireLance, whose own runnable steers it toward a ray-traced target and runs the damage mechanic
 * at each step. The mechanic reads mDir, so mDir must be set before the mechanic is executed.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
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
     * Shared by all instances; it only decides which trail particles get drawn.
     */
    private static final Random RANDOM = new Random();
    private static final int LANCE_COUNT = 3;
    /**
     * One conjured lance: an armor stand wearing a trident, spawned by activate, moved by move and
     * removed by destroy. mActive is false until activate runs and false again after destroy.
     */
    private class Lance {
        public boolean mActive;
        public ArmorStand mStand;
        /**
         * Random starting phase so the spiral strands of different lances are not in step; it
         * advances 8 degrees per move of an active lance.
         */
        private double mRotation = 360.0 * Math.random();

        public Lance() {
        }

        public void activate(Location loc) {
            // The stand sits 1.3 below the requested point so its head item appears at loc; move
            // and destroy add the same 1.3 back.
            loc = loc.clone().subtract(0.0D, 1.3D, 0.0D);

            // The stand is spawned only once, so a second activate call only replays the burst and
            // sets mActive.
            if (mStand == null) {
                Location finalLoc = loc;

                // The spawn consumer configures the stand before it enters the world, so it never
                // shows as a visible, falling stand; finalLoc exists because the lambda needs an
                // effectively final copy of loc.
                mStand = loc.getWorld().spawn(loc, ArmorStand.class, (entity) -> {
                    entity.setVisible(false);
                    entity.setGravity(false);
                    entity.setMarker(true);
                    entity.setInvulnerable(true);
                    // Head pitch follows the location's pitch so the trident points along it.
                    entity.setHeadPose(new EulerAngle(Math.toRadians(finalLoc.getPitch()), 0.0, 0.0));
                    entity.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);

                    ItemStack item = new ItemStack(Material.TRIDENT);
                    item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
                    entity.getEquipment().setHelmet(item);
                });

                mStand.addScoreboardTag("RemoveOnEnableTag");
                mStand.addScoreboardTag("NameTagEntity");
            }

            Location l = mStand.getLocation().add(0.0, 1.3, 0.0);

            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0F, 0.0F, 0.0F, 0.1F, 30, l, 40.0D);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.45F, 20, l, 40.0D);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.125F, 10, l, 40.0D);

            mActive = true;
        }

        public void move(Location loc, Vector dir) {
            // Cloned so the caller's vector is not normalized in place.
            dir = dir.clone().normalize();

            Location l = loc.clone().subtract(0.0, 1.3, 0.0);
            l.setDirection(dir);
            mStand.setHeadPose(new EulerAngle(Math.toRadians(l.getPitch()), 0.0, 0.0));
            mStand.teleport(l);

            // Besides the server-side teleport, an entity teleport packet with the same position
            // and angles goes to every player tracking the stand, with NameTagEntity metadata set
            // on its handle.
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

            // move requires activate to have created the stand, since mStand is dereferenced
            // unconditionally; trail effects are drawn only while the lance is active.
            if (mActive) {
                Vector flatDir = dir.clone().normalize();
                // The trail starts one block behind the tip and walks forward in 0.4 steps, so its
                // six points lie at -1.0, -0.6, -0.2, 0.2, 0.6 and 1.0 blocks along dir, each
                // drawn with a 50% chance.
                l.add(0.0, 1.3, 0.0).subtract(flatDir);
                flatDir = flatDir.multiply(0.4D);

                double pi = 2 * Math.PI / 10;
                for (int i=0; i<6; i++) {
                    if (RANDOM.nextBoolean()) {
                        // The offset spread varies along the trail: with step 2π/10, i=0 gives 0
                        // and i=2 gives sin(1.257)*0.1 ≈ 0.095.
                        float offsetPi = (float)(FastMath.sin(pi * i) * 0.1);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.15F), offsetPi, offsetPi, offsetPi, 1.0F, 1, l, 40.0D);
                    }

                    l.add(flatDir);
                }

                // Two dust strands 180 degrees apart on a 0.4-radius ring around loc, turned by
                // its pitch and yaw; advancing mRotation 8 degrees per call makes them spiral.
                for (int strand = 0; strand < 2; strand++) {
                    double radian = Math.toRadians(mRotation + 180 * strand);
                    Vector vec = new Vector(FastMath.cos(radian) * 0.4D, 0.0D, FastMath.sin(radian) * 0.4D);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90F);
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.6), 0.85F), 0.0F, 0.0F, 0.0F, 1.0F, 1, loc.clone().add(vec), 40.0D);
                }

                mRotation += 8.0D;
            }
        }

        public void destroy(boolean effects) {
            // Fired lances pass false here, since their impact draws its own burst.
            if (effects) {
                Location l = mStand.getLocation().add(0.0, 1.3, 0.0);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0F, 0.0F, 0.0F, 0.1F, 30, l, 40.0D);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.45F, 20, l, 40.0D);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.125F, 10, l, 40.0D);
            }
            mStand.remove();

            mActive = false;
        }
    }

    /**
     * Unfired lances in firing order; index 0 is fired first. The orbit runnable destroys whatever
     * remains when cancelled, while a fired lance leaves this list and is removed by its own
     * flight runnable.
     */
    private final List<Lance> mLances = new ArrayList<>();
    /**
     * The orbit runnable of the current cast, or null when none runs; its cancel override nulls
     * this field.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Step vector of the lance currently being checked; set just before each mechanic call and
     * reset to null after a miss.
     */
    private Vector mDir = null;

    /**
     * Spiral phase and vertical progress of the channel preview, reset in onBeginCast.
     */
    private double mRotation = 0.0D;
    private double mY = -1.0D;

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
        mDescription = "Conjure 3 mana lances above your head and gain 100%% bonus Attack Speed on your next 3 Catalyst Normal Attacks within 7 seconds, each one dealing %d%% Magic Damage to all enemies in a line.";

        mSkillMultipliers.add(new SkillMultiplier("Mana Lance Damage", 1.0D, 1.0D, 3, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        // The cast mechanic run by fireLance through executeMechanicWithLocation at each flight
        // step. It ray traces entities from getMechanicLocation() along its direction for the
        // length of mDir (at most 0.5) with a 0.5 ray size; the first damageable hit takes magic
        // damage and the true result ends the flight.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();
            World world = loc.getWorld();
            RayTraceResult result = world.rayTraceEntities(loc, loc.getDirection(), mDir.length(), 0.5D, (entity) -> Utils.canBeDamaged(mEntity, entity));

            if (result != null) {
                LivingEntity target = (LivingEntity) result.getHitEntity();

                if (target != null) {
                    mData.skillDamage(new DamageParameters(target).damageType(DamageType.MAGICAL).skill(this)
                            .damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
                            .attackParameters(mParameters));

                    return true;
                }
            }

            return false;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // With lances ready the normal attack is cancelled via setNoAttack and replaced by firing
        // the oldest lance; with none, the event is left untouched.
        if (mLances.size() > 0) {
            event.setNoAttack(true);
            Lance lance = mLances.get(0);
            // Removing it first hands the lance to fireLance's runnable, so the orbit runnable
            // stops moving it and its cancel no longer destroys it.
            mLances.remove(0);

            fireLance(lance);

            // After the last lance the orbit runnable is cancelled early; its cancel finds the
            // list empty, so it plays no sounds and destroys nothing.
            if (mLances.isEmpty()) {
                if (mRunnable != null && !mRunnable.isCancelled()) {
                    mRunnable.cancel();
                    mRunnable = null;
                }
            }
        }
    }

    @Override
    protected void onBeginCast() {
        // Reset so each channel starts its preview with the helices fully spread.
        mRotation = 0.0D;
        mY = -1.0D;

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();

        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);
    }

    @Override
    protected void onTickCast(int ticks) {
        // Same slot layout as the orbit runnable: 75 degrees apart, the three previews sit at 15,
        // 90 and 165 degrees on a radius-2 arc turned by the caster's pitch and yaw, 1.25 above
        // the feet.
        double rotationPerLance = 75.0D;
        double degree = 15.0D;
        // mY climbs by 2/mChannelTime, which is 0.1 for 20 ticks, from -1 toward 1; it increments
        // first, so the first tick uses -0.9.
        mY += 2.0D / mChannelTime;

        Location loc = mEntity.getLocation();
        for (int i=0; i<LANCE_COUNT; i++) {
            double radian1 = FastMath.toRadians(degree);
            Vector vec = new Vector(FastMath.cos(radian1) * 2.0D, 0.0D, FastMath.sin(radian1) * 2.0D);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90F);
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec).add(0.0D, 1.25D, 0.0D);

            for (int helix = 0; helix < 2; helix++) {
                for (int strand = 0; strand < 2; strand++) {
                    double radian = Math.toRadians(mRotation + 180 * strand);
                    // The two helices sit (1 - mY) above and below the slot: 1.9 on the first
                    // tick, shrinking by 0.1 per tick until they meet when mY reaches 1.
                    vec = new Vector(FastMath.cos(radian) * 0.4D, (1.0D - mY) * (helix % 2 == 0 ? -1: 1), FastMath.sin(radian) * 0.4D);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90F);
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.6), 0.85F), 0.0F, 0.0F, 0.0F, 1.0F, 1, l.clone().add(vec), 40.0D);
                }
            }

            // getDirection returns a new vector, so scaling it leaves loc unchanged; the trail
            // spans one block behind to one block ahead of the slot, as in Lance.move.
            Vector flatDir = loc.getDirection();
            l.subtract(flatDir);
            flatDir = flatDir.multiply(0.4D);

            for (int j=0; j<6; j++) {
                if (RANDOM.nextBoolean()) {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 1.15F), 0.0F, 0.0F, 0.0F, 1.0F, 1, l, 40.0D);
                }

                l.add(flatDir);
            }

            degree += rotationPerLance;
        }

        mRotation += 8.0D;
    }

    @Override
    protected void onSuccessfulCast() {
        // A still-running previous cast is cancelled first; its cancel destroys leftover lances
        // and clears mLances, so earlier lances are not added to.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();

        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.45f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.45f);
        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1.0f, 2.0f);

        // Yaw and pitch are zeroed so the burst location carries a fixed orientation, independent
        // of where the caster looks.
        Location l = mEntity.getLocation().add(0.0D, 0.15D, 0.0D);
        l.setYaw(0.0F);
        l.setPitch(0.0F);

        Utils.drawParticleCircleExplosion(mEntity, l, 0.0D, 0.5D, 0.0D, 0.0, 0.0, 0.0, 0.0, 70, 2.0F, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0D, 0.5D, 0.0D, 0.0, 0.0, 0.0, 0.0, 50, 0.3F, false, ParticleEffect.SMOKE_NORMAL);
        Utils.drawParticleCircleExplosion(mEntity, l, 0.0D, 0.5D, 0.0D, 0.0, 0.0, 0.0, 0.0, 40, 0.25F, false, ParticleEffect.SOUL_FIRE_FLAME);

        for (int i=0; i<LANCE_COUNT; i++) {
            mLances.add(new Lance());
        }

        mRunnable = new BukkitRunnable() {
            double sin = 0.0D;
            int t = 0;
            // With three lances this is 150/2 = 75 degrees; it and lanceCount are fixed at
            // creation while mLances shrinks as lances are fired.
            final double rotationPerLance = 150.0D / (mLances.size() - 1);
            final int lanceCount = mLances.size();

            @Override
            public void cancel() {
                super.cancel();

                if (!mLances.isEmpty()) {
                    World world = mEntity.getWorld();
                    Location loc = mEntity.getLocation();

                    world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.45f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.45f);
                    world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 1.0f);
                }

                for (Lance lance : mLances) {
                    lance.destroy(true);
                }

                mLances.clear();

                mRunnable = null;
            }

            public void run() {
                t++;
                // Slots are counted from the end so unfired lances keep their places: with 3 left,
                // lance 0 is at 15 degrees; after one is fired, degree starts at 15 + 75 = 90, so
                // the former lance 1, now at index 0, stays at 90 and the last stays at 165.
                double degree = 15.0D + rotationPerLance * (lanceCount - mLances.size());
                Location loc = mEntity.getLocation();

                for (int i=0; i<lanceCount; i++) {
                    if (i < mLances.size()) {
                        Lance lance = mLances.get(i);

                        double radian1 = FastMath.toRadians(degree);
                        Vector vec = new Vector(FastMath.cos(radian1) * 2.0D, 0.0D, FastMath.sin(radian1) * 2.0D);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90F);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        // sin advances 0.1 per tick, so the 0.1-block bob repeats about every 63
                        // ticks.
                        Location l = loc.clone().add(vec).add(0.0D, 1.25D + FastMath.sin(sin) * 0.1, 0.0D);

                        // The first tick spawns each stand; later ticks move it along the caster's
                        // look direction.
                        if (!lance.mActive) {
                            lance.activate(l);
                        } else {
                            lance.move(l, loc.getDirection());
                        }
                    }

                    degree += rotationPerLance;
                }

                sin += 0.1D;
                // 140 ticks, about 7 seconds at 20 ticks per second, after which the unfired
                // lances are removed.
                if (t >= 140) {
                    this.cancel();
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    private void fireLance(Lance lance) {
        World world = mEntity.getWorld();

        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3,1.25f, 1.1f);

        // Aims from 1.25 above the feet along the look direction, up to 16 blocks, ignoring fluids
        // and passable blocks, with a 0.25 ray size for entities; without a hit, the target is the
        // point 16 blocks ahead.
        RayTraceResult raytrace = world.rayTrace(mEntity.getLocation().add(0.0, 1.25, 0.0), mEntity.getLocation().getDirection(), 16.0D, FluidCollisionMode.NEVER, true, 0.25D, (entity) -> Utils.canBeDamaged(mEntity, entity));
        Location target = raytrace != null ? raytrace.getHitPosition().toLocation(world) : mEntity.getLocation().add(0.0, 1.25, 0.0).add(mEntity.getLocation().getDirection().multiply(16));

        new BukkitRunnable() {
            int t = 0;
            // The flight point is the lance tip (stand location plus 1.3), carried by a 1x1x1 box
            // centered on it that is shifted each step.
            Location loc = lance.mStand.getLocation().add(0.0, 1.3, 0.0);
            final Vector dir = Utils.getDirectionTo(mEntity.getEyeLocation(), loc);
            Vector facing = null;
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);

            @Override
            public void cancel() {
                super.cancel();
                lance.destroy(false);
            }

            @Override
            public void run() {
                t++;

                // Three sub-steps per tick, each up to 0.5 blocks, so a lance covers at most 1.5
                // blocks per tick and 21 over its 14 ticks.
                for (int i=0; i<3; i++) {
                    loc = box.getCenter().toLocation(loc.getWorld());

                    // During the first 10 ticks dir is pulled toward the target by 0.35 of a unit
                    // direction and capped at length 0.5; after that, dir and facing are frozen
                    // and the lance flies straight.
                    if (t <= 10) {
                        facing = Utils.getDirectionTo(target, loc);
                        dir.add(Utils.getDirectionTo(target, loc).multiply(0.35D));
                        if (dir.length() > 0.5D) {
                            dir.normalize().multiply(0.5D);
                        }
                    }

                    loc.setDirection(dir);
                    box.shift(dir);
                    loc = box.getCenter().toLocation(loc.getWorld());

                    lance.move(loc, facing);
                    // Set right before the mechanic, which uses its length as the entity trace
                    // distance.
                    mDir = dir.clone();

                    // The flight stops on the first entity hit or when the tip enters a solid
                    // block, and the break skips the rest of this tick's sub-steps.
                    if (executeMechanicWithLocation(mCastMechanics.get(0), loc) || loc.getBlock().getType().isSolid()) {
                        this.cancel();

                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.85f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND,1.25f, 1.15f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
                        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 1.15f);

                        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0F, 0.0F, 0.0F, 0.165F, 50, loc, 40.0D);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.225F, 15, loc, 40.0D);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 1.15F, 15, loc, 40.0D);

                        // The impact ring is oriented by facing, the last direction taken toward
                        // the target.
                        Utils.drawParticleCircleExplosion(mEntity, loc.clone().setDirection(facing), 0.0D, 0.75D, 0.0D, 90.0, 0.0, 0.0, 0.0, 40, 1.5F, true, ParticleEffect.CRIT_MAGIC);

                        break;
                    } else {
                        mDir = null;
                    }
                }

                // Lances that hit nothing are removed without effects after 14 ticks.
                if (t >= 14) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
