/*
 * Tracks one player's skills. These are a cache of prepared Skill objects that cache rebuilds,
 * stored levels and upgrade choices keyed by skill id, one palette per weapon, three passive slots
 * and the current stance. loadJsonData clears stored state, reads the skill data and calls cache,
 * which rebuilds the skills and takes spent levels off the point pool. Only then does it resolve
 * palette and passive ids against the rebuilt cache, because getSkill finds only cached skills.
 * getActiveSkills joins always-active skills, the selected palette and the filled passives, and
 * stance cycling works off that list. saveSkillData copies each cached skill's data back into the
 * map that getAsJsonObject writes out.
 */
package me.Ralvimex.abilities.core.refactor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.misc.ShieldBlock;
import me.Ralvimex.abilities.core.refactor.misc.SprintDash;
import me.Ralvimex.abilities.core.refactor.observers.PlayerCastBarObserver;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackAxe;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackBow;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackCatalyst;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackDagger;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackScythe;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackSpear;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackSword;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class SkillCollection {

    /**
     * Rebuilt from scratch on every cache call; getSkill and the filter methods search it in order
     * by id.
     */
    private final List<Skill> mSkillCache = new ArrayList<>();
    /**
     * Stored level and upgrade data keyed by skill id; saveSkillData keeps only levels above zero,
     * and cache moves an entry to an override's id when the ids differ.
     */
    private final Map<String, SkillData> mSkillData = new HashMap<>();
    private final Core mPlugin;
    private final Player mPlayer;
    private ClassType mClassType;
    private WeaponType mWeaponType;
    /**
     * Unspent points: cache sets this to the level, then subtracts each cached skill's stored
     * level.
     */
    private int mSkillPoints;
    private final Map<WeaponType, SkillPalette> mSkillPalettes = new HashMap<>();
    private SkillPalette mSkillPalette = null;
    /**
     * Three passive slots, where an empty slot is null; the array length bounds getPassive,
     * setPassive and the passives read in loadJsonData.
     */
    private Skill[] mPassives = new Skill[3];
    /**
     * Holds the nine built-in attack, block and dash skills plus any class skill flagged
     * always-active.
     */
    private final List<Skill> mAlwaysActive = new ArrayList<>();
    /**
     * Position in getStances used by nextStance; -1 means none chosen yet, so the first nextStance
     * call lands on index 0.
     */
    private int mStanceIndex = -1;
    private Skill mStance =  null;

    public SkillCollection(Core plugin, Player player, ClassType classType, WeaponType weaponType) {
        mPlayer = player;
        mPlugin = plugin;
        mWeaponType = weaponType;
        mClassType = classType;
    }

    public void setClassType(ClassType classType) {
        mClassType = classType;
    }

    public void setWeaponType(WeaponType weaponType) {
        mWeaponType = weaponType;
    }

    public List<Skill> cache(int level) {
        // Ids from the previous cache, kept so the method can report which skills were not there
        // before.
        Set<String> oldSkills = new HashSet<>();
        for (Skill skill : mSkillCache) {
            oldSkills.add(skill.getSkillId());
        }
        List<Skill> newSkills = new ArrayList<>();
        mSkillCache.clear();
        mAlwaysActive.clear();
        mSkillPoints = level;
        // The nine built-in skills go in first and all become always-active through the addAll
        // below; they are never in the returned list, which only the class-skill loop fills.
        mSkillCache.add(new AttackSword(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackAxe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackSpear(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackDagger(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackScythe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackBow(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackCatalyst(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new ShieldBlock(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new SprintDash(mPlugin).prepareUser(mPlayer, null));
        mAlwaysActive.addAll(mSkillCache);
        // Each class skill is replaced by getOverride for this player. A null override drops the
        // skill and its stored data. An override with a different id takes over the stored data
        // under its own id, so levels carry across.
        for (Skill skill : mPlugin.mSkillManager.getSkillsForClass(mClassType, mWeaponType, level)) {
            Skill override = skill.getOverride(mPlayer);
            SkillData skillData = mSkillData.get(skill.getSkillId());
            if (override == null) {
                if (skillData != null) {
                    mSkillData.remove(skill.getSkillId());
                }
                continue;
            } else {
                if (skillData != null && !override.getSkillId().equals(skill.getSkillId())) {
                    mSkillData.put(override.getSkillId(), skillData);
                    mSkillData.remove(skill.getSkillId());
                }
            }
            skill = override;
            mSkillCache.add(skill);
            skill.addSkillObserver(new PlayerCastBarObserver(mPlayer, skill));
            if (skill.isAlwaysActive()) {
                mAlwaysActive.add(skill);
            }
            // On the first call the old cache is empty, so every kept class skill counts as new.
            if (!oldSkills.contains(skill.getSkillId())) {
                newSkills.add(skill);
            }
        }
        // Stored levels are charged against the points here; for example, level 10 with stored
        // levels 3 and 2 leaves 5 points. The stance survives only if a cached skill still has its
        // id; otherwise stance and index reset.
        boolean keepStance = false;
        for (Skill skill : mSkillCache) {
            if (mStance != null && mStance.getSkillId().equals(skill.getSkillId())) {
                keepStance = true;
            }
            SkillData skillData = mSkillData.get(skill.getSkillId());
            if (skillData != null) {
                mSkillPoints -= skillData.getSkillLevel();
            }
            // Skills with no stored entry receive null from the map lookup.
            skill.loadData(skillData);
        }
        if (!keepStance) {
            mStance = null;
            mStanceIndex = -1;
        }
        return newSkills;
    }

    public int getSkillPoints() {
        return mSkillPoints;
    }

    public void setSkillPoints(int skillPoints) {
        mSkillPoints = skillPoints;
    }

    public Skill getSkill(String id) {
        for (Skill skill : mSkillCache) {
            if (skill.getSkillId().equals(id)) {
                return skill;
            }
        }
        return null;
    }

    public List<Skill> getSkills() {
        return new ArrayList<>(mSkillCache);
    }

    /**
     * Order is always-active, then the selected palette's skills if any, then the non-null
     * passives; duplicates are not removed.
     */
    public List<Skill> getActiveSkills() {
        List<Skill> skills = new ArrayList<>(mAlwaysActive);
        if (getSkillPalette() != null) {
            SkillPalette palette = getSkillPalette();
            skills.addAll(palette.getSkills());
        }
        for (Skill skill : mPassives) {
            if (skill != null) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * Always-active skills must match the weapon exactly, so those with a null weapon type are
     * dropped, unlike getSkills(WeaponType). getSkillPalette(weaponType) creates and stores an
     * empty palette when none exists.
     */
    public List<Skill> getActiveSkills(WeaponType weaponType) {
        List<Skill> skills = new ArrayList<>(mAlwaysActive);
        skills.removeIf(skill -> skill.getWeaponType() != weaponType);
        skills.addAll(getSkillPalette(weaponType).getSkills());
        for (Skill skill : mPassives) {
            if (skill != null) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * A null weapon type counts as matching any weapon.
     */
    public List<Skill> getSkills(WeaponType weaponType) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkillCache) {
            if (skill.getWeaponType() == null || skill.getWeaponType() == weaponType) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * Both types must match exactly, so a null weapon type matches only a null argument.
     */
    public List<Skill> filterSkills(ClassType classType, WeaponType weapon) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkillCache) {
            if (skill.getClassType() == classType && skill.getWeaponType() == weapon) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * Returns the live map, so changes by callers alter what is saved.
     */
    public Map<WeaponType, SkillPalette> getSkillPalettes() {
        return mSkillPalettes;
    }

    public SkillPalette getSkillPalette() {
        return mSkillPalette;
    }

    /**
     * The first request for a weapon creates and registers an empty palette, which getAsJsonObject
     * then writes if the class accepts that weapon.
     */
    public SkillPalette getSkillPalette(WeaponType weapon) {
        SkillPalette palette = mSkillPalettes.get(weapon);
        if (palette == null) {
            palette = new SkillPalette(mPlugin, mPlayer, weapon);
            mSkillPalettes.put(weapon, palette);
        }
        return palette;
    }

    public void setSkillPalette(SkillPalette palette) {
        mSkillPalette = palette;
    }

    /**
     * Calls prepareUser with a null second argument on every skill in getActiveSkills.
     */
    public void prepareActiveSkills() {
        for (Skill skill : getActiveSkills()) {
            skill.prepareUser(mPlayer, null);
        }
    }

    /**
     * The array is copied but the Skill objects in it are shared.
     */
    public Skill[] getPassives() {
        return Arrays.copyOf(mPassives, mPassives.length);
    }

    public Skill getPassive(int index) {
        if (index > -1 && index < mPassives.length) {
            return mPassives[index];
        }
        return null;
    }

    /**
     * Indexes outside 0..2 are ignored without error.
     */
    public void setPassive(int index, Skill skill) {
        if (index > -1 && index < mPassives.length) {
            mPassives[index] = skill;
        }
    }

    public Skill getStance() {
        return mStance;
    }

    /**
     * Non-stance skills are ignored and null clears the stance. The old stance is deactivated
     * before the new one is stored, activated and initialised, so setting the same stance again
     * deactivates it and then reactivates it.
     */
    public void setStance(Skill skill) {
        if (skill == null || skill.isStance()) {
            if (mStance != null) {
                mStance.setStanceActive(false);
            }
            mStance = skill;
            if (skill != null) {
                skill.setStanceActive(true);
                skill.onStanceInitialize();
            }
        }
    }

    /**
     * Steps the index round getStances and switches to that stance. Returns a player message when
     * there are no stances or the chosen one is already active, and null on success. With 2
     * stances and index 1 the index wraps to 0; it advances even when the message is returned.
     */
    public String nextStance() {
        List<Skill> stances = getStances();
        if (stances.isEmpty()) {
            return "You do not have any stances to switch to.";
        }
        mStanceIndex++;
        if (mStanceIndex >= stances.size()) {
            mStanceIndex = 0;
        }
        Skill stance = stances.get(mStanceIndex);
        if (getStance() != null && getStance().getSkillId().equals(stance.getSkillId())) {
            return "You already have " + stance.getName() + " active.";
        }
        setStance(stance);
        return null;
    }

    /**
     * Previews the stance nextStance would pick without moving the index; returns null when there
     * are no stances.
     */
    public Skill getNextStance() {
        List<Skill> stances = getStances();
        if (!stances.isEmpty()) {
            int next = mStanceIndex + 1;
            if (next >= stances.size()) {
                return stances.get(0);
            }
            return stances.get(next);
        }
        return null;
    }

    /**
     * Taken from getActiveSkills, so order follows that list, and a stance placed both in the
     * palette and in a passive slot appears twice.
     */
    public List<Skill> getStances() {
        List<Skill> stances = new ArrayList<>();
        for (Skill skill : getActiveSkills()) {
            if (skill.isStance()) {
                stances.add(skill);
            }
        }
        return stances;
    }

    /**
     * Only palettes for weapons the class accepts are written. Passives keep their slot positions,
     * with JSON null for empty slots. skill_data writes the map as stored; saveSkillData is what
     * copies cached skills' data into it.
     */
    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        JsonArray palettes = new JsonArray();
        for (SkillPalette palette : getSkillPalettes().values()) {
            if (mClassType.isClassWeapon(palette.getWeapon())) {
                JsonObject paletteJson = palette.getAsJsonObject();
                palettes.add(paletteJson);
            }
        }
        json.add("palettes", palettes);
        JsonArray passives = new JsonArray();
        for (Skill skill : mPassives) {
            if (skill != null) {
                passives.add(skill.getSkillId());
            } else {
                passives.add(JsonNull.INSTANCE);
            }
            
        }
        json.add("passives", passives);
        JsonObject skillDataObject = new JsonObject();
        for (String str : mSkillData.keySet()) {
            SkillData skillData = mSkillData.get(str);
            skillDataObject.add(str, skillData.getAsJsonObject());
        }
        json.add("skill_data", skillDataObject);
        return json;
    }

    /**
     * Skill data must be in the map before cache runs so that levels are subtracted and loaded
     * into skills. cache must finish before palette and passive ids are resolved through getSkill.
     * An id with no cached skill is skipped, leaving that slot empty.
     */
    public void loadJsonData(JsonObject json, int level) {
        mSkillPalettes.clear();
        mPassives = new Skill[mPassives.length];
        mSkillData.clear();
        if (json.has("skill_data")) {
            JsonObject object = json.getAsJsonObject("skill_data");
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                SkillData skillData = new SkillData(entry.getValue().getAsJsonObject());
                mSkillData.put(entry.getKey(), skillData);
            }
        }
        cache(level);
        if (json.has("palettes")) {
            JsonArray palettes = json.get("palettes").getAsJsonArray();
            for (JsonElement element : palettes) {
                JsonObject paletteJson = element.getAsJsonObject();
                // Each palette entry needs "weapon" and "palette" keys; an array position becomes
                // the slot index, and a later entry for the same weapon replaces an earlier one.
                WeaponType weapon = WeaponType.getWeapon(paletteJson.get("weapon").getAsString());
                JsonArray palette = paletteJson.get("palette").getAsJsonArray();
                SkillPalette pal = new SkillPalette(mPlugin, mPlayer, weapon);
                for (int i = 0; i < palette.size(); i++) {
                    JsonElement palElement = palette.get(i);
                    if (!palElement.isJsonNull()) {
                        Skill skill = getSkill(palElement.getAsString());
                        if (skill != null) {
                            pal.setSkill(i, skill);
                        }
                    }
                }
                getSkillPalettes().put(weapon, pal);
            }
        }
        if (json.has("passives")) {
            JsonArray passives = json.get("passives").getAsJsonArray();
            // Entries past the third passive slot are ignored.
            for (int i = 0; i < passives.size() && mPassives.length > i; i++) {
                JsonElement palElement = passives.get(i);
                if (!palElement.isJsonNull()) {
                    Skill skill = getSkill(palElement.getAsString());
                    if (skill != null) {
                        mPassives[i] = skill;
                    }
                }
            }
        }
    }

    /**
     * Skills at level 0 lose their stored entry, so they are left out of the saved skill_data.
     */
    public void saveSkillData() {
        for (Skill skill : mSkillCache) {
            SkillData skillData = skill.getSkillData();
            if (skillData.getSkillLevel() > 0) {
                mSkillData.put(skill.getSkillId(), skillData);
            } else {
                mSkillData.remove(skill.getSkillId());
            }
        }
    }

    /**
     * Leaves the skill cache, stance and skill points untouched; the next cache call rebuilds the
     * always-active list.
     */
    public void clearCollectionData() {
        mSkillData.clear();
        mPassives = new Skill[3];
        mAlwaysActive.clear();
        mSkillPalettes.clear();
    }

}
