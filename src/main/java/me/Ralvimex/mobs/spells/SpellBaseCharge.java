package me.Ralvimex.mobs.spells;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A dash at a target: the caster warns for a number of ticks (a line of warning particles to the
 * target, an optional charge bar), then dashes along that line, hitting the targets on it. run does
 * this for a number of charges, a set number of ticks apart.
 */
public class SpellBaseCharge extends Spell {

    /** Blocks between two points of a drawn line. */
    private static final double LINE_STEP = 0.5;
    /** How close to the line a target must stand to be hit. */
    private static final double HIT_RADIUS = 1.25;
    /** How far past the target the dash carries, unless it stops at the target. */
    private static final double OVERSHOOT = 2;

    private final Core mPlugin;
    private final LivingEntity mBoss;
    private final int mRange;
    private final int mChargeTicks;
    private final boolean mStopOnFirstHit;
    private final int mCharges;
    private final int mRate;
    private final Consumer<LivingEntity> mWarningAction;
    private final Consumer<Location> mWarnParticleAction;
    private final Consumer<LivingEntity> mStartAction;
    private final Consumer<LivingEntity> mHitAction;
    private final Consumer<Location> mParticleAction;
    private final Runnable mEndAction;
    private final ChargeUpManager mChargeUp;
    private final boolean mStopAtTarget;

    /**
     * Runs with no charge bar and with the dash carrying past the target.
     */
    public SpellBaseCharge(Core plugin, LivingEntity boss, int range, int chargeTicks, boolean stopOnFirstHit, int charges, int rate,
                           Consumer<LivingEntity> warningAction, Consumer<Location> warnParticleAction,
                           Consumer<LivingEntity> startAction, Consumer<LivingEntity> hitAction,
                           Consumer<Location> particleAction, Runnable endAction) {
        this(plugin, boss, range, chargeTicks, stopOnFirstHit, charges, rate, warningAction, warnParticleAction, startAction,
            hitAction, particleAction, endAction, null, false);
    }

    /**
     * @param stopAtTarget whether the dash ends at the target instead of carrying a little past it
     */
    public SpellBaseCharge(Core plugin, LivingEntity boss, int range, int chargeTicks, boolean stopOnFirstHit, int charges, int rate,
                           Consumer<LivingEntity> warningAction, Consumer<Location> warnParticleAction,
                           Consumer<LivingEntity> startAction, Consumer<LivingEntity> hitAction,
                           Consumer<Location> particleAction, Runnable endAction, ChargeUpManager chargeUp, boolean stopAtTarget) {
        mPlugin = plugin;
        mBoss = boss;
        mRange = range;
        mChargeTicks = chargeTicks;
        mStopOnFirstHit = stopOnFirstHit;
        mCharges = charges;
        mRate = rate;
        mWarningAction = warningAction;
        mWarnParticleAction = warnParticleAction;
        mStartAction = startAction;
        mHitAction = hitAction;
        mParticleAction = particleAction;
        mEndAction = endAction;
        mChargeUp = chargeUp;
        mStopAtTarget = stopAtTarget;
    }

    /**
     * From a scripted spell's template: "range", "charge_ticks", optional "stop_on_first_hit",
     * "charges" and "rate", and the action arrays "warning_actions", "warning_particle_actions",
     * "start_actions", "hit_actions", "particle_actions" and "end_actions".
     */
    public SpellBaseCharge(Core plugin, LivingEntity boss, JsonObject template) {
        // A missing "range" or "charge_ticks" makes this throw. Charges default to 1, rate to 0
        // and stop_on_first_hit to false. Templates always overshoot and have no charge bar.
        this(plugin, boss, template.get("range").getAsInt(), template.get("charge_ticks").getAsInt(),
            template.has("stop_on_first_hit") && template.get("stop_on_first_hit").getAsBoolean(),
            template.has("charges") ? template.get("charges").getAsInt() : 1,
            template.has("rate") ? template.get("rate").getAsInt() : 0,
            entityActions(SpellBaseAoE.scripted(plugin, boss, template, "warning_actions")),
            locationActions(boss, SpellBaseAoE.scripted(plugin, boss, template, "warning_particle_actions")),
            entityActions(SpellBaseAoE.scripted(plugin, boss, template, "start_actions")),
            entityActions(SpellBaseAoE.scripted(plugin, boss, template, "hit_actions")),
            locationActions(boss, SpellBaseAoE.scripted(plugin, boss, template, "particle_actions")),
            endActions(boss, SpellBaseAoE.scripted(plugin, boss, template, "end_actions")));
    }

