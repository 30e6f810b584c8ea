package me.Ralvimex.mobs.bosses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.StatusApplyEvent;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.PhaseChange;
import me.Ralvimex.mobs.core.spell_managers.SpellManager;
import me.Ralvimex.mobs.core.spell_managers.patterns.SpellPatternManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.Utils;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One set of a boss's spells. Once constructBoss has run, it ticks every server tick while players
 * are within its detection range: passive spells run every few ticks, the active spell manager
 * casts when the active timer runs out (unless the group is idle), and a cast spell with a channel
 * time is channelled. The boss* methods are hooks that the boss manager calls with the boss's
 * events.
 */
public abstract class BossAbilityGroup {

    /** Passive spells run once every this many ticks. */
    private static final int PASSIVE_PERIOD = 5;

    public SpellManager mActiveSpells;
    public List<Spell> mPassiveSpells = new ArrayList<>();
    /** Ticks until the active spell manager may cast again. */
    public int mNextActiveTimer = 0;
    /** An idle group casts no active spells. */
    public boolean mIdle = false;
    protected Boss mBoss;
    /** Set once the group has been unloaded. */
    protected boolean mUnloaded = false;

    private String mIdentityTag;
    private LivingEntity mLivingEntity;
    private int mDetectionRange;
    private BossBarManager mBossBar;
    private final List<PhaseChange> mPhaseChanges = new ArrayList<>();
    private BukkitRunnable mTask;
    private Spell mCastingSpell;
    private int mTicks = 0;

    public void constructBoss(Core plugin, String identityTag, LivingEntity boss, SpellManager activeSpells,
                              List<Spell> passiveSpells, int detectionRange, BossBarManager bossBar) {
        constructBoss(plugin, identityTag, boss, activeSpells, passiveSpells, detectionRange, bossBar, 1L);
    }

