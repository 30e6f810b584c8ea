/*
 * Runs a weapon's combo of basic attacks and provides the particle arcs and projectiles those
 * attacks draw. prepareUser binds an attacker, location, attack parameters and weapon slot. attack
 * then advances a shared frame counter that picks the next entry of mAttacks, and a scheduled task
 * sets the counter back to zero when no further attack follows in time. enhancedAttack spends a
 * combo in progress to run mEnhancedAttack instead. The arc, bolt and homing-bolt helpers each
 * schedule a per-tick BukkitRunnable, fireArrow hands per-tick and on-hit code to a
 * SpecializedProjectile, and fireBeam traces its whole path within one call; every hit is applied
 * through PlayerData.skillDamage.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.FallbackArrayList;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * mId, mAttacks, mEnhancedAttack and mWeaponType are only read by this class, never assigned
 * beyond their initial values. Whatever fills them must do so before attack or enhancedAttack is
 * called.
 */
public class AttackString {
    protected final Core mPlugin;

    protected String mId;
    /**
     * Optional finisher. While it is null, enhancedAttack does nothing and returns false.
     */
    protected BasicAttack mEnhancedAttack = null;
    /**
     * Ordered combo. attack plays entry frame - 1, so frames 1..size map to indexes 0..size-1.
     */
    protected List<BasicAttack> mAttacks = new ArrayList<>();
    private boolean mOffhand;
    /**
     * Combo position: 0 means no combo is running, otherwise it is the 1-based number of the
     * attack last played. It is written by animationFrame, by enhancedAttack and by the scheduled
     * reset task.
     */
    private int mFrame;
    /**
     * Pending task that sets mFrame back to 0. At most one is kept: each new frame cancels the
     * previous task before scheduling its own, so only the latest attack's timeout counts.
     */
    private BukkitTask mFrameRunnable;

    protected WeaponType mWeaponType = null;

    protected Color mAttackColor = Constants.WEAPON_ATTACK_COLOR;

    protected LivingEntity mEntity;
    protected EntityData mData = null;
    protected AttackParameters mParameters = null;
    protected WeaponSlot mWeaponSlot = null;

    protected Location mLocation;

    /**
     * Holds BasicAttackMechanic entries and is constructed with a lambda that returns false for
     * every attack number and damage.
     */
    protected FallbackArrayList<BasicAttackMechanic> mCastMechanics =
    new FallbackArrayList<>(((attackNumber, damage) -> false));

    public AttackString(final Core plugin) {
        mPlugin = plugin;
    }

    /**
     * Must run before attack or enhancedAttack, because those swing and damage through mEntity. It
     * returns this so it can be chained, for example after newInstance(). mData stays null when
     * the entity manager has no data for the entity.
     */
    public AttackString prepareUser(LivingEntity entity, Location loc, AttackParameters parameters, WeaponSlot slot) {
        mEntity = entity;
        mLocation = loc;
        mData = mPlugin.mEntityManager.getEntityData(entity);
        // Parameters are chosen in order: the explicit argument, then the entity's own attack
        // parameters, then a fixed default. A call with null parameters for an entity with no data
        // therefore gets new AttackParameters(1, 1.0, 3.0, 1, null).
        if (parameters != null) {
            mParameters = parameters;
        } else if (mData != null) {
            mParameters = mData.getAttackParameters();
        } else {
            mParameters = new AttackParameters(1, 1.0, 3.0, 1, null);
        }
        mWeaponSlot = slot;
        return this;
    }

