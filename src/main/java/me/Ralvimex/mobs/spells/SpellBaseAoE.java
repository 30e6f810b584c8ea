/*
 * Schedules an area attack around the caster: run may slow the caster, then starts a timer that
 * for mDuration ticks plays charge effects and a rising sound at the caster's current location,
 * and on the next tick fires the outburst, the outer ring and the damage there before cancelling
 * itself. Effects come from five Consumer<Location> hooks, either passed in or built from a JSON
 * template through scripted. The template-built hooks choose client-side or world-wide playback by
 * reading the inherited mClientsidePlayer each time they run. An optional ChargeUpManager advances
 * once per charge tick and is reset at the burst.
 */
package me.Ralvimex.mobs.spells;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * An area attack around the caster: it charges for a number of ticks (aura and ring effects, a
 * rising sound, an optional charge bar), then bursts (outburst and ring effects) and deals its
 * damage through the last action.
 */
public class SpellBaseAoE extends Spell {

    /** Degrees between two points of a ring. */
    private static final double RING_STEP = 10;

    private final Core mPlugin;
    private final LivingEntity mLauncher;
    private final int mRadius;
    private final int mDuration;
    private final int mCooldown;
    private final boolean mCanMoveWhileCasting;
    private final Sound mChargeSound;
    /**
     * Used only when mChargeSound is null; a null or empty name plays no sound at all.
     */
    private final String mChargeSoundName;
    private final ChargeUpManager mChargeUp;
    /** Volume of the charge sound. */
    public float mVolume = 1;
    private Consumer<Location> mChargeAuraAction;
    private Consumer<Location> mChargeCircleAction;
    private Consumer<Location> mOutburstAction;
    private Consumer<Location> mCircleOutburstAction;
    private Consumer<Location> mDealDamageAction;

    public SpellBaseAoE(Core plugin, LivingEntity launcher, int radius, int duration, int cooldown, boolean canMoveWhileCasting,
                        Sound chargeSound, ChargeUpManager chargeUp, Consumer<Location> chargeAuraAction,
                        Consumer<Location> chargeCircleAction, Consumer<Location> outburstAction,
                        Consumer<Location> circleOutburstAction, Consumer<Location> dealDamageAction) {
        // Enum-sound variant: the name is left null, so only the Sound value is ever played.
        this(plugin, launcher, radius, duration, cooldown, canMoveWhileCasting, chargeSound, null, chargeUp,
            chargeAuraAction, chargeCircleAction, outburstAction, circleOutburstAction, dealDamageAction);
    }

    /**
     * @param chargeSound the sound's key; empty for no sound
     */
    public SpellBaseAoE(Core plugin, LivingEntity launcher, int radius, int duration, int cooldown, boolean canMoveWhileCasting,
                        String chargeSound, ChargeUpManager chargeUp, Consumer<Location> chargeAuraAction,
                        Consumer<Location> chargeCircleAction, Consumer<Location> outburstAction,
                        Consumer<Location> circleOutburstAction, Consumer<Location> dealDamageAction) {
        // Named-sound variant: passing a null Sound makes playChargeSound fall through to the
        // string key.
        this(plugin, launcher, radius, duration, cooldown, canMoveWhileCasting, null, chargeSound, chargeUp,
            chargeAuraAction, chargeCircleAction, outburstAction, circleOutburstAction, dealDamageAction);
    }

    /**
     * From a scripted spell's template: "radius", "duration", "cooldown", optional
     * "can_move_while_casting" and "charge_sound", and the action arrays "charge_aura_actions",
     * "charge_circle_actions", "outburst_actions" and "circle_outburst_actions", each run at the
     * location it is given, and "damage_actions", run on each target within the radius.
     */
    public SpellBaseAoE(Core plugin, LivingEntity launcher, JsonObject template) {
        // Only the two optional keys are guarded with has. A missing charge_sound becomes an empty
        // name, which playChargeSound skips. The five hooks go in as null and are filled below.
        this(plugin, launcher, template.get("radius").getAsInt(), template.get("duration").getAsInt(),
            template.get("cooldown").getAsInt(),
            template.has("can_move_while_casting") && template.get("can_move_while_casting").getAsBoolean(),
            null, template.has("charge_sound") ? template.get("charge_sound").getAsString() : "", null,
            null, null, null, null, null);
        // scriptedAction and targetsAction are instance methods, and Java forbids calling them in
        // the arguments of this(...). So the hooks are assigned here, after the delegating
        // constructor returns, which is why these fields are not final.
        mChargeAuraAction = scriptedAction(scripted(plugin, launcher, template, "charge_aura_actions"));
        mChargeCircleAction = scriptedAction(scripted(plugin, launcher, template, "charge_circle_actions"));
        mOutburstAction = scriptedAction(scripted(plugin, launcher, template, "outburst_actions"));
        mCircleOutburstAction = scriptedAction(scripted(plugin, launcher, template, "circle_outburst_actions"));
        // Uses targetsAction instead of scriptedAction, so these actions run once for each target
        // found within mRadius of the burst location.
        mDealDamageAction = targetsAction(scripted(plugin, launcher, template, "damage_actions"));
    }

    private SpellBaseAoE(Core plugin, LivingEntity launcher, int radius, int duration, int cooldown, boolean canMoveWhileCasting,
                         Sound chargeSound, String chargeSoundName, ChargeUpManager chargeUp, Consumer<Location> chargeAuraAction,
                         Consumer<Location> chargeCircleAction, Consumer<Location> outburstAction,
                         Consumer<Location> circleOutburstAction, Consumer<Location> dealDamageAction) {
        mPlugin = plugin;
        mLauncher = launcher;
        mRadius = radius;
        mDuration = duration;
        mCooldown = cooldown;
        mCanMoveWhileCasting = canMoveWhileCasting;
        mChargeSound = chargeSound;
        mChargeSoundName = chargeSoundName;
        mChargeUp = chargeUp;
        mChargeAuraAction = chargeAuraAction;
        mChargeCircleAction = chargeCircleAction;
        mOutburstAction = outburstAction;
        mCircleOutburstAction = circleOutburstAction;
        mDealDamageAction = dealDamageAction;
    }