    /**
     * @param spellDelay ticks before the group starts ticking
     */
    public void constructBoss(Core plugin, String identityTag, LivingEntity boss, SpellManager activeSpells,
                              List<Spell> passiveSpells, int detectionRange, BossBarManager bossBar, long spellDelay) {
        mIdentityTag = identityTag;
        mLivingEntity = boss;
        mActiveSpells = activeSpells;
        // A private copy, so the caller's list can change without affecting the group; null
        // becomes an empty list so tick and unload need no null check.
        mPassiveSpells = passiveSpells == null ? new ArrayList<>() : new ArrayList<>(passiveSpells);
        mDetectionRange = detectionRange;
        mBossBar = bossBar;

        mTask = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };
        // Period 1: tick runs every server tick, the first after spellDelay ticks.
        mTask.runTaskTimer(plugin, spellDelay, 1);
    }

    private void tick() {
        // Skips the tick but leaves the task scheduled; only unload cancels it.
        if (mLivingEntity.isDead() || !mLivingEntity.isValid()) {
            return;
        }
        if (mBossBar != null) {
            mBossBar.update();
        }
        // Phase changes and channels advance before the range check, so they carry on with no
        // player near.
        checkPhaseChanges();
        tickChannel();

        if (Utils.getNearbyPlayers(mLivingEntity.getLocation(), mDetectionRange).isEmpty()) {
            return;
        }
        // Post-increment: the first tick in range runs passives, then every fifth; the counter
        // only advances while players are in range.
        if (mTicks++ % PASSIVE_PERIOD == 0) {
            // Iterates a copy, so a spell that changes the phase mid-loop does not break the
            // iteration.
            for (Spell spell : new ArrayList<>(mPassiveSpells)) {
                if (spell.canRun()) {
                    spell.run();
                }
            }
        }

        if (mActiveSpells instanceof SpellPatternManager pattern) {
            // Keeps a pattern manager paused while the group is idle or the timer is still
            // counting.
            pattern.togglePause(mIdle || mNextActiveTimer > 0);
        }
        // The timer counts down even while idle or channelling. Example: castNextSpell returning
        // 40 gives 40 ticks of countdown and the next cast on the 41st tick in range.
        if (mNextActiveTimer > 0) {
            mNextActiveTimer--;
        } else if (!mIdle && mCastingSpell == null && mActiveSpells instanceof SpellRandomManager random) {
            mNextActiveTimer = random.castNextSpell();
        }
        // Only one spell channels at a time; a popped spell with no channel time is not kept.
        if (mActiveSpells != null && mCastingSpell == null) {
            Spell cast = mActiveSpells.popLastCastedSpell();
            if (cast != null && cast.getChannelTime() > 0) {
                mCastingSpell = cast;
                cast.startChannel();
                bossChannelStart(cast);
            }
        }
    }

    private void tickChannel() {
        Spell spell = mCastingSpell;
        if (spell == null) {
            return;
        }
        // A spell that stopped channelling on its own, for example by being cancelled, finishes
        // without another tick.
        if (!spell.isChanneling()) {
            mCastingSpell = null;
            bossChannelFinish(spell);
            return;
        }
        boolean finished = spell.tickChannel();
        bossChannelTick(spell);
        if (finished || !spell.isChanneling()) {
            // Cleared before the hook, so bossChannelFinish sees getCastingSpell as null.
            mCastingSpell = null;
            bossChannelFinish(spell);
        }
    }

    private void checkPhaseChanges() {
        // Example: 150 of 200 health gives 75, which triggers any change set at 75 or above.
        double maxHealth = mLivingEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        double percent = mLivingEntity.getHealth() / maxHealth * 100;
        for (Iterator<PhaseChange> it = mPhaseChanges.iterator(); it.hasNext(); ) {
            PhaseChange change = it.next();
            // The first matching change in insertion order wins; at most one fires per tick, and
            // it is removed first so it never fires twice.
            if (percent <= change.getHealthPercentage()) {
                it.remove();
                change.changePhase(this);
                return;
            }
        }
    }

    /**
     * Swaps the active and passive spells; the old ones are cancelled. Null clears them. Only a
     * swap during a fight engages the new spells; the first ones wait for the boss to be engaged.
     *
     * @param onChange run once with the boss after the swap, if given
     */
    public void changePhase(SpellManager activeSpells, List<Spell> passiveSpells, Consumer<LivingEntity> onChange) {
        // Read before the old spells are cancelled, as that is the state the new spells inherit.
        boolean fighting = mActiveSpells != null && !mIdle;
        if (mActiveSpells != null) {
            mActiveSpells.cancelAll();
        }
        for (Spell spell : mPassiveSpells) {
            spell.cancel();
        }
        if (mCastingSpell != null) {
            // Cancelled without calling bossChannelFinish.
            mCastingSpell.cancel();
            mCastingSpell = null;
        }
        mActiveSpells = activeSpells;
        mPassiveSpells = passiveSpells == null ? new ArrayList<>() : new ArrayList<>(passiveSpells);
        // mNextActiveTimer is kept, so the new spells wait out the old countdown.
        if (mActiveSpells != null && fighting) {
            mActiveSpells.engage();
        }
        if (onChange != null) {
            onChange.accept(mLivingEntity);
        }
    }

    public void addPhaseChange(PhaseChange change) {
        mPhaseChanges.add(change);
    }

    public LivingEntity getEntity() {
        return mLivingEntity;
    }

    public BossBarManager getBossBar() {
        return mBossBar;
    }

    /**
     * The spell this group is channelling, or null.
     */
    public Spell getCastingSpell() {
        return mCastingSpell;
    }

    public void setBoss(Boss boss) {
        mBoss = boss;
    }

    /**
     * Stops the group: its task, its spells and its boss bar.
     */
    public void unload() {
        mUnloaded = true;
        // Guarded so unloading twice does not cancel the task again.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel();
        }
        if (mActiveSpells != null) {
            mActiveSpells.cancelAll();
        }
        for (Spell spell : mPassiveSpells) {
            spell.cancel();
        }
        if (mBossBar != null) {
            mBossBar.reset();
        }
    }

    /**
     * The empty hooks below are defaults for subclasses to override.
     */
    public void death() {
    }

    public void engage() {
    }

    public void reset() {
    }

    public void bossDamagedEntity(EntityDamageByEntityEvent event) {
    }

    public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
    }

    public void bossHealEvent(EntityHealEvent event) {
    }

    public void bossTargetLivingEntity(EntityTargetLivingEntityEvent event) {
    }

    public void bossStatusApplyEvent(StatusApplyEvent event) {
    }

    public void bossChannelStart(Spell spell) {
    }

    public void bossChannelTick(Spell spell) {
    }

    public void bossChannelFinish(Spell spell) {
    }
}