    /**
     * Returns the next 1-based frame and rearms the reset timer. With three attacks, successive
     * calls give 1, 2, 3, then mFrame >= 3 resets it to 0 and the increment gives 1 again. With an
     * empty mAttacks the result is still 1, so attack needs at least one entry.
     */
    private int animationFrame(int attackTime) {
        // The wrap is checked before the increment, so after the last frame the next call restarts
        // at 1 rather than returning size + 1.
        if (mFrame >= mAttacks.size()) {
            mFrame = 0;
        }
        mFrame++;
        // Cancelling first keeps an earlier, shorter timer from zeroing the frame in the middle of
        // the new attack.
        if (mFrameRunnable != null) {
            mFrameRunnable.cancel();
            mFrameRunnable = null;
        }
        // The combo survives for the attack's duration plus 20 ticks (one second at the standard
        // 20 ticks per second). For example, attackTime 10 resets mFrame 30 ticks later unless
        // another attack rearms it first.
        mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> mFrame = 0, attackTime + 20);
        return mFrame;
    }

    /**
     * Only fires while a combo is running (mFrame > 0), and consumes it: the frame returns to 0
     * and the pending reset is dropped, so the next attack starts at frame 1. A false return means
     * nothing was swung or played.
     */
    public boolean enhancedAttack(double damage) {
        if (mEnhancedAttack != null && mFrame > 0) {
            mFrame = 0;
            if (mFrameRunnable != null) {
                mFrameRunnable.cancel();
                mFrameRunnable = null;
            }
            // The hand follows the flag set through setIsOffhand; attack itself swings neither
            // hand.
            if (mOffhand) {
                mEntity.swingOffHand();
            } else {
                mEntity.swingMainHand();
            }
            mEnhancedAttack.attack(mPlugin, mEntity, damage);
            return true;
        }
        return false;
    }
    /**
     * Plays mAttacks entry frame - 1. Each call both advances the combo and restarts its timeout
     * through animationFrame.
     */
    public void attack(int attackTime, double damage) {
        final int frame = animationFrame(attackTime);
        mAttacks.get(frame - 1).attack(mPlugin, mEntity, damage);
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

    /**
     * Creates a new object of the runtime class through its constructor that takes a Core, passing
     * only mPlugin. The entity, parameters, frame and offhand flag of this instance are not passed
     * on. A subclass without that constructor, or one whose constructor throws, gets a printed
     * stack trace and a null return.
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
     * Sword arc with defaults: radius reduced by 1.25, five rings, no extra yaw or pitch, dust
     * size 0.9, no crit sparks.
     */
    protected void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
        drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 5);
    }

    /**
     * Fills in the remaining sword defaults: zero extra yaw and pitch, base size 0.9f and crit
     * off.
     */
    protected void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings) {
        drawSwordArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9f, false);
    }

    /**
     * Animates a curved slash around loc, 40 degrees of arc per tick, starting on the tick it is
     * called. Each sampled angle places rings particles along a radial line, and the spacing
     * between rings widens as the sweep advances. rings must be at least 1 because of the integer
     * division below. endingDegrees must exceed startingDegrees, since equal values divide by zero
     * in radiusInc.
     */
    protected void drawSwordArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean crit) {
        radius -= radiusNegation;
        // Phase step per degree of sweep. With startingDegrees 0 and endingDegrees 180 it is
        // PI/180.
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        double finalRadius = radius;
        // Mirroring reflects the arc's tilt (30 becomes 150) and flips the extra yaw, giving the
        // same slash from the other side.
        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        // Cloning lets the caller go on changing its Location without moving an animation that is
        // still running.
        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        // Integer step for the blue channel. With 5 rings it is 14, giving 130, 144, 158, 172 and
        // 186 from the inner ring to the outer, so the value stays under 255 for any ring count of
        // 1 or more.
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                // Each tick draws eight sampled angles, degrees through degrees + 35 in 5-degree
                // steps.
                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        // Ring i sits at finalRadius + sin(pi) * 0.25 * i, so every ring starts on
                        // the base radius and the fan opens as pi grows.
                        Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)));
                        // The flat circle is tilted by the arc angle, then by the location's pitch
                        // plus extraPitch, then by its yaw plus the extra yaw. Swapping this order
                        // changes where the arc ends up.
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Light yellow dust that gets paler on each outer ring
                        ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.1f*i)), 0, 0, 0, 1, 1, l, 40);
                        // Integer half: with 5 rings, rings 2, 3 and 4 also get sparks.
                        if(i >= rings/2)
                        {
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40);
                            if(crit)
                            {
                                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3f, 1, l, 40);
                            }
                        }
                    }
                    // pi grows by 2.5 * PI / (end - start) per 5-degree sample, which is PI / 2
                    // over the full sweep. For a 0 to 180 sweep it reaches PI/2 after 36 samples,
                    // so ring spacing goes from 0 to 0.25 at the end.
                    pi += radiusInc * 2.5;
                }

                // A 0 to 180 sweep runs five ticks covering 0-35, 40-75, 80-115, 120-155 and
                // 160-195, so the last tick can draw up to 35 degrees past endingDegrees.
                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Axe arc with defaults: radius reduced by 1.25, four rings, dust size 0.9, no smoke.
     */
    protected void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
        drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.25, 4);
    }

    /**
     * Fills in zero extra yaw and pitch, base size 0.9f and smoke off.
     */
    protected void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings) {
        drawAxeArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.9f, false);
    }

    /**
     * Same sweep, phase and rotation as drawSwordArc. Dust grows only 0.05 per ring; with 4 rings
     * the blue channel steps by 17 (130, 147, 164, 181) and rings 2 and 3 get sparks, plus smoke
     * when the flag is set.
     */
    protected void drawAxeArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean smoke) {
        radius -= radiusNegation;
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        double finalRadius = radius;
        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)));
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Light yellow dust that gets paler on each outer ring
                        ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.05f*i)), 0, 0, 0, 1, 1, l, 40);
                        if(i >= rings/2)
                        {
                            if(smoke)
                            {
                                ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.06f, 2, l, 40);
                            }
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
                        }
                    }
                    pi += radiusInc * 2.5;
                }

                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Same geometry as drawSwordArc but with no short overloads, so every caller passes all
     * values. The innermost third of the rings is drawn as plain crit particles instead of dust.
     */
    protected void drawSpearArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean crit) {
        radius -= radiusNegation;
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        double finalRadius = radius;
        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)));
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Inner rings are crit particles, the rest light yellow dust that gets paler outwards
                        if (i < rings/3) {
                            // Integer third: with 6 rings, rings 0 and 1 are crits, rings 2 to 5
                            // dust, and rings 3 to 5 also spark. With fewer than 3 rings, rings/3
                            // is 0 and no crit ring is drawn.
                            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.0f, 1, l, 40);
                        } else {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.1f*i)), 0, 0, 0, 1, 1, l, 40);
                            if (i >= rings/2) {
                                ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40);
                                if(crit) {
                                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3f, 1, l, 40);
                                }
                            }
                        }
                    }
                    pi += radiusInc * 2.5;
                }

                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Dagger arc with defaults: radius reduced by only 0.75, three rings, smaller dust of size
     * 0.65, no ash.
     */
    protected void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
        drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 0.75, 3);
    }

    /**
     * Fills in zero extra yaw and pitch, base size 0.65f and ash off.
     */
    protected void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings) {
        drawDaggerArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 0.65f, false);
    }

    /**
     * Same sweep, phase and rotation as drawSwordArc, with dust growing 0.05 per ring.
     */
    protected void drawDaggerArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
        radius -= radiusNegation;
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        double finalRadius = radius;
        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        // With the default 3 rings the step is 23, giving blue values 130, 153 and 176.
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)));
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Light yellow dust that gets paler on each outer ring
                        ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.05f*i)), 0, 0, 0, 1, 1, l, 40);
                        // With 3 rings, rings/2 is 1, so the two outer rings spark and, when ash
                        // is set, shed white ash.
                        if(i >= rings/2)
                        {
                            if(ash)
                            {
                                ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0, 2, l, 40);
                            }
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
                        }
                    }
                    pi += radiusInc * 2.5;
                }

                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Scythe arc with defaults: radius reduced by 1.75, eight rings, dust size 1.1, no white ash.
     */
    protected void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored) {
        drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, 1.75, 8);
    }

    /**
     * Fills in zero extra yaw and pitch, base size 1.1f and white ash off.
     */
    protected void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings) {
        drawScytheArc(plugin, player, loc, radius, angle, startingDegrees, endingDegrees, mirrored, radiusNegation, rings, 0, 0, 1.1f, false);
    }

    /**
     * Same sweep, phase and rotation as drawSwordArc, with a denser fan and heavier outer-ring
     * effects.
     */
    protected void drawScytheArc(Core plugin, Player player, Location loc, double radius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, double radiusNegation, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
        radius -= radiusNegation;
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        double finalRadius = radius;
        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        // With 8 rings, 70 / 8 truncates to 8, so the blue values run 130, 138, ..., 186.
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        Vector vec = new Vector(FastMath.cos(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (finalRadius + FastMath.sin(pi) * (i*0.25)));
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Light yellow dust that gets paler on each outer ring
                        ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.05f*i)), 0, 0, 0, 1, 1, l, 40);
                        // Rings 4 to 7 of the default 8 always get ash, smoke and sparks; white
                        // ash is added only when the flag is set.
                        if(i >= rings/2)
                        {
                            if(ash) {
                                ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.06f, 4, l, 40);
                            }
                            ParticleEffect.ASH.display(player, 0.1f, 0.1f, 0.1f, 0, 4, l, 40);
                            ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.06f, 1, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
                        }
                    }
                    pi += radiusInc * 2.5;
                }

                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Overload with smoke turned off.
     */
    protected void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash) {
        drawCurvedStab(plugin, player, loc, xRadius, zRadius, angle, startingDegrees, endingDegrees, mirrored, rings, extraYaw, extraPitch, baseSize, ash, false);
    }

    /**
     * Traces an ellipse with separate x and z radii and no radius reduction; otherwise the tick
     * loop matches drawSwordArc. Because the ring offset uses cos(pi) instead of sin(pi), the
     * rings start fully spread (0.25 per ring) and close to zero spacing by the end of the sweep.
     */
    protected void drawCurvedStab(Core plugin, Player player, Location loc, double xRadius, double zRadius, double angle, double startingDegrees, double endingDegrees, boolean mirrored, int rings, double extraYaw, double extraPitch, float baseSize, boolean ash, boolean smoke) {
        double radiusInc = FastMath.PI / (endingDegrees - startingDegrees);

        if(mirrored) {
            angle = 180 - angle;

            extraYaw *= -1;
        }

        loc = loc.clone();
        double finalAngle = angle;
        double finalExtraYaw = extraYaw;
        int gradiant = 70 / rings;
        Location finalLoc = loc;
        new BukkitRunnable() {
            double degrees = startingDegrees;
            double pi = 0;
            @Override
            public void run() {

                for(double d = degrees; d < degrees + 40; d+=5) {
                    double radian1 = FastMath.toRadians(d);
                    for(int i=0; i < rings; i++) {
                        // Passing equal xRadius and zRadius gives a circular path; different
                        // values stretch the stab along one axis before the rotations.
                        Vector vec = new Vector(FastMath.cos(radian1) * (xRadius + FastMath.cos(pi) * (i*0.25)), 0, FastMath.sin(radian1) * (zRadius + FastMath.cos(pi) * (i*0.25)));
                        vec = VectorUtils.rotateZAxis(vec, finalAngle);
                        vec = VectorUtils.rotateXAxis(vec, -finalLoc.getPitch() + extraPitch);
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() + finalExtraYaw);
                        Location l = finalLoc.clone().add(vec);
                        // Light yellow dust that gets paler on each outer ring
                        ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(255, 255, 130+gradiant*i), (float) (baseSize + 0.05f*i)), 0, 0, 0, 1, 1, l, 40);
                        if(i >= rings/2)
                        {
                            if(ash) {
                                ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                                // Smoke is nested inside the ash branch, so it only appears when
                                // both ash and smoke are true.
                                if(smoke)
                                    ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, l, 40);
                        }
                    }
                    pi += radiusInc * 2.5;
                }

                degrees += 40;
                if(degrees >= endingDegrees) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Shortest overload: no sparkle ring, no clouds, one pierce, launch rings at speed 1.35, no
     * super launch.
     */
    protected void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed) {
        fireArrow(plugin, player, loc, weapon, damage, velocity, arrowRings, ringSpeed, false, false, 1);
    }

    /**
     * Fills in launch ring speed 1.35f and superLaunch off.
     */
    protected void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces) {
        fireArrow(plugin, player, loc, weapon, damage, velocity, 1.35f, arrowRings, ringSpeed, sparkleRing, clouds, pierces, false);
    }

    /**
     * Uses the weapon's own attack range as the distance at which gravity turns on.
     */
    protected void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch) {
        fireArrow(plugin, player, loc, weapon, damage, velocity, launchRingSpeed, arrowRings, ringSpeed, sparkleRing, clouds, pierces, superLaunch, weapon.mAttackRange);
    }

    /**
     * Spawns a gravity-free arrow shot along the player's look direction. It draws launch rings,
     * then hands per-tick trail drawing and on-hit damage to a SpecializedProjectile. Damage is
     * applied through the player's data with this weapon, so the player must have PlayerData.
     */
    protected void fireArrow(Core plugin, Player player, Location loc, RPGWeapon weapon, double damage, double velocity, float launchRingSpeed, int arrowRings, float ringSpeed, boolean sparkleRing, boolean clouds, int pierces, boolean superLaunch, double range) {
        Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(player);
        final PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // May be null when the player lacks the ability; runOnTarget checks for that before adding
        // distance bonuses.
        Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");
        // Launch effects are placed one block ahead of the spawn point along the look direction;
        // the arrow itself still spawns at loc.
        loc = loc.clone().add(player.getLocation().getDirection());
        // The launch rings depend on the player's option; the arrow and its trail are created
        // either way.
        if((boolean) data.mOptions.getOptionValue(RPGOption.BOW_LAUNCH_ANIMATION)) {
            drawParticleCircleExplosion(player, loc, 0, 0.75, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
            drawParticleCircleExplosion(player, loc, 0, 0.8, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
            if(clouds) {
                drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
            }

            // A super launch adds a second, slightly tighter ring pair half a block further out.
            if(superLaunch) {
                loc = loc.clone().add(player.getLocation().getDirection().multiply(0.5));
                drawParticleCircleExplosion(player, loc, 0, 0.55, 90, 1, 20, launchRingSpeed, false, ParticleEffect.CRIT);
                drawParticleCircleExplosion(player, loc, 0, 0.6, 90, 0.5, 10, launchRingSpeed, false, ParticleEffect.ELECTRIC_SPARK);
            }
        }
        // velocity scales the unit look direction, so 3.0 moves the arrow three blocks per tick at
        // launch.
        arrow.setVelocity(player.getLocation().getDirection().multiply(velocity));
        arrow.setGravity(false);
        arrow.setCritical(false);
        // maxPierces is set before setFunctions, so the projectile's pierce limit is in place when
        // the callbacks start.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow);
        sProj.maxPierces = pierces;
        sProj.setFunctions(new CodeSnip() {
            // State kept across ticks: last position, distance flown so far, and a counter that
            // delays the trail by one tick.
            Location prev = arrow.getLocation();
            double distance = 0;
            int ringTicks = -1;
            @Override
            public void tick() {
                // The new position is added to the running distance and then pushed one block
                // ahead along the flight path, so trail rings are drawn in front of the arrow.
                final Location loc = arrow.getLocation();
                distance += prev.distance(loc);
                // Cloned before loc is moved on the next line; otherwise prev would include that
                // one-block offset and the next distance step would be wrong.
                prev = loc.clone();
                loc.add(arrow.getVelocity().normalize());
                // ringTicks starts at -1, so the first tick only measures distance and the trail
                // begins on the second tick.
                ringTicks++;
                if(ringTicks > 0)
                {
                    loc.setDirection(arrow.getVelocity().normalize());
                    if(sparkleRing)
                    {
                        AttackString.this.drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, ParticleEffect.CRIT, ParticleEffect.ELECTRIC_SPARK);
                    }
                    else
                    {
                        AttackString.this.drawParticleCircleExplosion(player, loc, 0, 1, 90, 2, arrowRings, ringSpeed, true, ParticleEffect.CRIT);
                    }
                }
                // Gravity kicks in after a quarter of the range
                if(distance >= range * 0.25) {
                    // For example, with range 20 the arrow flies straight until it has covered 5
                    // blocks, then falls normally.
                    arrow.setGravity(true);
                }
            }

            @Override
            public void runOnTarget(Entity entity) {
                // Only living entities the player is allowed to damage are hit; anything else is
                // ignored.
                if(entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
                    DamageParameters info = new DamageParameters();
                    info.entity = (LivingEntity) entity;
                    info.weapon(weapon);
                    info.attackType(AttackType.MELEE);
                    // While sProj.pierces is above 0 the hit uses a fifth of the multiplier
                    // (damage 1.5 becomes 0.3); at 0 it uses the full value.
                    if(sProj.pierces > 0) {
                        info.damageMultiplier(damage * 0.2);
                    } else {
                        info.damageMultiplier(damage);
                    }
                    // Bonuses come from the distance flown at the moment of the hit: index 0 is
                    // added to extraStats and index 1 to critChance.
                    if(marksmanship != null) {
                        info.extraStats += marksmanship.getBonuses(distance)[0];
                        info.critChance += marksmanship.getBonuses(distance)[1];
                    }
                    // The clouds variant also plays a glass-break sound and a cloud burst at the
                    // arrow on every qualifying hit.
                    if(clouds)
                    {
                        player.getWorld().playSound(arrow.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.25f, 1.5f);
                        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 6, arrow.getLocation(), 40);
                    }
                    data.skillDamage(info);
                }
            }
        });
    }

    /**
     * Shortest bolt overload: speed 0.65 per step, stops after one hit.
     */
    protected void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage) {
        fireBolt(plugin, player, loc, dir, data, weapon, damage, 0.65, 1);
    }

    /**
     * Fills in a dust size of 1.5f.
     */
    protected void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage, double speed, int pierces) {
        fireBolt(plugin, player, loc, dir, data, weapon, damage, speed, pierces, 1.5f);
    }

    /**
     * Flies a box of 0.5 half-size (one block across) from loc along dir, two steps per tick,
     * until it hits a block, reaches its pierce limit or passes the weapon's range. dir should be
     * a unit vector, because distance adds speed per step and does not use dir's length.
     */
    protected void fireBolt(Core plugin, Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage, double speed, int pierces, float size) {
        // The opening flash is drawn two dir lengths ahead of loc, while the bolt's box itself
        // starts at loc.
        Location l = loc.clone().add(dir.clone().multiply(2));
        Utils.drawParticleCircleExplosion(player, l, 0,  0.75, 0, 90, 1, 0, 0, 30, 1.35f, false, ParticleEffect.CRIT_MAGIC);
        double range = weapon.mAttackRange;
        World world = loc.getWorld();
        new BukkitRunnable() {
            // These fields live inside the runnable, so each bolt keeps its own position,
            // travelled distance, spiral angle and hit list.
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            double distance = 0;
            double angle = 0;
            final List<UUID> hits = new ArrayList<>();
            @Override
            public void run() {
                // Two steps per tick, so the default speed 0.65 covers 1.3 blocks each tick.
                for(int i = 0; i < 2; i++) {
                    distance += speed;
                    box.shift(dir.clone().multiply(speed));
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    l.setDirection(dir);

                    // Only the block at the box centre is checked. If it is solid and its own
                    // bounding box overlaps the bolt, the bolt stops with an impact burst.
                    if(l.getBlock().getType().isSolid()) {
                        BoundingBox blockBox = l.getBlock().getBoundingBox();
                        if(box.overlaps(blockBox)) {
                            this.cancel();
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
                            world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2f);
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                        }
                        // Any solid block ends this tick early. When the block's box does not
                        // overlap, the task is not cancelled and the bolt keeps moving next tick;
                        // the range check below is skipped for that tick.
                        return;
                    }
                    // Two particle rings half a turn apart (angle and angle + 180) make a double
                    // spiral, as angle grows by 12 per step.
                    for (int j = 0; j < 2; j++) {
                        Utils.drawParticleCircleExplosion(player,
                                l, angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
                    }

                    ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), size), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);

                    // Hits are tracked by UUID, so an entity inside the box for several steps is
                    // damaged once.
                    for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        if(!hits.contains(entity.getUniqueId()) && Utils.canBeDamaged(player, entity)) {
                            // The first entity takes the full multiplier and every later one a
                            // fifth: damage 2.0 deals 2.0, then 0.4.
                            data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage * (hits.size() > 0 ? 0.2 : 1)));
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
                            world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2f);
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                            hits.add(entity.getUniqueId());
                            // With the default pierces of 1 the bolt stops after its first victim;
                            // pierces 3 lets it hit three.
                            if(hits.size() >= pierces) {
                                this.cancel();
                                break;
                            }
                        }
                    }
                    // After a pierce-limit cancel, the second step of the tick is skipped.
                    if(!isCancelled()) {
                        angle += 12;
                    } else {
                        break;
                    }
                }
                // Range is checked once per tick, so the bolt can overshoot by up to one tick.
                // With range 10 and speed 0.65, distance reaches 10.4 on the eighth tick and the
                // bolt stops there.
                if(distance >= range) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Homing bolt without the area explosion.
     */
    protected void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon, double damage, double angle) {
        fireHomingBolt(plugin, target, tLoc, player, data, weapon, damage, angle, false);
    }

    /**
     * Launches a bolt from just behind the player's shoulders that curves toward a living target
     * or, when target is null, toward tLoc, so at least one of them must be non-null. It runs
     * three steps per tick for at most 100 ticks and ends on the first damageable entity it
     * touches or, with no target, within half a block of tLoc. No block check is made.
     */
    protected void fireHomingBolt(Core plugin, LivingEntity target, Location tLoc, Player player, PlayerData data, RPGWeapon weapon, double damage, double angle, boolean explode) {
        // The given angle is shifted by a quarter turn before it picks the starting direction on a
        // 1.5-radius circle, so calls with different angles launch in different directions.
        angle += 90;
        // Start point: 1.25 blocks above the feet and half a block behind along the horizontal
        // look direction.
        Location loc = player.getLocation().add(0, 1.25, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        Utils.drawParticleCircleExplosion(player,
                loc, 0,  0.75, 0, 90, 0, 0, 0, 30, 1.15f, false, ParticleEffect.CRIT_MAGIC);

        // A live target's current location replaces tLoc for the curve strength and the
        // fixed-point check; steering itself re-reads the target each step.
        tLoc = target != null ? target.getLocation() : tLoc;
        Vector vec = new Vector(FastMath.cos(Math.toRadians(angle)) * 1.5, 0, FastMath.sin(Math.toRadians(angle)) * 1.5);
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        Vector finalVec = vec;
        World world = loc.getWorld();
        Location finalTLoc = tLoc;
        new BukkitRunnable() {
            // Steering strength is set once from the starting distance. With range 12 and a target
            // 8 blocks away, 1 - 8 / 16 = 0.5 gives 0.08 + 0.2 = 0.28, so nearer targets pull
            // harder. It drops below 0.08 once the distance is greater than range + 4.
            final double arcCurve = 0.08 + (1 - loc.distance(finalTLoc) / (weapon.mAttackRange + 4)) * 0.4;
            final BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            final Vector dir = finalVec.clone();
            double angle = 0;
            UUID hit = null;

            // Plain impacts only play sounds and particles. Explosive impacts also deal a fifth of
            // the damage to damageable entities within 2 by 2.5 by 2 blocks, skipping the entity
            // that took the direct hit so it is not damaged twice.
            private void impact(Location l) {
                if(explode) {
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.85f);
                    world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 0.85f);
                    world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1, 1.1f);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 25, l, 40);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.2f, 30, l, 40);
                    // The direct victim is recorded in hit before impact runs, which is how this
                    // loop excludes it.
                    for(Entity e : l.getWorld().getNearbyEntities(l, 2, 2.5, 2)) {
                        if(Utils.canBeDamaged(player, e) && (hit == null || !hit.equals(e.getUniqueId()))) {
                            data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage * 0.2));
                        }
                    }
                    Utils.drawParticleCircleExplosion(
                            player, l, 0, 0.75, 0, 90, 0, 0, 0, (int) (40*1.05), 1.5f, true, ParticleEffect.CRIT_MAGIC);
                } else {
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
                    world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2f);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                }
            }

            @Override
            public void run() {
                // t counts ticks, not steps, so the steering window and the 100-tick limit are
                // both measured in ticks.
                t++;
                boolean cancel = false;
                // Three steps per tick. The cancel flag ends the loop, because the inner break
                // after an entity hit only leaves the entity loop.
                for(int i = 0; i < 3; i++) {
                    final Location l = box.getCenter().toLocation(loc.getWorld());
                    // Steer towards the target only during the first ticks
                    if(t <= 30) {
                        // Steering aims one block above a live target's feet. Adding the scaled
                        // pull and then capping the length at 0.55 keeps the bolt at most 0.55
                        // blocks per step, about 1.65 blocks per tick. The initial 1.5-long vector
                        // is cut down to that cap at the first step.
                        dir.add(Utils.getDirectionTo(target != null ? target.getLocation().add(0, 1, 0) : finalTLoc, l).multiply(arcCurve));
                        if (dir.length() > 0.55) {
                            dir.normalize().multiply(0.55);
                        }
                    }
                    l.setDirection(dir);

                    for (int j = 0; j < 2; j++) {
                        Utils.drawParticleCircleExplosion(player, l,
                                angle + 180 * j, 1.15, 0, 0, 2, 0, 0, 1, 0.7f, true, ParticleEffect.CRIT_MAGIC);
                    }

                    ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
                    ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), explode ? 1.8f : 1.5f), 0.13f, 0.13f, 0.13f, 1, 3, l, 40);
                    if(explode) {
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.35f, 4, l, 40);
                    }

                    // The fixed-point ending is used only without a target, so a bolt aimed at an
                    // entity must touch it to end early.
                    if(target == null) {
                        if(l.distance(finalTLoc) < 0.5) {
                            impact(l);
                            this.cancel();
                            break;
                        }
                    }

                    // The first damageable living entity takes the full multiplier and ends the
                    // bolt; any others in the box that step are ignored apart from the explosion.
                    for (Entity ent : l.getWorld().getNearbyEntities(this.box, entity -> entity instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        if(Utils.canBeDamaged(player, entity)) {
                            data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage));
                            hit = entity.getUniqueId();
                            impact(l);
                            this.cancel();
                            cancel = true;
                            break;
                        }
                    }
                    // The box moves after the checks, so hits and particles are tested at the
                    // position reached on the previous step.
                    box.shift(dir);

                    if(!cancel) {
                        this.angle += 12;
                    } else {
                        break;
                    }
                }
                // Hard limit of 100 ticks (300 steps), whether or not anything was hit.
                if(t >= 100) {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    /**
     * Traces an instant beam: the whole path is walked and damaged inside this one call rather
     * than over ticks. It stops at the first solid block centre, after the weapon's range, or as
     * soon as five distinct entities have been hit.
     */
    protected void fireBeam(Player player, Location loc, Vector dir, PlayerData data, RPGWeapon weapon, double damage) {
        // Muzzle flash at 1.5 blocks along dir, followed by rings half a block further on.
        Location l = loc.clone().add(dir.clone().multiply(1.5));
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2f, 15, l, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.25f, 20, l, 40);
        l.add(dir.clone().multiply(0.5));
        Utils.drawParticleCircleExplosion(player, l, 0,  0.75, 0, 90, 1, 0, 0, 40, 1.35f, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(player, l, 0,  0.85, 0, 90, 1, 0, 0, 40, 1.35f, false, ParticleEffect.ELECTRIC_SPARK);
        // These two smoke and soul-fire rings use this class's drawParticleCircleExplosion and are
        // centred on loc itself.
        drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
        drawParticleCircleExplosion(player, loc, 0, 0.45, 90, 0.75, 30, 0.3f, false, ParticleEffect.SOUL_FIRE_FLAME);
        double range = weapon.mAttackRange;
        World world = loc.getWorld();
        // The box is one block across and moves 0.333 per step. With range 10 that is 31 steps
        // covering distance 0 to about 9.99.
        BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
        double angle = 0;
        Set<UUID> hits = new HashSet<>();
        for(double distance = 0; distance <= range; distance += 0.333) {
            box.shift(dir.clone().multiply(0.333));
            l = box.getCenter().toLocation(loc.getWorld());
            l.setDirection(dir);

            // Hitting a solid block centre plays the impact effects and ends the walk; entities
            // behind it are not reached.
            if(l.getBlock().getType().isSolid()) {
                world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
                world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2f);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                break;
            }
            for (int j = 0; j < 2; j++) {
                // Particle speed shrinks linearly with distance, from 0.7 at the muzzle to near 0
                // at full range, so the spiral fades toward the end.
                Utils.drawParticleCircleExplosion(player,
                        l, angle + 180 * j, 0.25, 0, 0, 2, 0, 0, 1, (float) (0.7f * (1 - distance /range)), true, ParticleEffect.CRIT_MAGIC);
            }
            ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
            ParticleEffect.DUST_COLOR_TRANSITION.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.5f), 0.11f, 0.11f, 0.11f, 1, 3, l, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0, 1, l, 40);

            for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                LivingEntity entity = (LivingEntity) ent;
                if(Utils.canBeDamaged(player, entity)) {
                    // Set.add returns false for a UUID already present, so every entity takes full
                    // damage once even though it stays in the box for several steps.
                    if(hits.add(entity.getUniqueId())) {
                        data.skillDamage(new DamageParameters(entity).weapon(weapon).magical(true).attackType(AttackType.MELEE).damageMultiplier(damage));
                        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 1.35f);
                        world.playSound(l, Sound.ENTITY_SHULKER_BULLET_HIT, 1, 1.2f);
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.225f, 10, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                        // Returning here ends the whole beam after the fifth distinct victim, not
                        // just this step.
                        if(hits.size() >= 5) {
                            return;
                        }
                    }
                }
            }
            angle += 10;
        }
    }

    /**
     * Draws points particles evenly spaced on a circle of the given radius, tilted by angle, then
     * by pitch against the location's pitch, then turned to its yaw. Each particle gets a
     * direction that includes the y lift. With points 20 they are 18 degrees apart, and points 0
     * draws nothing.
     */
    protected void drawParticleCircleExplosion(Player player, Location loc, double angle, double radius, double pitch, double y, int points, float speed, boolean atOrigin, ParticleEffect... effects) {
        for(int i = 0; i < points; i++) {
            // 360.0 forces floating-point division, so point counts that do not divide 360 still
            // spread evenly.
            double radian = Math.toRadians(360.0 / points * i);
            Vector vec = new Vector(FastMath.cos(radian) * radius, y, FastMath.sin(radian) * radius);
            vec = VectorUtils.rotateZAxis(vec, angle);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + pitch);
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            // The direction vector includes y before rotating and is then normalised, so y tilts
            // each particle's direction without changing its size; radius affects only where the
            // particle is placed.
            vec = vec.normalize();
            // The placement vector repeats the rotations without the y lift, so particles sit
            // exactly on the ring around loc.
            Vector nonYVec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
            nonYVec = VectorUtils.rotateZAxis(nonYVec, angle);
            nonYVec = VectorUtils.rotateXAxis(nonYVec, -loc.getPitch() + pitch);
            nonYVec = VectorUtils.rotateYAxis(nonYVec, loc.getYaw());
            Location l = loc.clone().add(nonYVec);
            for(ParticleEffect effect : effects) {
                // atOrigin spawns every particle at the centre, letting the directions alone
                // spread them outward; otherwise each starts on its ring point.
                effect.display(player, (float) vec.getX(), (float) vec.getY(), (float) vec.getZ(), speed, 0, atOrigin ? loc : l, 150);
            }
        }
    }

}
