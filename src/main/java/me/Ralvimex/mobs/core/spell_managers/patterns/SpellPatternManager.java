/*
 * Casts a boss's spells in a scripted order. runScript runs the entry at mIndex and, once that
 * entry's future completes, advances mIndex and calls itself again: through the starting script
 * once, then through the main script in a loop. Each delay is scheduled through addTask, so
 * engage, reset, cancelAll and destroy can cancel it; a cancelled delay never completes its
 * future, which halts the chain. Casting begins only when engage is called.
 */
package me.Ralvimex.mobs.core.spell_managers.patterns;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.core.spell_managers.SpellManager;
import me.Ralvimex.mobs.spells.Spell;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class SpellPatternManager implements SpellManager {
    /**
     * Set only by destroy; once it is true, runScript returns at once, so a late future callback
     * cannot restart the script.
     */
    private boolean mDestroyed = false;
    private boolean mPause = false;
    private boolean mStarting = true;

    /**
     * Position in whichever script mStarting selects; both scripts share it, and it is reset to 0
     * when switching scripts or wrapping.
     */
    private int mIndex = 0;

    private final List<Spell> mSpells = new ArrayList<>();
    /**
     * If two spells share a class or an id, the later one wins in these maps, while mSpells keeps
     * both.
     */
    private final Map<Class<?>, Spell> mSpellsClassMap = new HashMap<>();
    private final Map<String, Spell> mSpellsIDMap = new HashMap<>();

    private final List<SpellPatternScriptEntry> mStartingScript = new ArrayList<>();
    private final List<SpellPatternScriptEntry> mScript = new ArrayList<>();

    private Spell mLastCasted = null;
    private final List<BukkitTask> mTasks = new ArrayList<>();

    public SpellPatternManager(List<Spell> spells, List<SpellPatternScriptEntry> script) {
        this(spells, new ArrayList<>(), script);
    }

    public SpellPatternManager(List<Spell> spells, JsonObject object) {
        this(
            spells,
            parseScript(object.getAsJsonArray("starting_script")),
            parseScript(object.getAsJsonArray("script"))
        );
    }

    public SpellPatternManager(List<Spell> spells, List<SpellPatternScriptEntry> startingScript, List<SpellPatternScriptEntry> script) {
        for (Spell spell : spells) {
            mSpellsClassMap.put(spell.getClass(), spell);
            mSpellsIDMap.put(spell.getId(), spell);
        }
        mSpells.addAll(spells);

        mStartingScript.addAll(startingScript);
        mScript.addAll(script);
    }

    @Override
    public void engage() {
        // Cancelling the old tasks first stops an earlier run from completing a future and
        // advancing mIndex alongside the new run.
        mIndex = 0;
        mStarting = true;
        for (BukkitTask task : mTasks) {
            Bukkit.getScheduler().cancelTask(task.getTaskId());
        }
        mTasks.clear();
        runScript();
    }

    private void runScript() {
        if (mDestroyed) return;

        if (mPause) {
            // This poll task is tracked in mTasks, so reset and cancelAll cancel it; otherwise it
            // keeps polling every second while paused.
            addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), this::runScript, 20));
            return;
        }

        if (mStarting) {
            // An empty starting script goes straight to the else branch, so the main script begins
            // in the same call.
            if (mStartingScript.size() > 0 && mIndex < mStartingScript.size()) {
                SpellPatternScriptEntry entry = mStartingScript.get(mIndex);

                CompletableFuture<Void> future = entry.execute(this);

                // A null future means the spell could not run yet; mIndex is kept, so the same
                // entry is retried 15 ticks later.
                if (future != null) {
                    // whenComplete fires even when the future completes exceptionally, so the
                    // script still moves past that entry.
                    future.whenComplete((unused, ex) -> {
                        mIndex++;
                        runScript();
                    });
                } else {
                    addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), this::runScript, 15));
                }
            } else {
                mIndex = 0;
                mStarting = false;
                runScript();
            }
        } else {
            // With an empty main script nothing is scheduled, and casting stops until engage is
            // called again.
            if (mScript.size() > 0) {
                if (mIndex < mScript.size()) {
                    SpellPatternScriptEntry entry = mScript.get(mIndex);

                    CompletableFuture<Void> future = entry.execute(this);

                    if (future != null) {
                        future.whenComplete((unused, ex) -> {
                            mIndex++;
                            runScript();
                        });
                    } else {
                        addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), this::runScript, 15));
                    }
                } else {
                    // After the last entry the script restarts at 0 in the same call: a
                    // three-entry script runs 0, 1, 2, 0, 1, 2.
                    mIndex = 0;
                    runScript();
                }
            }
        }
    }

    @Override
    public void reset() {
        // Unlike engage, this does not call runScript, so casting stays stopped until engage
        // restarts it.
        mStarting = true;
        mIndex = 0;
        for (BukkitTask task : mTasks) {
            Bukkit.getScheduler().cancelTask(task.getTaskId());
        }
        mTasks.clear();
    }

    /**
     * An entry already in progress still completes and advances mIndex; the next runScript call
     * then polls until unpaused.
     */
    public void togglePause(boolean pause) {
        mPause = pause;
    }

    @Override
    public void cancelAll() {
        for (Spell spell : mSpells) {
            spell.cancel();
        }
        for (BukkitTask task : mTasks) {
            Bukkit.getScheduler().cancelTask(task.getTaskId());
        }
        mTasks.clear();
    }

    /**
     * Looks up by exact runtime class, so passing a superclass of a spell returns null.
     */
    public Spell getSpell(Class<?> spellClass) {
        return mSpellsClassMap.get(spellClass);
    }

    public Spell getSpell(String id) {
        return mSpellsIDMap.get(id);
    }

    @Override
    public void destroy() {
        cancelAll();
        mSpells.clear();
        mSpellsClassMap.clear();
        mSpellsIDMap.clear();
        mDestroyed = true;
    }

    @Override
    public Spell getLastCastedSpell() {
        return mLastCasted;
    }

    @Override
    public Spell popLastCastedSpell() {
        // Returns the last spell and clears it, so a second call returns null until another spell
        // is cast.
        Spell lastCasted = mLastCasted;
        mLastCasted = null;
        return lastCasted;
    }

    @Override
    public List<Spell> getSpells() {
        return new ArrayList<>(mSpells);
    }

    @Override
    public int forceCastSpell(Class<?> spell) {
        // The previous spell is cancelled even when the requested one turns out to be missing or
        // not ready.
        if (mLastCasted != null) {
            mLastCasted.cancel();
            mLastCasted = null;
        }

        Spell sp = mSpellsClassMap.get(spell);
        if (sp != null && sp.canRun()) {
            sp.run();
            mLastCasted = sp;
            return sp.cooldownTicks();
        }
        // A 20-tick fallback when the class is not registered or canRun is false.
        return 20;
    }

    public void setLastCastedSpell(Spell spell) {
        mLastCasted = spell;
    }

    /**
     * Each element's keys pick the entry type, as in {"wait": 1.5} or {"cast_spell": "id"}.
     * Unknown keys are skipped, and an object holding both keys yields both entries in key order.
     */
    private static List<SpellPatternScriptEntry> parseScript(JsonArray array) {
        List<SpellPatternScriptEntry> script = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                switch (entry.getKey()) {
                    case "wait" -> script.add(new SpellPatternScriptWait(entry.getValue()));

                    case "cast_spell" -> script.add(new SpellPatternScriptUseSpell(entry.getValue()));
                }
            }
        }
        return script;
    }

    /**
     * Script entries schedule through this too, so their delays are cancelled with the manager's
     * own.
     */
    protected void addTask(BukkitTask task) {
        mTasks.add(task);
    }
}