    /**
     * A null action list gives a consumer that does nothing.
     */
    private static Consumer<Location> locationActions(LivingEntity boss, SpellActions actions) {
        return loc -> {
            if (actions != null) {
                actions.doActions(boss, loc);
            }
        };
    }

    /**
     * Runs the actions on the entity they are given (the boss, or a target it hits), at it.
     */
    private static Consumer<LivingEntity> entityActions(SpellActions actions) {
        return entity -> {
            if (actions != null) {
                actions.doActions(entity, entity.getLocation());
            }
        };
    }

    /**
     * Runs the actions on the boss, at it.
     */
    private static Runnable endActions(LivingEntity boss, SpellActions actions) {
        Consumer<LivingEntity> atEntity = entityActions(actions);
        return () -> atEntity.accept(boss);
    }

    /**
     * The caster's target when it is in range, else the nearest player in range; null if none.
     */
    private LivingEntity findTarget() {
        // The target must be valid, in the boss's world (distance throws across worlds) and within
        // range. Otherwise the nearest player in range is used.
        if (mBoss instanceof Creature creature) {
            LivingEntity target = creature.getTarget();
            if (target != null && target.isValid() && target.getWorld().equals(mBoss.getWorld())
                && target.getLocation().distance(mBoss.getLocation()) <= mRange) {
                return target;
            }
        }
        LivingEntity nearest = null;
        for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), mRange)) {
            // The comparison is strict, so among players at equal distance the first one listed is
            // kept.
            if (nearest == null || player.getLocation().distance(mBoss.getLocation()) < nearest.getLocation().distance(mBoss.getLocation())) {
                nearest = player;
            }
        }
        return nearest;
    }

    @Override
    public boolean canRun() {
        return findTarget() != null;
    }

    @Override
    public void run() {
        // Charge i starts after i * (chargeTicks + rate) ticks. With 20 and 10 over 3 charges,
        // that is ticks 0, 30 and 60. Each charge picks its target when it starts.
        for (int i = 0; i < mCharges; i++) {
            BukkitRunnable runnable = new BukkitRunnable() {
                @Override
                public void run() {
                    LivingEntity target = findTarget();
                    if (target != null) {
                        launchToPlayer(target);
                    }
                }
            };
            mActiveRunnables.add(runnable);
            runnable.runTaskLater(mPlugin, (long) i * (mChargeTicks + mRate));
        }
    }

    /**
     * One charge at the target: the warning for the charge time, then the dash.
     */
    public void launchToPlayer(LivingEntity target) {
        if (target == null) {
            return;
        }
        // Runs once on the boss, before the first warning tick.
        mWarningAction.accept(mBoss);
        BukkitRunnable runnable = new BukkitRunnable() {
            int mTicks = 0;

            @Override
            public void run() {
                if (mBoss.isDead() || !mBoss.isValid()) {
                    cancel();
                    return;
                }
                // The warning line is redrawn every tick from current positions, so it follows
                // both the boss and the target.
                if (mTicks < mChargeTicks) {
                    line(mBoss.getLocation().add(0, 1, 0), target.getLocation().add(0, 1, 0), mWarnParticleAction);
                    if (mChargeUp != null) {
                        mChargeUp.nextTick();
                    }
                    // After chargeTicks warning runs, the next run dashes; with chargeTicks 0 the
                    // first run dashes.
                    mTicks++;
                    return;
                }
                cancel();
                if (mChargeUp != null) {
                    mChargeUp.reset();
                }
                // The dash aims at where the target stands now. Candidates are gathered around the
                // boss out to range plus the overshoot.
                doCharge(target, mBoss, target.getLocation(), Utils.targetsInRange(mBoss, mBoss.getLocation(), mRange + OVERSHOOT),
                    mStartAction, mParticleAction, mHitAction, mEndAction, mStopOnFirstHit, mStopAtTarget, mRange);
            }
        };
        mActiveRunnables.add(runnable);
        runnable.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * The dash itself: the charger moves along the line to the target location (a little past it
     * unless it stops at the target, and never further than range), hitting the valid targets on
     * that line, nearest first (only the first when stopOnFirstHit).
     */
    public static void doCharge(LivingEntity target, LivingEntity charger, Location targetLoc, List<LivingEntity> validTargets,
                                Consumer<LivingEntity> startAction, Consumer<Location> particleAction,
                                Consumer<LivingEntity> hitAction, Runnable endAction, boolean stopOnFirstHit,
                                boolean stopAtTarget, int range) {
        // The start location is read after the start action, so an action that moves the charger
        // moves the dash's start.
        startAction.accept(charger);
        Location start = charger.getLocation();
        Location end = targetLoc.clone();
        Vector direction = end.toVector().subtract(start.toVector());
        // A zero direction is skipped because it cannot be normalized. For example, a target 10
        // blocks away gives an end 12 blocks out.
        if (!stopAtTarget && direction.lengthSquared() > 0) {
            end.add(direction.clone().normalize().multiply(OVERSHOOT));
        }
        Vector from = start.toVector();
        Vector path = end.toVector().subtract(from);
        // The path is cut to range; for example, range 8 and a 12-block path end 8 blocks out
        // along the same line.
        if (path.length() > range) {
            path.normalize().multiply(range);
            end = start.clone().add(path);
        }
        // Drawn one block up, along the final, clamped path.
        line(start.clone().add(0, 1, 0), end.clone().add(0, 1, 0), particleAction);

        double length = path.length();
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity entity : validTargets) {
            Vector offset = entity.getLocation().toVector().subtract(from);
            // "along" is how far the entity's feet project onto the path. Entities behind the
            // start or past the end are skipped. With a zero-length path, only those within
            // HIT_RADIUS of the start can be hit.
            double along = length == 0 ? 0 : offset.dot(path) / length;
            if (along < 0 || along > length) {
                continue;
            }
            // This is the closest point on the path, and the test is three-dimensional. For
            // example, with path (10,0,0) and an entity at (4,0,1), the point is (4,0,0) at
            // distance 1, which is a hit.
            Vector closest = length == 0 ? from : from.clone().add(path.clone().multiply(along / length));
            if (entity.getLocation().toVector().distance(closest) <= HIT_RADIUS) {
                hits.add(entity);
            }
        }
        // Nearest to the start first, so stopOnFirstHit hits the closest entity on the path.
        hits.sort((a, b) -> Double.compare(a.getLocation().distance(start), b.getLocation().distance(start)));
        for (LivingEntity entity : hits) {
            hitAction.accept(entity);
            if (stopOnFirstHit) {
                break;
            }
        }
        // Keeps the charger's facing. Hit actions run before the teleport, so they see the charger
        // still at the start.
        end.setYaw(start.getYaw());
        end.setPitch(start.getPitch());
        charger.teleport(end);
        endAction.run();
    }

    /**
     * Calls the action every 0.5 blocks from the start. A length of 2 gives 5 points, 0 to 2. A
     * length of 2.3 stops at 2.0, and a length of 0 gives the single start point.
     */
    private static void line(Location from, Location to, Consumer<Location> action) {
        Vector step = to.toVector().subtract(from.toVector());
        double length = step.length();
        if (length == 0) {
            action.accept(from.clone());
            return;
        }
        step.normalize().multiply(LINE_STEP);
        Location point = from.clone();
        for (double d = 0; d <= length; d += LINE_STEP) {
            action.accept(point.clone());
            point.add(step);
        }
    }

    @Override
    public int cooldownTicks() {
        // Covers the whole run; for example, 3 charges of 20 ticks with rate 10 give 90.
        return mCharges * (mChargeTicks + mRate);
    }
}
