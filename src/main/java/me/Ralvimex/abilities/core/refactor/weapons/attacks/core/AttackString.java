/*
 * Runs a combo of attacks for one living user and gives subclasses shared projectile attacks.
 * prepareUser binds the user, location, attack parameters and weapon slot. attack then advances a
 * frame counter that picks the next entry in mAttacks, and a scheduled task resets that counter
 * after a pause. enhancedAttack can end a running combo with a separate attack. The arrow, bolt,
 * homing bolt and beam helpers move along a path, draw particles and pass each target to
 * mCastMechanics through executeMechanicWithTarget. That call exposes the target in
 * mMechanicTarget only while a mechanic runs; index 0 serves a first hit and index 1 the other
 * cases each helper defines.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.core;

import static me.Ralvimex.utils.ParticleEffect.*;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.FallbackArrayList;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle.DustOptions;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class AttackString {

    protected final Core mPlugin;

    /** 
     * Alternate attack used by enhancedAttack while a combo is in progress. Null by default.
     */
    protected BasicAttack mEnhancedAttack = null;
    /** 
     * Should contain the basic attack mechanic(s) used in the attack string.
     */
    protected List<BasicAttack> mAttacks = new ArrayList<>();

    protected String mId;
    /** 
     * Whether this attack is offhand.
     */
    private boolean mOffhand;
    /** 
     * The frame of the attack chain/combo
     */
    private int mFrame;
    /**
     * Pending task that sets mFrame back to 0 after a pause. Each frame change cancels the old
     * task before scheduling a new one, so only the latest timer can reset the combo.
     */
    private BukkitTask mFrameRunnable;
    /** 
     * The default weapon type of the attack.
     */
    protected WeaponType mWeaponType = null;
    /** 
     * Color of the attack.
     */
    protected Color mAttackColor = Constants.WEAPON_ATTACK_COLOR;
    /** 
     * User of the attack.
     */
    public LivingEntity mEntity;
    /** 
     * Entity data of the user, if any.
     */
    protected EntityData mData = null;
    /** 
     * Attack parameters of the user; either the given parameters, retrieved from entity data, or a default object created on the fly.
     */
    protected AttackParameters mParameters = null;
    /** 
     * Weapon slot of the attack in player data.
     */
    protected WeaponSlot mWeaponSlot = null;
    /** 
     * User's location.
     */
    protected Location mLocation;

    /**
     * Mechanics the projectile helpers run on contact, looked up by index. The lambda passed to
     * the constructor returns false for every attack number and damage.
     */
    protected FallbackArrayList<BasicAttackMechanic> mCastMechanics = new FallbackArrayList<BasicAttackMechanic>((attackNumber, damage) -> {
        return false;
    });

    /**
     * Target of the mechanic currently run by executeMechanicWithTarget; it is null outside that
     * call.
     */
    private Entity mMechanicTarget;

    /**
     * newInstance calls this constructor by reflection, so subclasses need an accessible
     * constructor that takes only Core.
     */
    public AttackString(Core plugin) {
        mPlugin = plugin;
    }

    /**
     * Parameters are chosen in this order: the given object, then the entity data's parameters,
     * then a fresh AttackParameters(1, 1.0, 3.0, 1, null) when the entity has no data. It returns
     * this so calls can be chained.
     */
    public AttackString prepareUser(LivingEntity entity, Location loc, AttackParameters parameters, WeaponSlot slot) {
        mEntity = entity;
        mLocation = loc;
        mData = mPlugin.mEntityManager.getEntityData(entity);
        if (parameters != null) {
            mParameters = parameters;
        } else {
            if (mData != null) {
                mParameters = mData.getAttackParameters();
            } else {
                mParameters = new AttackParameters(1, 1.0, 3.0, 1, null);
            }
        }
        mWeaponSlot = slot;
        return this;
    }

    /**
     * Copies another string's frame so the next attack continues that combo, then restarts the
     * reset timer with a fixed 20-tick delay. A null argument leaves everything unchanged.
     */
    public AttackString syncFrames(AttackString other) {
        if (other != null) {
            mFrame = other.mFrame;
            if (mFrameRunnable != null) {
                mFrameRunnable.cancel();
                mFrameRunnable = null;
            }
            mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                mFrame = 0;
            }, 20);
        }
        return this;
    }

    /**
     * Wraps the counter to 0 once it has reached the number of attacks, then increments it, so the
     * result is 1-based: with three attacks, successive calls return 1, 2, 3, 1, 2. The reset task
     * waits attackTime plus 20 ticks, e.g. 30 ticks for attackTime 10, so a longer pause starts
     * the combo over.
     */
    private int animationFrame(int attackTime) {
        if (mFrame >= mAttacks.size()) {
            mFrame = 0;
        }
        mFrame++;
        if (mFrameRunnable != null) {
            mFrameRunnable.cancel();
            mFrameRunnable = null;
        }
        mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
            mFrame = 0;
        }, attackTime + 20);
        return mFrame;
    }

    /**
     * Runs only when an enhanced attack is set and a combo is in progress (mFrame above 0), and
     * returns false otherwise. It zeroes the frame and cancels the reset timer, so the next normal
     * attack starts at the first entry of mAttacks. The offhand flag picks which hand swings, and
     * a null color falls back to the default weapon color.
     */
    public boolean enhancedAttack(double damage, Color color) {
        if (mEnhancedAttack == null || !(mFrame > 0)) {
            return false;
        }
        mFrame = 0;
        if (mFrameRunnable != null) {
            mFrameRunnable.cancel();
            mFrameRunnable = null;
        }
        if (mOffhand) {
            mEntity.swingOffHand();
        } else {
            mEntity.swingMainHand();
        }
        mEnhancedAttack.attack(mPlugin, mEntity, damage, color == null ? Constants.WEAPON_ATTACK_COLOR : color);
        return true;
    }

    /**
     * mAttacks must hold at least one entry, because the 1-based frame from animationFrame becomes
     * a list index by subtracting one.
     */
    public void attack(int attackTime, double damage, Color color) {
        int frame = animationFrame(attackTime);
        mAttacks.get(frame - 1).attack(mPlugin, mEntity, damage, color == null ? Constants.WEAPON_ATTACK_COLOR : color);
    }

    public BasicAttack getEnhancedAttack() {
        return mEnhancedAttack;
    }

    public int getFrame() {
        return mFrame;
    }

    public String getId() {
        return mId;
    }

    public boolean isOffhand() {
        return mOffhand;
    }

    public WeaponType getWeaponType() {
        return mWeaponType;
    }

    public AttackParameters getAttackParameters() {
        return mParameters;
    }

    public WeaponSlot getWeaponSlot() {
        return mWeaponSlot;
    }

    public void setIsOffhand(boolean offhand) {
        mOffhand = offhand;
    }

    protected Entity getMechanicTarget() {
        return mMechanicTarget;
    }

    public Color getAttackColor() {
        return mAttackColor;
    }

    public void setAttackColor(Color color) {
        mAttackColor = color;
    }

    /** Executes the given mechanic with the requested entity target.
     * @param mechanic The mechanic to execute
     * @param target The target to execute the mechanic
     * @param damage The weapon damage
     * @return Whether the mechanic was executed successfully
     */
    protected boolean executeMechanicWithTarget(BasicAttackMechanic mechanic, Entity target, double damage) {
        // The target is stored before execute and cleared after it, so a mechanic can read it
        // through getMechanicTarget only while it runs. The attack number passed is always 0.
        mMechanicTarget = target;
        boolean success = mechanic.execute(0, damage);
        mMechanicTarget = null;
        return success;
    }

    /**
     * Builds a fresh object of the runtime subclass through its Core constructor. On any
     * reflection failure it prints the stack trace and returns null.
     */
    public AttackString newInstance() {
        try {
            return getClass().getDeclaredConstructor(Core.class).newInstance(mPlugin);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns this same instance for any entity.
     */
    public AttackString getOverride(LivingEntity entity) {
       return this;
    }




    //Shared attacks portion

    protected void fireArrow(Location loc, double damage, double velocity, int arrowRings, float ringSpeed, Color color) {
        // Uses no sparkle ring, no clouds and one pierce.
        fireArrow(loc, damage, velocity, arrowRings, ringSpeed, false, false, 1, color);
    }

    protected void fireArrow(Location loc, double damage, double velocity, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds,
            int pierces, Color color) {
        // Adds a launch ring speed of 1.35 and no super launch.
        fireArrow(loc, damage, velocity, 1.35f, arrowRings, ringSpeed, sparkleRing, clouds, pierces, false, color);
    }

    protected void fireArrow(Location loc, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing,
            boolean clouds, int pierces, boolean superLaunch, Color color) {
        // Takes the range from the user's attack parameters, so prepareUser must have run first.
        fireArrow(loc, damage, velocity, launchRingSpeed, arrowRings, ringSpeed, sparkleRing, clouds, pierces, superLaunch, mParameters.getAttackRange(),
                color);
    }

    /**
     * Spawns the arrow at loc, but draws the launch effects one block further along the user's
     * facing. Players can turn the launch particles off through the BOW_LAUNCH_ANIMATION option;
     * users without player data always get them.
     */
    protected void fireArrow(Location loc, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing,
            boolean clouds, int pierces, boolean superLaunch, double range, Color color) {
        Arrow arrow = (Arrow) loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        boolean animation = true;
        if (mData instanceof PlayerData pData) animation = (boolean) pData.mOptions.getOptionValue(RPGOption.BOW_LAUNCH_ANIMATION);
        loc = loc.clone().add(mEntity.getLocation().getDirection());
        if (animation) {
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 90, 1, 20, launchRingSpeed, false, CRIT);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.8, 90, 0.5, 10, launchRingSpeed, false, ELECTRIC_SPARK);
            if (clouds) Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.55, 90, 0.75, 30, 0.5f, false, SMOKE_NORMAL);
            if (superLaunch) {
                // A super launch draws a second, tighter ring half a block further on.
                loc = loc.clone().add(mEntity.getLocation().getDirection().multiply(0.5));
                Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.55, 90, 1, 20, launchRingSpeed, false, CRIT);
                Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.6, 90, 0.5, 10, launchRingSpeed, false, ELECTRIC_SPARK);
            }
        }
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(velocity));
        // The arrow flies straight until the tick callback restores gravity after a quarter of the
        // range.
        arrow.setGravity(false);
        arrow.setCritical(false);

        // The tick and hit callbacks below are run through SpecializedProjectile, which also
        // receives the pierce count.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow);
        sProj.maxPierces = pierces;

        sProj.setFunctions(new CodeSnip() {
            //This CodeSnip has the extra effects and properties this specific arrow does.
            Location prev = arrow.getLocation();
            double distance = 0;
            int ringTicks = -1;
            @Override
            public void tick() {
                Location loc = arrow.getLocation();
                distance += prev.distance(loc);
                // prev must be a clone because loc is moved forward below to place the trail;
                // without it, the next distance would be measured from the wrong point.
                prev = loc.clone();
                // Places two trail points 0.5 and 1.0 blocks ahead along the velocity, since each
                // pass moves loc again.
                for (int i = 0; i < 2; i++) {
                    loc.add(arrow.getVelocity().normalize().multiply(0.5));
                    DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(color, 0.9f), 0, 0, 0, 1, 1, loc, 40);
                }

                // ringTicks starts at -1, so the first tick draws no ring and every later tick
                // does.
                ringTicks++;
                if (ringTicks > 0) {
                    loc.setDirection(arrow.getVelocity().normalize());
                    if (sparkleRing) Utils.drawParticleCircleExplosion(mEntity, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, CRIT, ELECTRIC_SPARK);
                    else Utils.drawParticleCircleExplosion(mEntity, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, CRIT);
                }
                // For example, with a range of 3 the arrow regains gravity once it has travelled
                // 0.75 blocks.
                if (distance >= (range * 0.25)) arrow.setGravity(true);
            }

            @Override
            public void runOnTarget(Entity entity) {
                boolean hit;
                // Uses mechanic 1 while the projectile's pierces counter is above zero and
                // mechanic 0 otherwise. The glass sound and cloud burst play only when the
                // mechanic returned true.
                if (sProj.pierces > 0) hit = executeMechanicWithTarget(mCastMechanics.get(1), entity, damage);
                else hit = executeMechanicWithTarget(mCastMechanics.get(0), entity, damage);
                if (hit && clouds) {
                    mEntity.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.25f, 1.5f);
                    CLOUD.display(mEntity, 0f, 0f, 0f, 0.15f, 6, arrow.getLocation(), 40);
                }
            }
        });
    }

    protected void fireBolt(Location loc, Vector dir, double damage) {
        // Uses a speed of 0.65 blocks per step and one pierce; the next overload adds a particle
        // size of 1.5.
        fireBolt(loc, dir, damage, 0.65, 1);
    }

    protected void fireBolt(Location loc, Vector dir, double damage, double speed, int pierces) {
        fireBolt(loc, dir, damage, speed, pierces, 1.5f);
    }

    protected void fireBolt(Location loc, Vector dir, double damage, double speed, int pierces, float size) {
        // Draws the launch flash two blocks ahead of loc along dir.
        Location l = loc.clone().add(dir.clone().multiply(2));
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90, 1, 0, 0, 30, 1.35f, false, CRIT_MAGIC);
        double range = mParameters.getAttackRange();
        World world = loc.getWorld();

        // Each tick moves the box two steps, so the default speed covers 1.3 blocks per tick.
        new BukkitRunnable() {
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            double distance = 0;
            double angle = 0;
            final List<UUID> hits = new ArrayList<>();
            @Override
            public void run() {
                int i = 0;
                // The label lets the pierce limit leave both the entity loop and the step loop at
                // once.
                fire:
                while (i < 2) {
                    distance += speed;
                    box.shift(dir.clone().multiply(speed));
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    l.setDirection(dir);
                    // A solid block ends the bolt only when the block's shape overlaps the box.
                    // Otherwise the return just stops this tick's steps, and the bolt carries on
                    // next tick.
                    if (l.getBlock().getType().isSolid()) {
                        BoundingBox blockBox = l.getBlock().getBoundingBox();
                        if (box.overlaps(blockBox)) {
                            this.cancel();
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
                            world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
                            EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 10, l, 40);
                            CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                        }
                        return;
                    }

                    for (int j = 0; j < 2; j++) {
                        Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, CRIT_MAGIC);
                    }
                    DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(173, 230, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
                    DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(207, 240, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
                    for (Entity ent : l.getWorld().getNearbyEntities(box, e -> {
                        return e instanceof LivingEntity;
                    })) {
                        LivingEntity entity = (LivingEntity) ent;
                        // hits keeps an entity from being struck twice. The first successful hit
                        // uses mechanic 0 and later ones mechanic 1, and only hits whose mechanic
                        // returned true count toward pierces.
                        if (hits.contains(entity.getUniqueId())) continue;
                        else if (executeMechanicWithTarget(mCastMechanics.get(hits.isEmpty() ? 0 : 1), ent, damage)) {
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
                            world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
                            EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 10, l, 40);
                            CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                            hits.add(entity.getUniqueId());
                            if (hits.size() >= pierces) {
                                cancel();
                                break fire;
                            }
                        }
                    }
                    angle += 12;
                    i++;
                }
                // Range is checked only after both steps, so the bolt can pass it by just under
                // two steps. With range 3 and speed 0.65, the distance reads 1.3, then 2.6, then
                // 3.9 when the bolt stops.
                if (distance >= range) {
                    cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * A homing bolt without the area burst.
     */
    protected void fireHomingBolt(Location tLoc, double damage, double angle) {
        fireHomingBolt(tLoc, damage, angle, false);
    }

    protected void fireHomingBolt(Location tLoc, double damage, double angle, boolean explode) {
        angle += 90;
        // The start point sits 1.25 above the user's feet and half a block behind them along the
        // horizontal facing.
        Location loc = mEntity.getLocation()
                .add(0, 1.25, 0)
                .subtract(mEntity.getLocation()
                        .getDirection()
                        .setY(0).normalize().multiply(0.5));
        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 0, 90, 0, 0, 0, 30, 1.15f, false, CRIT_MAGIC);

        // angle, shifted by 90, picks where on a 1.5-radius circle the first velocity points.
        // VectorUtils then rotates it about the X axis by 100 and about the Y axis by the start
        // yaw, so different angles launch bolts in different directions before steering takes
        // over.
        Vector vec = new Vector(FastMath.cos(Math.toRadians(angle)) * 1.5, 0, FastMath.sin(Math.toRadians(angle)) * 1.5);
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        Vector finalVec = vec;
        World world = loc.getWorld();
        new BukkitRunnable() {

            // Steering weakens as the target gets farther away. With range 3 and a target 3.5
            // blocks away it is 0.08 + (1 - 3.5/7) * 0.4 = 0.28; at 7 blocks it is 0.08.
            final double arcCurve = 0.08 + ((1 - (loc.distance(tLoc) / (mParameters.getAttackRange() + 4))) * 0.4);
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            final Vector dir = finalVec.clone();
            double angle = 0;
            UUID hit = null;

            // With explode, every entity near l, not only living ones, receives mechanic 1 within
            // half-sizes of 2, 2.5 and 2, except the entity stored in hit. Without explode, only
            // sound and particles play.
            private void impact(Location l) {
                if (explode) {
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 0.85f);
                    world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 0.85f);
                    world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 1.1f);
                    EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 25, l, 40);
                    CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                    SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.2f, 30, l, 40);

                    for (Entity e : l.getWorld().getNearbyEntities(l, 2, 2.5, 2)) {
                        if (hit == null // Skip the entity that was already struck directly
                                || !hit.equals(e.getUniqueId())) {
                            executeMechanicWithTarget(mCastMechanics.get(1), e, damage);
                        }
                    }

                    Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90, 0, 0, 0, 42, 1.5f, true, CRIT_MAGIC);
                } else {
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
                    world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
                    EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 10, l, 40);
                    CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                }
            }

            @Override
            public void run() {
                t++;
                boolean cancel = false;
                // Three steps per tick. Steering toward tLoc applies only during the first 30
                // ticks, and speed is capped at 0.55 per step; after that the bolt keeps its last
                // direction until tick 100.
                for (int i = 0; i < 3; i++) {
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    if (t <= 30) {
                        dir.add(Utils.getDirectionTo(tLoc, l).multiply(arcCurve));
                        if (dir.length() > 0.55) {
                            dir.normalize().multiply(0.55);
                        }
                    }
                    l.setDirection(dir);

                    for (int j = 0; j < 2; j++) {
                        Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, CRIT_MAGIC);
                    }
                    DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(173, 230, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
                    DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(207, 240, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
                    if (explode) CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.35f, 4, l, 40);

                    //Reached the target location: check for hits one step ahead and impact:
                    if (l.distance(tLoc) < 0.5) {
                        // Impact happens even when no entity is found, because reaching tLoc ends
                        // the flight; only the first successful hit is recorded.
                        box.shift(dir);
                        l = box.getCenter().toLocation(loc.getWorld());
                        for (Entity ent : l.getWorld().getNearbyEntities(box, e -> {
                            return e instanceof LivingEntity;
                        })) {
                            LivingEntity entity = (LivingEntity) ent;
                            if (executeMechanicWithTarget(mCastMechanics.get(0), ent, damage)) {
                                hit = entity.getUniqueId();
                                break;
                            }
                        }
                        impact(l);
                        cancel();
                        break;
                    }

                    for (Entity ent : l.getWorld().getNearbyEntities(box, e -> {
                        return e instanceof LivingEntity;
                    })) {
                        LivingEntity entity = (LivingEntity) ent;
                        if (executeMechanicWithTarget(mCastMechanics.get(0), ent, damage)) {
                            hit = entity.getUniqueId();
                            impact(l);
                            cancel();
                            // cancel() only stops future ticks, so this flag is needed to skip the
                            // remaining steps of this tick.
                            cancel = true;
                            break;
                        }
                    }

                    box.shift(dir);
                    if (cancel) break;
                    angle += 12;
                }

                // With three steps per tick, 100 ticks limit the flight to at most 300 steps.
                if (t >= 100) {
                    cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Traces the whole beam within one call rather than over ticks, in steps of 0.333 up to the
     * attack range; a range of 3 gives ten steps.
     */
    protected void fireBeam(Location loc, Vector dir, double damage) {
        Location l = loc.clone().add(dir.clone().multiply(1.5));
        EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.2f, 15, l, 40);
        SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.25f, 20, l, 40);
        l.add(dir.clone().multiply(0.5));
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.75, 0, 90, 1, 0, 0, 40, 1.35f, false, CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.85, 0, 90, 1, 0, 0, 40, 1.35f, false, ELECTRIC_SPARK);

        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.45, 90, 0.75, 30, 0.5f, false, SMOKE_NORMAL);
        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.45, 90, 0.75, 30, 0.3f, false, SOUL_FIRE_FLAME);

        double range = mParameters.getAttackRange();
        World world = loc.getWorld();
        BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
        double angle = 0;
        Set<UUID> hits = new HashSet<>();
        for (double distance = 0; distance <= range; distance += 0.333) {
            box.shift(dir.clone().multiply(0.333));
            l = box.getCenter().toLocation(loc.getWorld());
            l.setDirection(dir);
            // Unlike the bolt, any solid block ends the beam without checking the block's shape.
            if (l.getBlock().getType().isSolid()) {
                world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
                world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
                EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 10, l, 40);
                CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                break;
            }

            for (int j = 0; j < 2; j++) {
                // Ring particle speed shrinks with distance, e.g. 0.7 at the start and 0.35 at
                // half the range.
                Utils.drawParticleCircleExplosion(mEntity, l, angle + 180 * j, 0.25, 0, 0, 2, 0, 0, 1, (float) (0.7f * (1 - (distance / range))), true, CRIT_MAGIC);
            }
            DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(173, 230, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
            DUST_COLOR_TRANSITION.display(mEntity, new DustOptions(Color.fromRGB(207, 240, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
            EXPLOSION_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 1, l, 40);
            for (Entity ent : l.getWorld().getNearbyEntities(box, e -> {
                return e instanceof LivingEntity;
            })) {
                // Each entity counts once. The first successful hit uses mechanic 0 and later ones
                // mechanic 1.
                if (hits.contains(ent.getUniqueId())) continue;
                else if (executeMechanicWithTarget(mCastMechanics.get(hits.isEmpty() ? 0 : 1), ent, damage)) {
                    hits.add(ent.getUniqueId());
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1.35f);
                    world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1f, 1.2f);
                    EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.225f, 10, l, 40);
                    CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 1.15f, 55, l, 40);
                    // The beam stops after five successful hits.
                    if (hits.size() >= 5) return;
                }
            }
            angle += 10;
        }
    }
}