    /**
     * The template's action array under key; null when the key is missing.
     */
    static SpellActions scripted(Core plugin, LivingEntity launcher, JsonObject template, String key) {
        // An absent key gives null, which both wrappers turn into a hook that does nothing, so an
        // omitted effect is simply skipped.
        if (!template.has(key)) {
            return null;
        }
        try {
            return new SpellActions(plugin, launcher, template.get(key));
        } catch (Exception e) {
            // Any failure while building SpellActions is rethrown with the key named, so a bad
            // template fails when the spell is constructed, not when it is cast.
            throw new IllegalArgumentException("Bad " + key + " in spell template", e);
        }
    }

    /**
     * Runs the actions at a location, for the client-side player only when one is set.
     */
    private Consumer<Location> scriptedAction(SpellActions actions) {
        return loc -> {
            if (actions == null) {
                return;
            }
            // mClientsidePlayer is read inside the lambda on each call, not when the lambda is
            // built, so setting it after construction still sends the effects to that one player.
            if (mClientsidePlayer != null) {
                actions.doActionsClientside(mLauncher, loc, mClientsidePlayer);
            } else {
                actions.doActions(mLauncher, loc);
            }
        };
    }

    /**
     * Runs the actions on each target within the radius of a location, at the target.
     */
    private Consumer<Location> targetsAction(SpellActions actions) {
        return loc -> {
            if (actions == null) {
                return;
            }
            // Each target acts as the actor of its own actions at its own location, not the
            // launcher. The radius is the same mRadius the rings are drawn with.
            for (LivingEntity target : Utils.targetsInRange(mLauncher, loc, mRadius)) {
                if (mClientsidePlayer != null) {
                    actions.doActionsClientside(target, target.getLocation(), mClientsidePlayer);
                } else {
                    actions.doActions(target, target.getLocation());
                }
            }
        };
    }

    @Override
    public void run() {
        if (!mCanMoveWhileCasting && mDuration > 0) {
            // Slowness with amplifier 20, lasting exactly the charge time, holds the caster in
            // place. It is skipped for a zero duration, because the burst then happens on the
            // first run.
            mLauncher.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mDuration, 20));
        }
        BukkitRunnable runnable = new BukkitRunnable() {
            // Counts charge ticks from 0. Duration 20 gives charge runs for ticks 0 through 19 and
            // the burst on the 21st run.
            int mTicks = 0;

            @Override
            public void run() {
                // Read again on every tick, so the effects and the burst follow the caster
                // wherever it has moved.
                Location loc = mLauncher.getLocation();
                if (mTicks < mDuration) {
                    mChargeAuraAction.accept(loc);
                    ring(loc, mRadius, mChargeCircleAction);
                    if (mTicks % 2 == 0) {
                        // Sounds every other tick, with a pitch that rises linearly: for duration
                        // 20 it is 0.5 at tick 0, 1.0 at tick 10 and 1.4 at tick 18.
                        playChargeSound(loc, 0.5f + (float) mTicks / mDuration);
                    }
                    if (mChargeUp != null) {
                        mChargeUp.nextTick();
                    }
                    mTicks++;
                    // mTicks grows only on this branch, so once it reaches mDuration the code
                    // below runs on the very next tick.
                    return;
                }
                mOutburstAction.accept(loc);
                ring(loc, mRadius, mCircleOutburstAction);
                // Damage is applied after both visual bursts, at the same location.
                mDealDamageAction.accept(loc);
                if (mChargeUp != null) {
                    mChargeUp.reset();
                }
                // Stops the timer after this single burst run, so the burst happens once.
                cancel();
            }
        };
        // Registered in the inherited mActiveRunnables before scheduling. Delay 0 with period 1
        // runs the timer once per server tick.
        mActiveRunnables.add(runnable);
        runnable.runTaskTimer(mPlugin, 0, 1);
    }

    private void playChargeSound(Location loc, float pitch) {
        World world = loc.getWorld();
        if (mClientsidePlayer != null) {
            if (mChargeSound != null) {
                mClientsidePlayer.playSound(loc, mChargeSound, mVolume, pitch);
            } else if (mChargeSoundName != null && !mChargeSoundName.isEmpty()) {
                mClientsidePlayer.playSound(loc, mChargeSoundName, mVolume, pitch);
            }
        } else if (mChargeSound != null) {
            world.playSound(loc, mChargeSound, mVolume, pitch);
        } else if (mChargeSoundName != null && !mChargeSoundName.isEmpty()) {
            world.playSound(loc, mChargeSoundName, mVolume, pitch);
        }
    }

    /**
     * Draws 36 points, at 0 through 350 degrees, on a flat circle at the center's height. With
     * radius 5, 0° lands at x+5 and 90° at z+5.
     */
    private static void ring(Location center, double radius, Consumer<Location> action) {
        for (double degree = 0; degree < 360; degree += RING_STEP) {
            double radian = Math.toRadians(degree);
            action.accept(center.clone().add(Math.cos(radian) * radius, 0, Math.sin(radian) * radius));
        }
    }

    @Override
    public int cooldownTicks() {
        // Set by the caller on its own, not derived from the charge duration.
        return mCooldown;
    }
}
